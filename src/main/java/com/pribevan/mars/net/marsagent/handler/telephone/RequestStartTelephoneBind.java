/*
 * Starts a telephone binding by sending the phone number as cmd 90, action 1;
 * RequestDoTelephoneBind later sends the code under action 2. On reply it reads entry "1" of
 * "SVRCB". A zero status carries a verifyCodeExpiryTime, which is stored in TelephoneVerify and
 * broadcast before the result. Unlike the two Do handlers, it passes on the raw status integer
 * rather than a boolean, so listeners can tell failure codes apart.
 */
package com.pribevan.mars.net.marsagent.handler.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestStartTelephoneBind extends NetTaskHandlerBaseForMars {

	public RequestStartTelephoneBind(int id) {
		super(id);
	}

	@Override
	public void OnNetError(String chEndpointURL) {
		
	}

	@Override
	public String GetTransmitData() {
		// args[0] must hold the phone number, which goes into the request as given.
		String telephoneNumber = args[0];
		JSONObject outputData = new JSONObject();
		try {
			outputData.put("cmd", 90);
			outputData.put("session", LoginMgr.Instance().GetLoginSession());
			outputData.put("action", 1);
			outputData.put("telephoneNumber", telephoneNumber);
		}
		catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return GetPostData(outputData);
	}

	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		try {
			JSONObject data = new JSONObject(resData);
			JSONObject svrcb = data.getJSONObject("SVRCB");
			JSONObject taskInfo = svrcb.getJSONObject("1");
			int status = Integer.parseInt(taskInfo.getString("status"));

			if(status != 0) {
				// The server's nonzero code is forwarded unchanged, and the stored expiry is left
				// as it was.
				TelephoneVerify.Instance().SendSendVerifyCodeResult(status);
			}
			else {
				int verifyCodeExpiryTime = Integer.parseInt(taskInfo.getString("verifyCodeExpiryTime"));
				TelephoneVerify.Instance().SetVerifyCodeExpiryTime(verifyCodeExpiryTime);
				TelephoneVerify.Instance().SendTelephoneVerifyStatus();
				// Status is 0 here, so listeners receive 0 as the success value, after the status
				// broadcast already reflects the new expiry.
				TelephoneVerify.Instance().SendSendVerifyCodeResult(status);
			}
		}
		catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public void OnResponseCodeError(String chEndpointURL, int responseCode) {
		
	}

}
