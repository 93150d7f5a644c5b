/*
 * Asks the server for an order ID for a numeric item (cmd 67, action 1, platform 1) and shows a
 * progress indicator while the request is built. On status 0 it hands the returned product ID and
 * order ID to the billing plugin to start a purchase, provided the plugin is initialised.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUJOrder extends NetTaskHandlerBaseForMars {

	public RequestUJOrder(int cmdID) {
		super(cmdID);
	}

	@Override
	public String GetTransmitData() {
		String itemID = (String) args[0];

		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 67);
			obj.put("session", LoginMgr.Instance().GetLoginSession());
			obj.put("action", 1);
			// The item ID is converted with Integer.valueOf, so a non-numeric string throws
			// NumberFormatException, which the JSONException catch does not handle.
			obj.put("itemId", Integer.valueOf(itemID));
			obj.put("platform", 1);
		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}

		// The progress indicator is shown as a side effect of building the payload, and nothing in
		// this class hides it.
		WaitProgress.Instance().SetProgressMessage(
				UjTools.GetStringResource("RequestUJOrder"));
		WaitProgress.Instance().ShowProgress();

		return GetPostData(obj);
	}

	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		try {
			JSONObject jsonobj = new JSONObject(resData).getJSONObject("SVRCB")
					.getJSONObject("1");
			int status = Integer.parseInt(jsonobj.getString("status"));
			// Only status 0 is acted on; any other status leaves no trace here.
			switch (status) {
			case 0:
				String ujOrderId = jsonobj.getString("ujOrderId");
				String productId = jsonobj.getString("productId");
				// If the plugin is not initialised, the order is silently dropped.
				if (GoogleIABPlugin.Instance().IsInited())
					GoogleIABPlugin.Instance().DoPurchase(productId, ujOrderId);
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
