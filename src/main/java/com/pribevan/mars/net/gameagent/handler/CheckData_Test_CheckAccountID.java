/*
 * Builds a signed request that asks the InquireEvent API to check event data for the logged-in
 * player, and logs the raw reply. GetTransmitData assembles the JSON body, encodes it as UTF-8 and
 * passes the bytes to makeSignedRequest, whose "sig.payload" string becomes the signedRequest form
 * parameter. OnNetReply only logs resData, and the two error callbacks do nothing.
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

public class CheckData_Test_CheckAccountID extends NetTaskHandlerBase
{
	public CheckData_Test_CheckAccountID(int type)
	{
		super(type);
	}

	
	@Override
	public String GetTransmitData()
	{
		JSONObject Obj = new JSONObject();
		try
		{
			Obj.put("class", "SharedWebApi\\InquireEvent");
			Obj.put("method", "CheckEventData");
			Obj.put("operator", "MarsSDK");
			// uid is whatever player ID LoginMgr holds at the moment GetTransmitData runs.
			Obj.put("uid", LoginMgr.Instance().GetPlayerID());
			Obj.put("eventid", "FUN1609MJM");
		} 
		catch (JSONException j)
		{
			j.printStackTrace();
		}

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
			// The payload travels after the dot in the same Base64 form that was signed, so the
			// signature covers exactly the text that is sent.
			result = makeSignedRequest(ReqData, "YOUR_WEB_API_SECRET");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		StringBuilder Uriparameters = new StringBuilder("");
		Uriparameters.append("signedRequest=").append(result);
		
		UjLog.LogInfo("!!!!! CheckData_Test_CheckAccountID : "+ Uriparameters.toString());
			
		return Uriparameters.toString();
	}

	@Override
	public void OnNetReply()
	{
		UjLog.LogInfo("!!!!! CheckData_Test_CheckAccountID ResData : "+ resData);
	}

	@Override
	public void OnNetError(String url)
	{
	}

	@Override
	public void OnResponseCodeError(String url, int rescode)
	{
	}
	
	// 計算簽章字串
	public static String makeSignedRequest(byte[] obj, String secret) 
	{
		// The HMAC is taken over this Base64 text, not the raw bytes; its string result is then
		// Base64-encoded again.
		String EncodeData = Base64Kit.Urlsafe_Encode(obj);

		UjLog.LogInfo("!!!!! EncodeData : " + EncodeData);

		String sig = null;
		try
		{
			sig = Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac("HmacSHA256", EncodeData, secret).getBytes("UTF-8"));
		} 
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		UjLog.LogInfo("!!!!! sig : " + sig);
		
		return sig + "." + EncodeData;
	}
	
}
