/*
 * Sends a signed setNickname request to the GameSession API for the player and nickname passed in
 * args, then reports the outcome to the user as a toast. GetTransmitData builds the JSON body from
 * args[0] and args[1], signs it with makeSignedRequest and returns it as the signedRequest form
 * parameter. OnNetReply hands resData to ReplyDataHandler, which reads the object at SVRCB then
 * "0". It shows a success or failure toast from string resources, depending on whether code is
 * "0". Network and HTTP status errors show nothing to the user.
 */
package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNicknameHandler extends NetTaskHandlerBase
{
	/**
	 * Written by ReplyDataHandler from the latest reply; all three stay null until one has been
	 * parsed.
	 */
	String replyType = null;		// reply
	String state = null;			// code  
	String playerId = null;

	public SetNicknameHandler(int type)
	{
		super(type);
	}

    /**
     * Output has the form "sig.payload": the payload is the URL-safe Base64 of the JSON bytes, and
     * the signature is computed over that encoded text rather than over the raw bytes.
     */
    public static String makeSignedRequest(byte[] obj, String secret) 
    {
		String EncodeData = Base64Kit.Urlsafe_Encode(obj);
		
		String sig = null;
		try
		{
			// sig 是用 EncodeData 跟 secet 用 hashhmac 產生的
			sig = Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac("HmacSHA256", EncodeData, secret).getBytes("UTF-8"));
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
    	// Callers must supply at least two args, the player ID first and the nickname second; a
    	// shorter array throws ArrayIndexOutOfBoundsException here.
    	String pid = args[0];
    	String name = args[1];

		JSONObject Obj = new JSONObject();
		try
		{
			Obj.put("class", "SharedWebApi\\GameSession");
			Obj.put("method", "setNickname");
			Obj.put("playerId", pid);
			Obj.put("nickname", name);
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
	    	// If SVRCB or its "0" entry is missing, the JSONException is only logged and no toast
	    	// appears.
	    	JSONObject Obj0 = Obj.getJSONObject("SVRCB").getJSONObject("0");
	    	    	
	    	replyType = Obj0.getString("reply");
	    	state = Obj0.getString("code");
	    	
	    	// Success
	        if( state.equals("0"))
	        {
	        	playerId = Obj0.getString("playerId");
	        	String nickname = Obj0.getString("nickname");
	        	
	        	UjLog.LogInfo(" Set Nickname Success, Player ID : "+ playerId + ", nickname : " + nickname);
	        	
	        	UjTools.SafeToast(UjTools.GetStringResource("SettingNicknameFinish"));
	        }
	        // Error
	        else
	        {
	        	UjLog.LogInfo(" Set Nickname Fail, code = "+ state);
	        	
	        	// The failure toast appends the server code after a colon; for example, code "3"
	        	// gives the SettingNicknameFail text followed by ":3".
	        	UjTools.SafeToast(UjTools.GetStringResource("SettingNicknameFail") + ":"+state);
	        }	  
	    }
	    catch (JSONException j)
	    {
	    	UjLog.LogErr(getClass().getSimpleName(), j);
	    }
	}

}
