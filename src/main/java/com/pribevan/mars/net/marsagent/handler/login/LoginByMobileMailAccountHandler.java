/*
 * Logs in with a mobile-mail account and password and, on success, records the returned game
 * account in LoginMgr. GetTransmitData builds a cmd 82 request and keeps the account in a field.
 * OnNetReply decrypts resData and passes it to ReplyDataHandler. That method finds the SVRCB entry
 * with reply 821, resolves its code, and on success stores the ids, notifies the view on the login
 * UI and calls RequestDispatcherSns.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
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
 * 登入用戶資訊
 */
public class LoginByMobileMailAccountHandler extends NetTaskHandlerBaseForMars{
    /**
     * MailAccount is written by GetTransmitData and read by ReplyDataHandler, so the reply handler
     * needs the request to have been built on the same instance; code and UJ_id keep the last
     * parsed reply values.
     */
    private String MailAccount = "",MailPassword = "";
    String code = "",UJ_id="";
    
	public LoginByMobileMailAccountHandler(int sid) {
		super(sid);
	}
	
	@Override
	public String GetTransmitData() {
		String Did     = args[0];
		MailAccount = args[1];
		MailPassword = args[2];
		
		UjLog.LogInfo("MailAccount : " + MailAccount);
		// The password is masked in the log and only put into the request body.
		UjLog.LogInfo("MailPassword : ******");
		
		JSONObject Obj = new JSONObject();
		try
		{
			Obj.put("cmd",82);
			Obj.put("session",Did);
			Obj.put("mobilemailaccount",MailAccount);
			Obj.put("mobilemailpassword",MailPassword);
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
		try 
		{
			JSONObject RootObj = new JSONObject(Res);
			JSONObject SVRCB = RootObj.getJSONObject("SVRCB");
			
			boolean bLoop = false;
			int index=0;
			while(bLoop==false)
			{
				// The scan stops at the first 821 entry or the first missing index key; a non-zero
				// status breaks out early.
				if(SVRCB.has(Integer.toString(index)))
				{
					JSONObject Obj = SVRCB.getJSONObject(Integer.toString(index));
					
					int reply = Obj.getInt("reply");
					if(reply==821)
					{
						int status = Integer.parseInt(Obj.getString("status"));
						if(status != 0)
						{
							ServiceReplyResolver.StatusResolve(Obj);
							break;
						}
						code = Obj.getString("code");
						
						UjLog.LogInfo("API Reply Code : "+code);
						
						MobileMailErrorResolver.DoResolve(MobileMailPlatform.LOGIN,code);
						if(code.equals(MobileMailPlatformCode.SUCCESS))
						{
							// gameaccount is read only on success. If it is missing, the
							// JSONException skips all LoginMgr updates, although DoResolve has
							// already run.
							UJ_id = Obj.getString("gameaccount");
							
							// SetUJUID must come before RequestDispatcherSns, which reads the id
							// back through GetUJUID.
							LoginMgr.Instance().SetUJUID(UJ_id);
							UjLog.LogInfo("登入成功 UJ_id : " +UJ_id);
							
							LoginMgr.Instance().SetMobileMailAccount(MailAccount);
							LoginMgr.Instance().SetSysMobileMailAccount(MailAccount);
							
							if(LoginMgr.Instance().IsLoginUI())
								ViewMgr.Instance().SendMessageToViewMgr(0, null);
							
							// The payload is "id,account", e.g. UJUID "u1" and account "x" give
							// "u1,x".
							LoginMgr.Instance().RequestDispatcherSns(19,LoginMgr.Instance().GetUJUID() +","+MailAccount);// 紀錄與UJUID相關之遊戲帳號
						}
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
