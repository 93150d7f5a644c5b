/*
 * Requests a web billing URL (cmd 86) with the session, pass key, game and player IDs, and seven
 * caller-supplied values. Three of those values are kept in static fields. On reply it checks that
 * the status is "0", the reply ID is 87, and the game and player IDs match the current login,
 * logging and returning on any mismatch. When every check passes, it opens frame 4 with the URL
 * and the stored values. GetTransmitData must therefore run before the reply is handled, and any
 * later request overwrites what an earlier reply will use.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBillingHandler extends NetTaskHandlerBaseForMars {

	private static final String DATA_KEY_GAME_ID = "gameid";
	private static final String DATA_KEY_PLAYER_ID = "playerid";
	private static final String DATA_KEY_NICKNAME = "nickname";
	private static final String DATA_KEY_DEVICETYPE = "devicetype";
	private static final String DATA_KEY_SETID = "setid";
	private static final String DATA_KEY_LAN = "lan";
	private static final String DATA_KEY_CTYPE = "ctype";
	private static final String DATA_KEY_REDIRECTNO = "redirectno";
	private static final String DATA_KEY_CHARACTERID = "characterID";

	/**
	 * These three fields are static, so they are shared by every instance; the reply handler reads
	 * whichever values were stored last.
	 */
	private static String _redirectno = "";
	private static String _setid = "";
	private static String _characterID = "";

	public WebBillingHandler(int cmdID) {
		super(cmdID);
	}

	@Override
	public String GetTransmitData() {
		// Seven String arguments in fixed order: nickname, device type, set ID, language, ctype,
		// redirect number, character ID.
		String nickname = (String) args[0];
		String devicetype = (String) args[1];
		String setid = (String) args[2];
		String lan = (String) args[3];
		String ctype = (String) args[4];
		String redirectno = (String) args[5];
		String characterID = (String) args[6];

		_redirectno = redirectno;
		_setid = setid;
		_characterID = characterID;

		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", 86);
			obj.put("session", LoginMgr.Instance().GetLoginSession());
			// Unlike the cmd 67 requests, this one also carries the pass key and the game and
			// player IDs.
			obj.put("keys", LoginMgr.Instance().GetPassKey());
			obj.put(DATA_KEY_GAME_ID, LoginMgr.Instance().GetGameID());
			obj.put(DATA_KEY_PLAYER_ID, LoginMgr.Instance().GetPlayerID());
			obj.put(DATA_KEY_NICKNAME, nickname);
			obj.put(DATA_KEY_DEVICETYPE, devicetype);
			obj.put(DATA_KEY_SETID, setid);
			obj.put(DATA_KEY_LAN, lan);
			obj.put(DATA_KEY_CTYPE, ctype);
			obj.put(DATA_KEY_REDIRECTNO, redirectno);
			obj.put(DATA_KEY_CHARACTERID, characterID);
		} catch (JSONException j) {
			UjLog.LogErr(getClass().getSimpleName(), j);
		}
		return GetPostData(obj);
	}

	@Override
	public void OnNetReply() {

		resData = NetworkDefine.Decrypt_Reply(resData);

		// Decryption must come first, because the handler parses the resData field just replaced
		// here.
		ReplyDataHandler(resData);

	}

	@Override
	public void OnNetError(String Error) {

	}

	@Override
	public void OnResponseCodeError(String url, int responseCode) {
	}

	public void ReplyDataHandler(String Res) {
		String errMsg = "";

		try {
			JSONObject jsonobj = new JSONObject(resData).getJSONObject("SVRCB").getJSONObject("1");
			// Status is compared as a string, so only exactly "0" passes; "00" is treated as a
			// failure.
			String status = jsonobj.getString("status");
			if (!status.equals("0")) {
				// errmsg is optional and defaults to an empty string in the log line.
				if (jsonobj.has("errmsg"))
					errMsg = jsonobj.getString("errmsg");
				UjLog.LogErr("status = " + status + ", errMsg : " + errMsg);
				return;
			}
			int reply = jsonobj.getInt("reply");
			String gameID = jsonobj.getString(DATA_KEY_GAME_ID);
			String playerid = jsonobj.getString(DATA_KEY_PLAYER_ID);
			String url = jsonobj.getString("url");

			// The suffix starts with "&", so the server URL is expected to already hold a query:
			// "…?t=abc" becomes "…?t=abc&showtype=1".
			url = url + "&showtype=1";

			// The reply ID and both IDs are checked after the URL is read; any mismatch logs and
			// returns without opening the frame.
			if (reply != 87) {
				UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY ID not match.");
				return;
			}

			// compareTo returning nonzero means the strings differ, so a case difference such as
			// "Ab" versus "ab" also fails.
			if (gameID.compareTo(LoginMgr.Instance().GetGameID()) != 0) {
				UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY GameID not match.ID1 = "
						+ gameID + ", ID2 = " + LoginMgr.Instance().GetGameID());
				return;
			}

			if (playerid.compareTo(LoginMgr.Instance().GetPlayerID()) != 0) {
				UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY PlayerID not match. reply playerID = "
						+ playerid + ", current playerID : " + LoginMgr.Instance().GetPlayerID());
				return;
			}

			// open the in-game web billing frame
			ViewMgr.Instance().SwitchFrame(4, false, true,
					new Object[] { url, _redirectno, _setid, _characterID });
		} catch (JSONException j) {
			// A malformed reply is only logged, and the billing frame is not opened.
			UjLog.LogErr(getClass().getSimpleName(), j);
		}
	}
}
