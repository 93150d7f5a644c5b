/*
 * Sends an extra game command chosen at construction and forwards the server's replies to the
 * platform agent. The outgoing JSON carries that command, the current login session and the
 * arguments joined into one string, and goes through the base GetPostData. OnNetReply decrypts
 * each reply before ReplyDataHandler walks the numbered SVRCB entries.
 */
package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAdditionalGameProtocolHandler extends NetTaskHandlerBaseForMars
{
	private int _additional_cmd;

	public RequestAdditionalGameProtocolHandler(int type, int additional_cmd) 
	{
		super(type);
		
		// Both the inherited cmd and the private copy hold the extra command; the private copy is
		// what goes into the request JSON.
		cmd = additional_cmd;
		_additional_cmd = additional_cmd;
	}

	@Override
	public String GetTransmitData()
	{
		// 格式化資料
		String data = "";
		for (String arg : args)
		{
			// Each argument is followed by a comma, so {"a","b"} becomes "a,b," and empty args
			// give an empty string.
			data += arg;
			data += ",";
		}
		
		JSONObject Obj = new JSONObject();
		
		try
		{
			Obj.put("cmd", _additional_cmd);
			Obj.put("session", LoginMgr.Instance().GetLoginSession());
			Obj.put("data", data);
		}
        catch (JSONException j)
        {
        	UjLog.LogErr(getClass().getSimpleName(), j);
        }			
		return GetPostData(Obj);
	}

	@Override
	public void OnNetReply()
	{
		resData = NetworkDefine.Decrypt_Reply(resData);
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
	    try
	    {
	    	JSONObject SVRCB = new JSONObject(Res).getJSONObject("SVRCB");
	    	boolean exit = false;
	    	int index = 0;
	    	// Keys are read as "0", "1" and so on, and the walk stops at the first missing index,
	    	// so keys 0 and 2 without 1 reach only entry 0. Reply 51 entries are skipped, and
	    	// reply 56 returns at once, dropping any later entries.
	    	while (!exit)
	    	{
	    		if(SVRCB.has(Integer.toString(index)))
	    		{
	    			JSONObject Obj = SVRCB.getJSONObject(Integer.toString(index));
	    			
	    			// 51 : 不需要訊息
	    			if (Obj.getInt("reply") == 51)
	    				index ++;
	    			else if (Obj.getInt("reply") == 56)
	    			{
	    				ServiceReplyResolver.ErrorResolve(Obj);
	    				return;
	    			}
	    			else
	    			{
	    				// 返回 Reply 協議 包含在{}的資料作為訊息傳遞的字串
	    				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL, new String[] {Obj.toString()});
	    				index ++;
	    			}
	    		}
	    		else exit = true;
	    	} 
	    }
	    catch (JSONException j)
	    {
	    	UjLog.LogErr(getClass().getSimpleName(), j);
	    }
	}
}
