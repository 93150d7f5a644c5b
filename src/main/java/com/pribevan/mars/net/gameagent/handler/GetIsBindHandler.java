/*
 * Asks the GameSession API whether a given player is bound, and stores the answer on LoginMgr.
 * GetTransmitData takes the player ID from args[0], builds the JSON body and signs it with
 * makeSignedRequest into a signedRequest form parameter. When the reply arrives, OnNetReply passes
 * resData to ReplyDataHandler, which reads the object at SVRCB then "0". On code "0" it copies
 * isBind and platform into LoginMgr.GetIsBindResult and GetIsBindPlatform. Other codes, network
 * errors and HTTP status errors leave LoginMgr untouched.
 */
package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetIsBindHandler extends NetTaskHandlerBase
{
	/**
	 * These three fields are written by ReplyDataHandler from the latest reply and stay null until
	 * one has been parsed.
	 */
	String	replyType  = null;		// reply
	String	state	      = null;	// code  
	String 	playerId   = null;
	
	public GetIsBindHandler(int type)
	{
		super(type);
	}
	
	
    /**
     * Returns "sig.payload", where payload is the URL-safe Base64 of the request bytes and sig is
     * the URL-safe Base64 of the HMAC-SHA256 string computed over that payload with the secret.
     */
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
    	// args[0] must be set before this runs; the ID sent is this argument, not the one LoginMgr
    	// holds.
    	String pid = args[0];

		JSONObject Obj = new JSONObject();
		try
		{
			Obj.put("class", "SharedWebApi\\GameSession");
			Obj.put("method", "getIsBind");
			Obj.put("playerId", pid);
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
	    	// getString throws JSONException when a key is absent, which jumps to the catch.
	    	// Values already assigned keep their new content: a success reply with isBind but no
	    	// platform updates GetIsBindResult but not GetIsBindPlatform.
	    	JSONObject Obj0 = Obj.getJSONObject("SVRCB").getJSONObject("0");
	    	    	
	    	replyType = Obj0.getString("reply");
	    	state = Obj0.getString("code");
	    	
	    	
	    	// Success
	        if( state.equals("0"))
	        {
	        	playerId = Obj0.getString("playerId");
	        	
	        	LoginMgr.Instance().GetIsBindResult = Obj0.getString("isBind");			//是否綁定 
	        	LoginMgr.Instance().GetIsBindPlatform = Obj0.getString("platform");		//哪一個第三方平台

	        	UjLog.LogInfo(" Get Isbind Success, Player ID : "+ playerId + ", isBind : " + LoginMgr.Instance().GetIsBindResult + ", Binded Platform : " + LoginMgr.Instance().GetIsBindPlatform);
	        }
	        // Error
	        else
	        {
	        	UjLog.LogInfo(" Get Isbind Fail, code = "+ state);
	        }	  
	    }
	    catch (JSONException j)
	    {
	    	UjLog.LogErr(getClass().getSimpleName(), j);
	    }
	}

}
