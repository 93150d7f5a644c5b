/*
 * Logs a player in by sending an existing session to the web API and records the result in this
 * handler's fields. The request is JSON carrying command 48 and the session from args[0]. It is
 * signed the same way as the nickname request and sent as the signedRequest form field. On reply,
 * OnNetReply passes the text to ReplyDataHandler, which branches on the reply number of the first
 * SVRCB entry.
 */
package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBySessionHandler extends NetTaskHandlerBase
{
	String replyType = null;		// reply
	String state = null;			// code
	String playerId = null;			// Player ID
	/**
	 * Filled from the integer os field of a successful reply and stays 0 until then.
	 */
	int os = 0;
	String newSession = null;		// 新的Session值
	String passKey = null;
	String loginTime = null;	
	public LoginBySessionHandler(int type)
	{
		super(type);
	}
	
    public static String makeSignedRequest(byte[] obj, String secret) 
    {
		String EncodeData = Base64Kit.Urlsafe_Encode(obj);
		
		String sig = null;
		try
		{
			sig = Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac("HmacSHA256",EncodeData,secret).getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
	    return sig + "." + EncodeData;
    }


    
    @Override
	public String GetTransmitData()
	{
    	String Session = args[0];

		JSONObject Obj = new JSONObject();
		try
		{
			Obj.put("class", "SharedWebApi\\GameSession");
			Obj.put("method", "login");
			Obj.put("cmd", 48);
			Obj.put("session", Session);
			Obj.put("operator", "MarsSDK");
		} 
		catch (JSONException j)
		{
			j.printStackTrace();
		}

		
		UjLog.LogInfo("ReqData : "+ Obj.toString());
		
		byte[] ReqData = null;
		try
		{
			ReqData = Obj.toString().getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}		
		
		String result = "";
		try
		{
			result = makeSignedRequest(ReqData, "YOUR_WEB_API_SECRET");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "signedRequest=" + result;
	}
    

	@Override
	public void OnNetReply()
	{
		UjLog.LogInfo("ResData : "+ resData);
		
		ReplyDataHandler(resData);
	}
	
	
	
	@Override
	public void OnNetError(String url)
	{
	}
	@Override
	public void OnResponseCodeError(String url, int rescode)
	{
	}
	
	
	// Reply 資料處理
	public void ReplyDataHandler(String Res)
	{	
		JSONObject Obj = null;		

	    try
	    {
	    	Obj = new JSONObject(Res);
	    	JSONObject Obj0 = Obj.getJSONObject("SVRCB").getJSONObject("0");
	    	    	
	    	// reply is kept as a string and parsed to a number for each branch test. A value of 56
	    	// goes to the shared error resolver and 49 is the login answer; any other value is
	    	// only logged.
	    	replyType = Obj0.getString("reply");
	    	
	    	// 56 : system error
	        if( Integer.parseInt(replyType) == 56)
	        {
	        	ServiceReplyResolver.ErrorResolve(Obj0);
	        }
	        else if (Integer.parseInt(replyType) == 49)
	        {
			    // code is read only for reply 49, so state remains null after a 56 or an
			    // unexpected reply.
			    state = Obj0.getString("code");
			    if( state.equals("0"))
			    {
			    	// The success keys are playerid in lower case, time and os. If any of them is
			    	// absent, JSONException skips the remaining assignments and the success log
			    	// line.
			    	playerId = Obj0.getString("playerid");
			    	loginTime = Obj0.getString("time");
	    			os = Obj0.getInt("os");
			    	UjLog.LogInfo(" Login by Session Success, Player ID : "+ playerId + ", os = "+ os + ", login time : " + loginTime);
			    }
			    else
			    {
			    	UjLog.LogInfo(" Login by Session Fail");
			    }	 
			}
	        else
			{
				UjLog.LogErr("Unexpected Cmd:"+replyType);
			}
	    }
	    catch (JSONException j)
	    {
	    	j.printStackTrace();
	    }
	}

}
