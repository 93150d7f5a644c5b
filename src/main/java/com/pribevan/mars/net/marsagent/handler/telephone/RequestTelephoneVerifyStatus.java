/*
 * Asks the server for the phone-verification status and copies the answer into the TelephoneVerify
 * singleton. GetTransmitData builds a request carrying command 88 and the current login session.
 * OnNetReply decrypts the reply, reads six integer fields, stores each one on TelephoneVerify and
 * then publishes the update. Network and response-code errors leave the state unchanged.
 */
package com.pribevan.mars.net.marsagent.handler.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTelephoneVerifyStatus extends NetTaskHandlerBaseForMars {

	public RequestTelephoneVerifyStatus(int id) {
		super(id);
	}

	@Override
	public void OnNetError(String chEndpointURL) {
	}

	@Override
	public String GetTransmitData() {
		JSONObject outputData = new JSONObject();
		try {
			outputData.put("cmd", 88);
			outputData.put("session", LoginMgr.Instance().GetLoginSession());
			
		}
		catch (JSONException e) {
			// If building the JSON fails, the error is logged and the partly filled object is
			// still posted.
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return GetPostData(outputData);
	}

	@Override
	public void OnNetReply() {
		// The reply is decrypted in place, so resData holds plaintext from here on.
		resData = NetworkDefine.Decrypt_Reply(resData);
		try {
			JSONObject data = new JSONObject(resData);
			JSONObject svrcb = data.getJSONObject("SVRCB");
			JSONObject taskInfo = svrcb.getJSONObject("1");
		
			// A missing key throws JSONException before any setter runs, so TelephoneVerify keeps
			// its earlier values.
			int bind = Integer.parseInt(taskInfo.getString("bind"));
			int bindFailCount = Integer.parseInt(taskInfo.getString("bindFailCount"));
			int bindFailTime = Integer.parseInt(taskInfo.getString("bindFailTime"));
			int bindFailHistory = Integer.parseInt(taskInfo.getString("bindFailHistory"));
			int verifyCodeExpiryTime = Integer.parseInt(taskInfo.getString("verifyCodeExpiryTime"));
			int passTime = Integer.parseInt(taskInfo.getString("passTime"));
			//Bind status
			if(bind == 1) {
				TelephoneVerify.Instance().SetBindStatus(true);
			}else{
				TelephoneVerify.Instance().SetBindStatus(false);
			}

			//bindFailCount and verifyCodeExpiryTime
			TelephoneVerify.Instance().SetBindFailCount(bindFailCount);
			TelephoneVerify.Instance().SetBindFailTime(bindFailTime);
			TelephoneVerify.Instance().SetVerifyCodeExpiryTime(verifyCodeExpiryTime);
			TelephoneVerify.Instance().SetPassTime(passTime);
			TelephoneVerify.Instance().SetBindFailHistory(bindFailHistory);
			//send update telephoneVerify status
			TelephoneVerify.Instance().SendTelephoneVerifyStatus();
		}
		catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public void OnResponseCodeError(String chEndpointURL, int responseCode) {
	}

}
