/*
 * Asks the server to start a password reset for a mobile-mail account and handles the reply.
 * GetTransmitData builds a JSON request with cmd 83, the session and the account from args.
 * OnNetReply decrypts resData and passes it to ReplyDataHandler, which looks in the SVRCB object
 * for the entry with reply 831. It hands the entry's code to MobileMailErrorResolver, and on
 * success shows a toast and, on the login UI, a confirm dialog.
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
 * 忘記用戶密碼
 */
public class ForgotMobileMailAccountHandler extends NetTaskHandlerBaseForMars {
	public ForgotMobileMailAccountHandler(int sid) {
		super(sid);
	}
	
	@Override
	public String GetTransmitData() {
		// args[0] is sent as the session and args[1] as the account, so both must be set before
		// this runs or the indexing throws.
		String Did       = args[0];
		String UJAccount = args[1];
		
		JSONObject Obj = new JSONObject();
		try
		{
			Obj.put("cmd",83);
			Obj.put("session",Did);
			Obj.put("mobilemailaccount",UJAccount);
		}
		catch(JSONException j)
		{
			j.printStackTrace();
		}
		return GetPostData(Obj);
	}

	@Override
	public void OnNetReply() {
		// resData is replaced by its decrypted text before logging, so ReplyDataHandler parses
		// plain JSON.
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
		try 
		{
			JSONObject RootObj = new JSONObject(Res);
			JSONObject SVRCB = RootObj.getJSONObject("SVRCB");
			
			boolean bLoop = false;
			int index=0;
			// SVRCB entries are keyed "0", "1", … and read in order until one has reply 831 or a
			// key is missing; for example, with "0" holding reply 821 and "1" holding 831, index 0
			// is skipped and index 1 is handled, while entries after a gap are never reached.
			while(bLoop==false)
			{
				if(SVRCB.has(Integer.toString(index)))
				{
					JSONObject Obj = SVRCB.getJSONObject(Integer.toString(index));
					
					int reply = Obj.getInt("reply");
					if(reply==831)
					{
						// status arrives as a string; a non-numeric value throws
						// NumberFormatException, which the JSONException catch below does not
						// handle.
						int status = Integer.parseInt(Obj.getString("status"));
						if(status != 0)
						{
							// A non-zero status goes to ServiceReplyResolver instead, and break
							// leaves the loop without reading code.
							ServiceReplyResolver.StatusResolve(Obj);
							break;
						}
						
						String code = Obj.getString("code");
						
						UjLog.LogInfo("API Reply Code : "+code);
						
						// DoResolve runs for every code, success included; success also adds the
						// toast and dialog below.
						MobileMailErrorResolver.DoResolve(MobileMailPlatform.FORGOT_PASSWORD,code);
						if(code.equals(MobileMailPlatformCode.SUCCESS))
						{
							UjTools.SafeToast(UjTools.GetStringResource("mailsendtoast"));
							
							if(LoginMgr.Instance().IsLoginUI())
							{
								UjAlertDialog.Event _event = new UjAlertDialog.Event()
								{
									public void OnConfirm()
									{
										// On confirm, the pending after-login action is set before
										// the switch to frame 102; cancel does nothing.
										LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD);
										ViewMgr.Instance().SwitchFrame(102);
									}
									public void OnCancel()
									{
										
									}
								};
								UjAlertDialog.Instance().Create(UjTools.GetStringResource("mailsendbackloginhint"), _event,UjAlertDialog.Type.ConfirmOnly);
							}
						}
						
						// Only the first 831 entry is handled, whatever its code.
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
	}
}
