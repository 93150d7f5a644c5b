/*
 * Sends the same order-list count request as RequestUJOrderList, but for one server and character
 * taken from the task arguments, and under a different action code. The reply is handled the same
 * way: it is decrypted, the status is read from SVRCB entry "1", and on status 0 the count goes to
 * the Google platform layer.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUJOrderListMultiChar extends NetTaskHandlerBaseForMars {

	public RequestUJOrderListMultiChar(int cmdID) {
		super(cmdID);
	}

	@Override
	public String GetTransmitData() {
		// args must hold at least two entries, the server ID first and the character ID second;
		// with fewer, an ArrayIndexOutOfBoundsException is thrown before any request is built.
		String serverID = args[0];
		String characterID = args[1];

		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 67);
			obj.put("session", LoginMgr.Instance().GetLoginSession());
			obj.put("action", 9);
			obj.put("serverID", serverID);
			obj.put("characterID", characterID);
		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}
		return GetPostData(obj);
	}

	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		try {
			JSONObject jsonobj = new JSONObject(resData).getJSONObject("SVRCB").getJSONObject("1");
			int status = Integer.parseInt(jsonobj.getString("status"));
			// Non-zero statuses fall through silently, so no count is forwarded.
			switch (status) {
			case 0:
				MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST,
						new String[] { jsonobj.getString("orderListCount") });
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
