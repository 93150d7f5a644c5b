/*
 * Changes a mobile-mail account's password and handles the reply. GetTransmitData builds a cmd 84
 * request with the current login session, the account, and the old and new passwords. OnNetReply
 * decrypts resData and passes it to ReplyDataHandler, which finds the SVRCB entry with reply 841
 * and resolves its code. On success it logs and toasts a message and, on the login UI, offers a
 * dialog that clears login info and switches frames. The code and msg values are logged at the
 * end.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MobileMailErrorResolver;
import com.pribevan.mars.net.marsagent.MobileMailPlatformCode;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改遊戲密碼
 *
 */
public class ModifyMobileMailAccountPasswordHandler extends NetTaskHandlerBaseForMars{
	/**
	 * Set from args[1] in GetTransmitData; in this class it is only logged and sent.
	 */
	private String UJAccount = "";
	
	public ModifyMobileMailAccountPasswordHandler(int sid) {
		super(sid);
	}
	@Override
	public String GetTransmitData() {
		// args[1] is the account, args[2] the current password and args[3] the new one; the
		// session comes from LoginMgr, not from args[0].
		String     Did = args[0];
		UJAccount   = args[1];
		String UJPassword = args[2];
		String UJNewPassword = args[3];
		
		UjLog.LogInfo("UJAccount : "      + UJAccount);
		UjLog.LogInfo("UJPassword : ******");
		UjLog.LogInfo("UJNewPassword : ******");
		
		JSONObject Obj = new JSONObject();
		try
		{
			Obj.put("cmd",84);
			Obj.put("session",LoginMgr.Instance().GetLoginSession());
			Obj.put("mobilemailaccount",UJAccount);
			Obj.put("mobilemailpassword",UJPassword);
			Obj.put("newmobilemailpassword",UJNewPassword);
		}
		catch(JSONException j)
		{
			j.printStackTrace();
		}
		return GetPostData(Obj);
	}

	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		
		UjLog.LogInfo("ResData : "+resData);
		
		ReplyDataHandler(resData);
	}
	
	@Override
	public void OnNetError(String responseCode) {
		
	}
	@Override
	public void OnResponseCodeError(String response,int iErrorCode) {
		
	}
	public void ReplyDataHandler(String Res)
	{
		// Declared outside the try so the trailing logs can print them after a normal finish or a
		// caught JSONException; code stays "" when no 841 entry is found.
		String code ="";
		String msg = "";
		try 
		{
			JSONObject RootObj = new JSONObject(Res);
			JSONObject SVRCB = RootObj.getJSONObject("SVRCB");
			
			boolean bLoop = false;
			int index=0;
			while(bLoop==false)
			{
				// Walks the keys "0", "1", … until an entry with reply 841 or a missing key.
				if(SVRCB.has(Integer.toString(index)))
				{
					JSONObject Obj = SVRCB.getJSONObject(Integer.toString(index));
					
					int reply = Obj.getInt("reply");
					if(reply==841)
					{
						int status = Integer.parseInt(Obj.getString("status"));
						if(status != 0)
						{
							ServiceReplyResolver.StatusResolve(Obj);
							// Unlike break, return also skips the two log lines at the end of the
							// method.
							return;
						}
						
						 code = Obj.getString("code");
						
						// DoResolve receives every code, the success code included.
						MobileMailErrorResolver.DoResolve(MobileMailPlatform.MODIFY_PASSWORD,code);
						if(code.equals(MobileMailPlatformCode.SUCCESS))
						{
							UjLog.LogInfo(UjTools.GetStringResource("MailAPI_PasswordModifySuccess"));
							UjTools.SafeToast(UjTools.GetStringResource("MailAPI_PasswordModifySuccess"));
							
							if(LoginMgr.Instance().IsLoginUI())
							{
								UjAlertDialog.Event _event = new UjAlertDialog.Event()
								{
									public void OnConfirm()
									{
										// On confirm, login info is cleared before the switch to
										// frame 102; cancel leaves the state as it is.
										LoginMgr.Instance().ClearMarsInfoForLogin();
										ViewMgr.Instance().SwitchFrame(102);
									}
									public void OnCancel()
									{
										
									}
								};
								
								UjAlertDialog.Instance().Create(UjTools.GetStringResource("mailmodifiedrelogin"),_event, UjAlertDialog.Type.ConfirmOnly);
							}
						}
						// Only the first 841 entry is handled; later entries are ignored.
						bLoop = true;
					}
					else
					{
						index++;
					}	
				}
				else
				{
					bLoop = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UjLog.LogInfo("API Reply Code : " +code);
		UjLog.LogInfo("API Reply msg : "+msg);
	}
}
