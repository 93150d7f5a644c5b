/*
 * Sends a signed SendTradeData request to the WebBilling API describing one trade for the
 * logged-in player and game, and logs the reply. GetTransmitData fills the JSON body from LoginMgr
 * and fixed item values, signs it with makeSignedRequest and returns it as the signedRequest form
 * parameter. OnNetReply only logs resData, and the error callbacks do nothing.
 */
package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBilling_Test_SendTradeData extends NetTaskHandlerBase
{
	public WebBilling_Test_SendTradeData(int type)
	{
		super(type);
	}

	
	@Override
	public String GetTransmitData()
	{
		JSONObject Obj = new JSONObject();
		try
		{
			Obj.put("class", "SharedWebApi\\WebBilling");
			Obj.put("method", "SendTradeData");
			Obj.put("operator", "MarsSDK");
			Obj.put("gid", LoginMgr.Instance().GetPlayerID());
			// A random UUID suffix gives each built request its own tid, so calling
			// GetTransmitData twice yields two different trade IDs.
			Obj.put("tid", "testtid" + UUID.randomUUID());
			// The item fields are put as JSON strings, not numbers.
			Obj.put("itemID", "-1");
			Obj.put("itemNum", "100");
			Obj.put("gameid", LoginMgr.Instance().GetGameID());
			Obj.put("itemType", "1");
		} 
		catch (JSONException j)
		{
			j.printStackTrace();
		}
		
		UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData ReqData : "+ Obj.toString());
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
		
		StringBuilder Uriparameters = new StringBuilder("");
		Uriparameters.append("signedRequest=").append(result);
		
		UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData : "+ Uriparameters.toString());
		
		return Uriparameters.toString();
	}

	@Override
	public void OnNetReply()
	{
		UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData ResData : "+ resData);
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
		// EncodeData is logged here and sig below, so both halves of the returned string appear in
		// the log.
		String EncodeData = Base64Kit.Urlsafe_Encode(obj);

		UjLog.LogInfo("!!!!! EncodeData : " + EncodeData);

		String sig = null;
		try
		{
			// 計算字串
			sig = Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac("HmacSHA256", EncodeData,	secret).getBytes("UTF-8"));

		} 
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		UjLog.LogInfo("!!!!! sig : " + sig);
		
		// The signature comes first and the payload second, joined by a single dot, the same
		// layout the other handlers' makeSignedRequest produce.
		return sig + "." + EncodeData;
	}
	
}
