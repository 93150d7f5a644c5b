/*
 * Sends a password-change command carrying the current login session and the old, new and confirm
 * passwords, then looks through the decrypted reply for the result. OnNetReply logs the reply with
 * any "password" value masked, then hands it to ReplyDataHandler. ReplyDataHandler walks SVRCB
 * entries "0", "1", … until it finds reply 71 or reaches a missing index. A nonzero status goes to
 * the error resolver. Status 0 clears the one-click password, reports success to the agent
 * platform and, in the login UI, switches frames.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPlayerIdPasswordHandler extends NetTaskHandlerBaseForMars
{
	public ModifyPlayerIdPasswordHandler(int sid) {
		super(sid);
	}
	
	@Override
	public String GetTransmitData() 
	{
		// The caller supplies old, new and confirm passwords as args[0..2], while the session
		// comes from LoginMgr, which a prior login must have set.
		String oldpassword      =args[0];
	    String password        =args[1];
	    String confirmpassword =args[2];
	    
		JSONObject Obj = new JSONObject();
		try 
		{
			Obj.put("cmd",70);
			Obj.put("session",LoginMgr.Instance().GetLoginSession());
			Obj.put("oldpassword",oldpassword);
			Obj.put("password",password);
			Obj.put("confirmPassword",confirmpassword);
		}
		catch (JSONException e) 
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return GetPostData(Obj);
	}
	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		
		// Rewrites, for example, "password" : "abc" as "password":"******" before logging; every
		// other field is logged unchanged.
		UjLog.LogInfo("ResData : "+resData.replaceAll("\"password\"\\s*:\\s*\"[^\"]*\"", "\"password\":\"******\""));
		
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
			// With entries "0" (reply 5) and "1" (reply 71), index steps 0→1, entry 1 is handled,
			// and break exits; if no entry has 71, the first missing index ends the loop.
			while(bLoop==false)
			{
				if(SVRCB.has(Integer.toString(index)))
				{
					JSONObject Obj = SVRCB.getJSONObject(Integer.toString(index));
					
					int reply = Obj.getInt("reply");
					if(reply==71)
					{
						int status = Integer.parseInt(Obj.getString("status"));
						// A nonzero status ends the scan after resolution and nothing is sent to
						// the platform.
						if(status != 0)
						{
							ServiceReplyResolver.StatusResolve(Obj);
							break;
						}
						
						if(Obj.has("password"))
						{
							UjLog.LogInfo("new Password : ******");
							UjTools.SafeToast(UjTools.GetStringResource("PasswordModifySuccess"));
							
							bLoop = true;
						}
						
						// The success message carries status "0" and the new password, or an empty
						// string when the reply has no "password".
						LoginMgr.Instance().SetOnClickPassword("");
						MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_MODIFY_SUCCESS, new String[]{Integer.toString(status),Obj.optString("password")});
						
						if(LoginMgr.Instance().IsLoginUI())
						{
							// Without the success frame, frame 111 opens; otherwise frame 110
							// receives 119 and the new password, and DoScreenshot is raised.
							if(LoginMgr.ShowSuccessFrame == false)
								ViewMgr.Instance().SwitchFrame(111);
							else{
								LoginMgr.DoScreenshot = true;
								ViewMgr.Instance().SwitchFrame(110,false,true,new Object[]{119,Obj.optString("password")});
							}
						}
						break;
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
		} 
		catch (JSONException e) 
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}
}
