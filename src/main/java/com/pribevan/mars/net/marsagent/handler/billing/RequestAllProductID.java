/*
 * Sends the login session, the app package name and a caller-supplied key string to the server as
 * a cmd 67, action 6 request. It then decrypts the reply and collects every value of its "list"
 * object into a product ID list, which it passes to the billing plugin for consumption. A 67022
 * status instead disposes the plugin and raises its key-mismatch event.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAllProductID extends NetTaskHandlerBaseForMars {

	public RequestAllProductID(int cmdID) {
		super(cmdID);
	}

	@Override
	public String GetTransmitData() {
		// args[0] must be a String, or the cast throws ClassCastException before any JSON is
		// built.
		String googleRSAKey = (String) args[0];
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 67);
			obj.put("session", LoginMgr.Instance().GetLoginSession());
			obj.put("action", 6);
			obj.put("packageName", MarsMain.Instance().GetContext().getPackageName());
			obj.put("googleRSAKey", googleRSAKey);
		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}
		return GetPostData(obj);
	}

	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		try {
			// The payload sits two levels deep under "SVRCB" then "1"; a missing level throws
			// JSONException, which is caught below, so no plugin call is made.
			JSONObject jsonobj = new JSONObject(resData).getJSONObject("SVRCB").getJSONObject("1");
			int status = Integer.parseInt(jsonobj.getString("status"));
			switch (status)
			{
				case 0:
					JSONObject list = jsonobj.getJSONObject("list");
					// Values, not keys, are collected: {"a":"p1","b":"p2"} yields [p1, p2].
					Iterator<String> keyList = list.keys();
					List<String> productIDList = new ArrayList<String>();
					while (keyList.hasNext())
					{
						String key = (String) keyList.next();
						productIDList.add(list.getString(key));
					}
					UjLog.LogInfo("start consume all items");
					GoogleIABPlugin.Instance().consumeItems(productIDList);
					break;
				case 67022:
					// RSA key does not match
					GoogleIABPlugin.Instance().DoDispose();
					GoogleIABPlugin.Instance().SendRSAKeyNotMatchEvent();
					break;
			}
		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}

	}

	@Override
	public void OnNetError(String Error) {

	}

	@Override
	public void OnResponseCodeError(String url, int responseCode) {
	}

}
