/*
 * Sends a login request built from three caller arguments and, once the reply is decrypted, stores
 * the returned token, session and pass key in LoginMgr before deciding where the UI goes next.
 * GetTransmitData packs args into a JSON command along with OS and version fields. OnNetReply
 * decrypts resData and parses it through ReplyDataHandler, then fires the session-key upload and
 * telephone-verify status requests. ReplyDataHandler keeps the parsed credentials in fields so a
 * dialog callback can read them later. Where the UI goes depends on Facebook double-login state,
 * whether the login UI is active, and a pending post-login action.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.facebook.FacebookDefine;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByHashedAccountIdHandler extends NetTaskHandlerBaseForMars
{
	String replyType = null;
	String replyToken = null;
	String replySession = null;
	String replyPassKey = null;
	private boolean _showSuccessOnce = false;
	
	public LoginByHashedAccountIdHandler(int sid) {
		super(sid);
	}

	@Override
	public String GetTransmitData() 
	{
		// args must hold at least three entries: the first goes out as "session", and the next two
		// under the keys "0" and "1".
		String Did = args[0];
	    String Aid  = args[1];
	    String Pid  = args[2];
	    
		JSONObject Obj = new JSONObject();
		try 
		{
			Obj.put("cmd",44);
			Obj.put("session",Did);
			Obj.put("0",Aid);
			Obj.put("1",Pid);
			Obj.put("os",1);
			Obj.put("version",MarsDefine.VERSION);
		}
		catch (JSONException e) 
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return GetPostData(Obj);
	}
	@Override
	public void OnNetReply() {
		// Decrypts in place, so resData holds plaintext from here on for logging and parsing.
		resData = NetworkDefine.Decrypt_Reply(resData);
		
		UjLog.LogInfo("ResData : "+resData);
		ReplyDataHandler(resData);
		
		// These requests run after ReplyDataHandler returns whatever its outcome, since JSON
		// errors are caught inside it.
		DSSManager.Instance().RequestUploadSessionKey();
		TelephoneVerify.Instance().RequestTelephoneVerifyStatus();
		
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
			// Only the first entry, "0", under SVRCB is read.
			JSONObject Obj = SVRCB.getJSONObject("0");
			
			replyType = Obj.getString("reply");
			// Reply 56 goes to the shared error resolver, and any reply other than 56 or 47 is
			// only logged; only 47 is read for credentials.
			if(Integer.parseInt(replyType) == 56)
			{
				ServiceReplyResolver.ErrorResolve(Obj);
			}
			else if(Integer.parseInt(replyType) != 47)
			{
				UjLog.LogErr("Unexpected Cmd:" + replyType);
			}
			else
			{
				// Stored in fields, not locals, because the dialog's OnCancel callback below reads
				// them after this method has returned.
				replyToken = Obj.getString("0");
				replySession = Obj.getString("1");
				replyPassKey = Obj.getString("2");
				
				if(replyToken != null && replySession != null && replyPassKey != null)
				{
					LoginMgr.Instance().SetAccessToken(replyToken);
					LoginMgr.Instance().SetLoginSession(replySession);
					LoginMgr.Instance().SetPassKey(replyPassKey);
					
					UjLog.LogInfo(" Login by Hashed Acount Success, Token : ******");
					UjLog.LogInfo(" Login by Hashed Acount Success, Session : ******");
					UjLog.LogInfo(" Login by Hashed Acount Success, PassKey : ******");
					
					String bindPlatform = Obj.getString("3");
					if(bindPlatform == null)
						bindPlatform = "";
					
					// With double login on and a Facebook-bound account, this handler reports no
					// success; it requests the extended read permissions instead.
					if(FacebookPlugin.Instance().GetDoubleLogin() && bindPlatform.equals("_UJ_FB_"))
					{
						FacebookPlugin.Instance().RequestExtendedPermission(FacebookDefine.TYPE_READ, new String[]{"public_profile","user_friends"}, true);
					}
					else
					{
						if(LoginMgr.Instance().IsLoginUI())
						{
							// A pending action replaces the usual success report; the switch
							// covers four actions, each opening a frame, binding, or asking via
							// dialog.
							if(LoginMgr.Instance().GetActionAfterLogin() != LoginMgr.ActionAfterLogin.ACTION_NONE)
							{
								switch(LoginMgr.Instance().GetActionAfterLogin())
								{
								case ACTION_BINDFACEBOOK:
									LoginMgr.Instance().BindByPribevanFacebook();
									break;
								case ACTION_MODIFY_MOBILEMAIL_PASSWORD:
									ViewMgr.Instance().SwitchFrame(105,false,true,new Object[]{1121});
									break;
								case ACTION_MODIFY_QUICKACCOUNT_PASSWORD:
									ViewMgr.Instance().SwitchFrame(119, false,true,new Object[]{111,LoginMgr.Instance().GetOneClickPassword()});	
									break;
								case ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD:
									UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
									
									// Confirm only opens frame 105; cancel reports success with
									// the stored credentials and then sends 0 to ViewMgr.
									UjAlertDialog.Event event = new UjAlertDialog.Event()
									{
										public void OnConfirm()
										{
											ViewMgr.Instance().SwitchFrame(105);
										}
										public void OnCancel()
										{
											MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{replyToken,replySession,replyPassKey});
											ViewMgr.Instance().SendMessageToViewMgr(0, null);
										}
									};
									UjAlertDialog.Instance().Create(UjTools.GetStringResource("mailkmodifiypasswordnow"), event);
									break;
								}
								// Cleared after any pending action, including one the switch does
								// not match, so the next login takes the normal path.
								LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
							}
							else
							{
								// The success frame is shown only for a new account bound to no
								// platform while ShowSuccessFrame is set; that path sends no
								// success message here.
								if(LoginMgr.Instance().IsNewAccount() && !LoginMgr.Instance().IsBindAnyPlatform() && LoginMgr.ShowSuccessFrame)
								{
									ViewMgr.Instance().SwitchFrame(110);
									LoginMgr.DoScreenshot = true;
								}
								else
								{
									MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{replyToken,replySession,replyPassKey});
									UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
									ViewMgr.Instance().SendMessageToViewMgr(0, null);
								}
							}
						}
						else
						{
							// Outside the login UI, success is reported and toasted with no view
							// change.
							MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{replyToken,replySession,replyPassKey});
							UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
						}
					}
				}
				else
				{
					UjLog.LogInfo(" Login by Hashed Acount Fail, Token : ******");
				}
			}
		} 
		catch (JSONException e) 
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}
}
