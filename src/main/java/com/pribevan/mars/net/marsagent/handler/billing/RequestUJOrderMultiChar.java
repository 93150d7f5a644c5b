/*
 * Works like the single-order request but targets a chosen server and character (cmd 67, action
 * 8). It sends the item ID as an integer together with the server and character IDs as strings,
 * and shows the progress indicator. On status 0 the returned product and order IDs start a plugin
 * purchase. Status 67023 sends the game a character-missing message instead.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUJOrderMultiChar extends NetTaskHandlerBaseForMars {

	public RequestUJOrderMultiChar(int cmdID) {
		super(cmdID);
	}

	@Override
	public String GetTransmitData() {
		// Argument order is fixed: item ID, then server ID, then character ID, each expected as a
		// String.
		String itemID = (String) args[0];
		String serverID = (String) args[1];
		String characterID = (String) args[2];
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 67);
			obj.put("session", LoginMgr.Instance().GetLoginSession());
			obj.put("action", 8);
			// A non-numeric item ID throws NumberFormatException here, which escapes the
			// JSONException catch.
			obj.put("itemId", Integer.valueOf(itemID));
			obj.put("platform", 1);
			obj.put("serverID", serverID);
			obj.put("characterID", characterID);
		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}

		// The progress indicator reuses the single-order string resource, and nothing in this
		// class hides it.
		WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("RequestUJOrder"));
		WaitProgress.Instance().ShowProgress();

		return GetPostData(obj);
	}

	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		try {
			JSONObject jsonobj = new JSONObject(resData).getJSONObject("SVRCB").getJSONObject("1");
			int status = Integer.parseInt(jsonobj.getString("status"));
			// Statuses other than 0 and 67023 are ignored.
			switch (status) {
			case 0:
				String ujOrderId = jsonobj.getString("ujOrderId");
				String productId = jsonobj.getString("productId");
				// No purchase starts when the plugin is not initialised, and the reply is then
				// dropped.
				if (GoogleIABPlugin.Instance().IsInited())
					GoogleIABPlugin.Instance().DoPurchase(productId, ujOrderId);
				break;
			case 67023:
				// character does not exist
				MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_CHARACTER_NOT_EXIST_MSG, new String[] { "0" });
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
