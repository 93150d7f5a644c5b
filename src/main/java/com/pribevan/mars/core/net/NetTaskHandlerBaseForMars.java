/*
 * Base for network task handlers that keeps a login passkey in step with the server through the
 * LoginMgr singleton. When a reply arrives, the subclass's OnNetReply runs first, then the raw
 * response is scanned for a new passkey. Outgoing requests go through GetPostData, which adds the
 * current passkey, logs the request and returns it as encrypted, URL-encoded p and e form
 * parameters.
 */
package com.pribevan.mars.core.net;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkDefine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetTaskHandlerBaseForMars extends NetTaskHandlerBase{
	public NetTaskHandlerBaseForMars(int type) {
		super(type);
	}
	
	//先讓繼承類別處理回應，再從回應內容更新passkey。
	@Override
	public void DoNetReply() 
	{
		OnNetReply();
		// Runs after OnNetReply, so the subclass sees the reply before the stored passkey changes.
		DoUpdatePasskey(resData);
	}
	
	//--------------------------------------------------
	//在回應的SVRCB中依序尋找reply為51且帶有keys的項目，並更新passkey。
	public void DoUpdatePasskey(String res)
	{
		try 
		{
            JSONObject SVRCB,Obj;
			JSONObject jo = new JSONObject(res);
			SVRCB = jo.getJSONObject("SVRCB");
			boolean exit = false;
			int index = 0;
			
			// Keys are tried as "0", "1", … in order. Example: a reply-10 entry at "0" and a
			// reply-51 entry with keys at "1" sets the key from "1". A missing index ends the
			// scan, so "2" is never read if "1" is absent.
			while(!exit)
			{
				if(SVRCB.has(Integer.toString(index)))
				{
					Obj = SVRCB.getJSONObject(Integer.toString(index));
			        int replycmd = Obj.getInt("reply");
			        if(replycmd == 51)
			        {
			            if(Obj.has("keys"))
			            {
			        	    LoginMgr.Instance().SetPassKey(Obj.getString("keys"));
			        	    exit = true;   
			            }
			            else
			            	index++;
			        }
					else 
						index++;
				}
				else
				{
					exit = true;
				}
			}
		} 
		catch (JSONException j)
		{
			j.printStackTrace();
		}
		
	}
	//--------------------------------------------------
	
	//若有passkey，就加入要送出的json。
	public void HavePasskeyAndTryAdd(JSONObject jo)
	{
		if(LoginMgr.Instance().GetPassKey() != null){
			try {
				jo.put("keys", LoginMgr.Instance().GetPassKey_JsonArray());
				
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}

	public String GetPostData(JSONObject jo)
	{
		HavePasskeyAndTryAdd(jo);

		String ReqData = jo.toString();
		// The log masks the request whenever a passkey was attached.
		UjLog.LogInfo("ReqData : " + (jo.has("keys") ? "<keys omitted>" : ReqData));

		//再次包裝，加密後以p、e兩個參數送出。
		StringBuilder Uriparameters = new StringBuilder("");
		try{
			Uriparameters.append("p=").append(URLEncoder.encode(NetworkDefine.En_EncryptString(ReqData), "UTF-8"));
			Uriparameters.append("&e=").append(URLEncoder.encode(NetworkDefine.En_ProtoString(), "UTF-8"));
		}
		catch(UnsupportedEncodingException e)
		{
			// On failure the error is recorded and the returned string may be empty or hold only
			// p.
			exception ="LoginByHashedAccountIdHandler GetTransmitData UnsupportedEncodingException="+e.toString();
			System.out.println("LoginByHashedAccountIdHandler GetTransmitData UnsupportedEncodingException="+e.toString());
		}
		
		return Uriparameters.toString();
	}
}
