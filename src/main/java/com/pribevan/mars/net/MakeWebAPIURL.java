/*
 * Builds JSON request objects for backend web API calls, signs each one and logs the resulting
 * URL; nothing here sends a request. Each public builder fills a JSONObject with a "class" key and
 * a "method" key that pick the server handler, then its own parameters, then the shared operator
 * value. It passes the object to CreateURL, which serializes it to UTF-8 bytes. makeSignedRequest
 * turns those bytes into a "signature.payload" string. The static fields operator and WEB_API are
 * read on every call, so changing them affects every URL built afterwards.
 */
package com.pribevan.mars.net;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeWebAPIURL {
	/**
	 * Public and not final, so any caller can reassign it; every builder copies the current value
	 * into the "operator" key at call time.
	 */
	public static String operator = "ci999";
	/**
	 * Prefix for every logged URL; CreateURL appends "?signedRequest=" and the signed string to
	 * it.
	 */
	public static String WEB_API = "http://10.1.178.56:180/game_server/webapi/api.php";
	//注册一个角色
	public static void CreateRegisterCharacterWebAPI(String playerID,String serverID,String characterID,String characterName)
	{
		JSONObject obj = new JSONObject();
		try{
			// The literal holds a single backslash between the namespace and the class name; JSON
			// serialization writes it escaped in the payload.
			obj.put("class","SharedWebApi\\MultiCharacterWebApi");
			obj.put("method", "registerCharacter");
			obj.put("playerID", playerID);
			obj.put("serverID", serverID);
			obj.put("characterID", characterID);
			obj.put("characterName", characterName);
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			// When a put throws, only the stack trace is printed and the object goes on to
			// CreateURL with whatever keys were added before the failure; every builder below
			// handles errors this way.
			j.printStackTrace();
		}
		CreateURL(obj);
	}
	
	
	//删除一个角色
	public static void CreateDeleteCharacterWebAPI(String playerID,String serverID,String characterID)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("class","SharedWebApi\\MultiCharacterWebApi");
			obj.put("method", "deleteCharacter");
			obj.put("playerID", playerID);
			obj.put("serverID", serverID);
			obj.put("characterID", characterID);
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}
	
	
	//重命名角色
	public static void CreateRenameCharacterWebAPI(String playerID,String serverID,String characterID,String newName)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("class","SharedWebApi\\MultiCharacterWebApi");
			obj.put("method", "renameCharacter");
			obj.put("playerID", playerID);
			obj.put("serverID", serverID);
			obj.put("characterID", characterID);
			obj.put("characterName", newName);
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}
	
	//取得某server的角色列表
	public static void CreateGetCharacterListWebAPI(String snsID,String serverID)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("class","SharedWebApi\\MultiCharacterWebApi");
			obj.put("method", "getCharacterList");
			// Unlike most builders, the identifier goes under "gid" and not "playerID".
			obj.put("gid", snsID);
			obj.put("serverID", serverID);
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}
	
	
	//进行角色列表合併
	public static void CreateMergeCharacterDataWebAPI(String playerID,String deleteList,String registerList)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("class","SharedWebApi\\MultiCharacterWebApi");
			obj.put("method", "mergeCharacterData");
			obj.put("playerID", playerID);
			// Both lists are stored as plain strings exactly as the caller passes them; this
			// method neither parses nor checks them.
			obj.put("deleteList",deleteList);
			obj.put("registerList",registerList);
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}
	
	//抓取一系列订单资讯
	public static void CreateRequestUJOrderListWebAPI(String playerID)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("class","SharedWebApi\\GameBilling");
			obj.put("method", "requestUJOrderList");
			obj.put("playerID", playerID);
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}
	
	//抓取一系列订单资讯（多角对应版）
	public static void CreateRequestUJOrderListMultiCharWebAPI(String playerID,String serverID,String characterID)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("class","SharedWebApi\\GameBilling");
			obj.put("method", "requestUJOrderListMultiChar");
			obj.put("playerID", playerID);
			obj.put("serverID", serverID);
			obj.put("characterID", characterID);
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}

	//请求订单免验证通过
	public static void CreateRequestPassUJOrderVerify(String ujOrderID,String tpOrderNO)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("class","SharedWebApi\\GameBilling");
			obj.put("method", "requestPassUJOrderVerify");
			// These two key names are upper case, so the builders do not share one naming rule for
			// order identifiers.
			obj.put("UJOrderID", ujOrderID);
			obj.put("TPOrderNO", tpOrderNO);
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}
	//送出商品
	public static void CreateSendTradeDataWebAPI(String gid,String tid,int itemID,int itemNum,int gameid,int itemType)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("class","SharedWebApi\\WebBilling");
			obj.put("method", "SendTradeData");
			obj.put("gid", gid);
			obj.put("tid", tid);
			// Integer arguments are stored as JSON numbers, while the identifiers are stored as
			// JSON strings.
			obj.put("itemID", itemID);
			obj.put("itemNum", itemNum);
			obj.put("gameid", gameid);
			obj.put("itemType", itemType);
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}
	//送出商品（多角对应版）
	public static void CreateSendTradeDataMultiCharWebAPI(String gid,String serverID,String characterID,String tid,int itemID,int itemNum,int gameid,int itemType)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("class","SharedWebApi\\WebBilling");
			obj.put("method", "SendTradeDataMultiChar");
			obj.put("gid", gid);
			// Same payload as CreateSendTradeDataWebAPI plus serverID and characterID, sent to the
			// multi-character method name.
			obj.put("serverID", serverID);
			obj.put("characterID", characterID);
			obj.put("tid", tid);
			obj.put("itemID", itemID);
			obj.put("itemNum", itemNum);
			obj.put("gameid", gameid);
			obj.put("itemType", itemType);
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}
	
	//查询电话绑定状态
	public static void CreateRequestTelephoneBindStatus(String playerID)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("class","SharedWebApi\\TelephoneVerifyWebApi");
			obj.put("method", "requestBindStatus");
			obj.put("playerID", playerID);
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}
	//返回距离验证码过期的剩余时间
	public static void CreateRequestTelephonePassTime(String playerID)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("class","SharedWebApi\\TelephoneVerifyWebApi");
			obj.put("method", "requestPassTime");
			obj.put("playerID", playerID);
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}
	//取得验证码
	public static void CreateRequestTelephoneVerifyCode(String playerID)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("class","SharedWebApi\\TelephoneVerifyWebApi");
			obj.put("method", "requestVerifyCode");
			obj.put("playerID", playerID);
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}
	//直接向后台请求电话号码
	public static void CreateRequestTelephoneNumber(String playerID)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("class","SharedWebApi\\TelephoneVerifyWebApi");
			obj.put("method", "requestTelephoneNumber");
			obj.put("playerID", playerID);
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}
	//向後台传送取得的讯息
	public static void CreateRequestTelephoneTransmitMessage(String playerID,String message)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("class","SharedWebApi\\TelephoneVerifyWebApi");
			obj.put("method", "requestTransmitMessage");
			obj.put("playerID", playerID);
			obj.put("message", message);
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}
	//直接向後台传送电话号码
	public static void CreateRequestChangeBindTelephoneNumber(String playerID,String telephoneNumber)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("class","SharedWebApi\\TelephoneVerifyWebApi");
			obj.put("method", "requestChangeBindTelephoneNumber");
			obj.put("playerID", playerID);
			obj.put("telephoneNumber", telephoneNumber);
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}
	//检查帐号
	public static void CreateCheckSNSUID(String playerID)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("class","SharedWebApi\\DataCheck");
			obj.put("method", "CheckSNSUID");
			// The player id goes under "pid" here, not "playerID".
			obj.put("pid", playerID);
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}
	//PlayerIDListToSNSUIDList
	public static void CreatePlayerIDListToSNSUIDList(ArrayList<String> accountIDList)
	{
		JSONObject obj = new JSONObject();
		try{
			// Builds a JSON array from the list's elements in list order.
			JSONArray jsonArray = new JSONArray(accountIDList);
			obj.put("class","SharedWebApi\\DataCheck");
			obj.put("method", "PlayerIDListToSNSUIDList");
			// toString stores the array as a JSON text string, not as a nested array; for the list
			// [a, b] the value is the string ["a","b"]. An empty list gives the string [].
			obj.put("PlayerIDList", jsonArray.toString());
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}
	//SNSUIDListToPlayerIDList
	public static void CreateSNSUIDListToPlayerIDList(ArrayList<String> SNSUIDList)
	{
		JSONObject obj = new JSONObject();
		try{
			JSONArray jsonArray = new JSONArray(SNSUIDList);
			obj.put("class","SharedWebApi\\DataCheck");
			obj.put("method", "SNSUIDListToPlayerIDList");
			obj.put("SNSUIDList", jsonArray.toString());
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}
	//修改密码
	public static void CreateModifyPlayerPassword(String playerID,String newPassword)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("class","SharedWebApi\\GameSession");
			obj.put("method", "modifyPlayerPassword");
			// The key is "playerId" with a lower-case d, unlike "playerID" in the other builders,
			// and JSON keys are case-sensitive.
			obj.put("playerId", playerID);
			obj.put("password", newPassword);
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}
	//多角对应补储值
	public static void CreateResendTradeDataMultiChar(String tradeID)
	{
		JSONObject obj = new JSONObject();
		try{
			obj.put("class","SharedWebApi\\WebBilling");
			obj.put("method", "ResendTradeDataMultiChar");
			// The trade id goes under the same "tid" key that the SendTradeData builders use.
			obj.put("tid", tradeID);
			obj.put("operator", operator);
		}catch(JSONException j)
		{
			j.printStackTrace();
		}
		CreateURL(obj);
	}

	// Signs the request and logs the resulting web API URL
	private static void CreateURL(JSONObject obj)
	{
		// Stays null if encoding fails and is passed on to makeSignedRequest as it is.
		byte[] ReqData = null;
		try {
			// Java platforms must support UTF-8, so in practice this does not throw.
			ReqData = obj.toString().getBytes( "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String result = "";
		try {
			// Any exception from signing is printed and result stays empty, so the logged URL then
			// ends in "signedRequest=" with nothing after it.
			result = makeSignedRequest(ReqData,"MARS_WEBAPI_SECRET");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The URL is only written to the log; there is no network call in this method.
		UjLog.LogInfo(WEB_API + "?signedRequest=" + result);
	}
	/**
	 * Returns "signature.payload". The payload is the URL-safe Base64 of the request bytes. The
	 * signature is the HMAC-SHA256 of that encoded text, not of the raw bytes, keyed with secret;
	 * the string that Hash_Hmac returns is then UTF-8 encoded and URL-safe Base64 encoded as well.
	 */
	private static String makeSignedRequest(byte[] obj,String secret) {
	    String EncodeData = Base64Kit.Urlsafe_Encode(obj);
	     String sig = null;
		try {
			// If getBytes throws, sig stays null and Java string concatenation puts the text
			// "null" in front of the dot.
			sig = Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac("HmacSHA256", EncodeData, secret).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    // The signature comes before the dot and the encoded payload after it, so whatever reads
	    // this string must split on the dot in that order.
	    return sig + "." + EncodeData;
	}
}
