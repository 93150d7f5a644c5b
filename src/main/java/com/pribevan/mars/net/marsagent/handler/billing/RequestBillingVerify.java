/*
 * Sends a purchase signature and its original JSON for server-side checking (cmd 67, action 2). On
 * status 0 it starts an asynchronous consume and may post the order count to the game. It then
 * reports the product and price to PartyTrack and logs a Facebook checkout event. Any other status
 * is forwarded to the game as a verify-fail message carrying the numeric code.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import android.os.Bundle;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.PartyTrack.PartyTrackPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBillingVerify extends NetTaskHandlerBaseForMars {

	public RequestBillingVerify(int cmdID) {
		super(cmdID);
	}

	@Override
	public String GetTransmitData() {
		// Argument order is fixed: signature first, then the original JSON.
		String signature = (String) args[0];
		String originalJson = (String) args[1];

		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 67);
			obj.put("session", LoginMgr.Instance().GetLoginSession());
			obj.put("action", 2);
			obj.put("signature", signature);
			obj.put("originalJson", originalJson);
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
			switch (status) {
			case 0:
				GoogleIABPlugin.Instance().doConsumeAsync();
				// The order-list count is sent only when the plugin's purchase count is 0 or less.
				if(GoogleIABPlugin.Instance().GetPurchaseListCount() <= 0){
					MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST,
							new String[] { jsonobj.getString("orderListCount") });					
				}
				
				// If "partyTrack" or its fields are missing, the JSONException skips both tracking
				// calls, but the consume and the count message have already been issued.
				JSONObject jsonPartyTrack = jsonobj.getJSONObject("partyTrack");
				String productID = jsonPartyTrack.getString("productId");
				// The price arrives as a string and is parsed to float; "150" becomes 150.0f.
				float productPrice = Float.parseFloat(jsonPartyTrack.getString("productPrice"));
				PartyTrackPlugin.Instance().SendPayment(productID, productPrice);
				
				Bundle params = new Bundle();
				params.putString("fb_content_type", "product");
				params.putString("fb_content_id", productID);
				params.putInt("fb_num_items", 1);
				params.putInt("fb_payment_info_available", 1);
				// The currency is fixed for every product rather than taken from the reply.
				params.putString("fb_currency", "TWD");
				FacebookPlugin.Instance().LogEvent("fb_mobile_initiated_checkout", params);
				
				break;
			default:
				// Every nonzero status lands here, with the code passed as the single string
				// argument: status 5 sends {"5"}.
				MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_VERIFY_FAIL_MSG,
						new String[] { Integer.toString(status) });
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
