/*
 * Keeps the player's login identity (account, player and device IDs, password, UID, mail account)
 * and sends login, bind and account commands over NetMgr. Each ID is written to Prefs, and a copy
 * is kept in SystemSetting after passing through QuHash.Encrypt with a fixed key; the getters read
 * Prefs first and fall back to that copy when CheckUseSysAccount allows it. For SNS login and
 * bind, LoginBySNS or BindBySNS records a request mode and starts the platform login.
 * RequestDispatcherSns is then expected to receive the token, send the matching request, and reset
 * the mode. The session, pass key and access token live only in the singleton's fields.
 */
package com.pribevan.mars.core;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.facebook.FacebookPrefs;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.gameagent.GameNetworkAgent;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.PlatformMgr;

import java.util.UUID;

import org.json.JSONArray;

/**
 * Used as a process-wide singleton through Instance(). Several methods route back through
 * Instance() rather than this, so they act on that shared object.
 */
public class LoginMgr {
	/**
	 * Created on the first Instance() call and never replaced afterwards.
	 */
	private static LoginMgr _loginMgr = null;
	/**
	 * Both clear methods reset this to an empty string.
	 */
	public static String Nickname = "";
	public static boolean ShowSuccessFrame = false;
	public static boolean DoScreenshot = false;

	/**
	 * Stored in _actionAfterLogin and only read or written through the get/set pair. It starts as
	 * ACTION_NONE.
	 */
	public enum ActionAfterLogin{
		ACTION_NONE,
		ACTION_BINDFACEBOOK,
		ACTION_MODIFY_MOBILEMAIL_PASSWORD,
		ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD,
		ACTION_MODIFY_QUICKACCOUNT_PASSWORD,
	}
	/**
	 * -1 means no pending request, 0 a pending login and 1 a pending bind. RequestDispatcherSns
	 * acts on it once and then sets it back to -1.
	 */
	private int _sns_request_mode = -1;
	/**
	 * Holds the option (0 to 2) from the last BindBySNS call and is forwarded as the option of
	 * RequestBindPlatform. Any other option value leaves the previous value here.
	 */
	private int _sns_bind_mode = -1;
	/**
	 * Written only by SetAccountID. AccountID() returns this field, while GetAccountID() reads
	 * Prefs and the system copy, so the two can differ.
	 */
	private String _accountID = "";
	private String _playerID = "";
	private String _deviceID = "";
	/**
	 * Plain value kept by SetOnClickPassword; Prefs holds it encrypted under the player ID.
	 */
	private String _password = "";
	private String _gameid = "";
	private String _accessToken = null;
	private String _session = null;
	private String _passKey = null;
	/**
	 * Receives the return value of TransmitCmd from the login and bind requests; the other
	 * requests do not update it.
	 */
	private int _handleID = 0;
	/**
	 * When true, the next GetDeviceID returns a fresh UUID without storing it and clears this
	 * flag.
	 */
	private boolean _needNewID = false;
	/**
	 * Filled by LoginByPlayerIDWithPassword and used up by SetOnClickPassword when no password
	 * arrives with the login result.
	 */
	public String InputPassword = null;
	private ActionAfterLogin _actionAfterLogin = ActionAfterLogin.ACTION_NONE;
	private boolean _isUJLoginUI = false;
	/**
	 * Only caches the last value IsNewAccount read from Prefs.
	 */
	private String _isNewAccount = "0";
	
	/**
	 * Both clear methods reset this and GetIsBindPlatform to null.
	 */
	public String GetIsBindResult = null;
	public String GetIsBindPlatform = null;

	/**
	 * Writes "0" to the isNewAccount pref on every construction, which happens once per process
	 * because of Instance().
	 */
	public LoginMgr() {
		_gameid = UjTools.GetStringResource("gameid");
		SetIsNewAccount("0");
	}

	public static LoginMgr Instance() {
		if (_loginMgr == null)
			_loginMgr = new LoginMgr();
		return _loginMgr;
	}

	public ActionAfterLogin GetActionAfterLogin() {
		return _actionAfterLogin;
	}

	public void SetActionAfterLogin(ActionAfterLogin action) {
		_actionAfterLogin = action;
	}

	public String AccountID() {
		return _accountID;
	}

	public String PlayerID() {
		return _playerID;
	}

	public String DeviceID() {
		return _deviceID;
	}

	public String GetGameID() {
		return _gameid;
	}
	
	public String GetServiceURL() {
		return NetworkDefine.URL_MARS_SERVICE;
	}

	/**
	 * Only the exact value "1" counts as new; a missing key reads as "" and gives false.
	 */
	public boolean IsNewAccount() {
		_isNewAccount = Prefs.Instance().GetValue("isNewAccount", "");
		return _isNewAccount.equals("1");
	}

	public void SetIsNewAccount(String value) {
		Prefs.Instance().SetValue("isNewAccount", value);
	}

	/**
	 * True when Prefs has both an account ID and a player ID. If either is empty, it falls back to
	 * the system copy through CheckUseSysAccount, so an account-only Prefs entry still needs a
	 * complete backup.
	 */
	public boolean HasInfoForLogin() {
		if (!Prefs.Instance().GetValue("Mars_AccountId", "").equals("")
				&& !Prefs.Instance().GetValue("Mars_PlayerId", "").equals(""))
			return true;
		else if (CheckUseSysAccount())
			return true;

		return false;
	}

	public void SetIsUJLoginUI(boolean b) {
		_isUJLoginUI = b;
	}
	
	public boolean IsLoginUI() {
		return _isUJLoginUI;
	}
	
	public void SetUJUID(String value)
	{
		Prefs.Instance().SetValue("PribevanUID", value);
	}
	
	/**
	 * Reads the Prefs UID first. Only when that is empty and the system copy may be used does it
	 * return the decrypted system UID, if that is non-empty.
	 */
	public String GetUJUID()
	{
		String ujuid = Prefs.Instance().GetValue("PribevanUID", "");
		
		if(ujuid.equals("") && CheckUseSysAccount())
		{
			if(!GetSysUJUID().equals(""))
			{
				ujuid = GetSysUJUID();
			}
		}
		return ujuid;
	}
	
	/**
	 * Turns "-1" in Prefs and the literal "null" in SystemSetting into empty strings, so the
	 * emptiness checks used throughout treat those leftovers as missing values.
	 */
	public void DefaultDataConverter()
	{
		if (Prefs.Instance().GetValue("Mars_AccountId", "").equals("-1"))
			Prefs.Instance().SetValue("Mars_AccountId", "");

		if (Prefs.Instance().GetValue("Mars_DeviceId", "").equals("-1"))
			Prefs.Instance().SetValue("Mars_DeviceId", "");

		if (Prefs.Instance().GetValue("Mars_PlayerId", "").equals("-1"))
			Prefs.Instance().SetValue("Mars_PlayerId", "");

		if (Prefs.Instance().GetValue("PribevanUID", "").equals("-1"))
			Prefs.Instance().SetValue("PribevanUID", "");

		if (SystemSetting.Instance().GetValue("SYS_ACC").equals("null"))
			SystemSetting.Instance().SetValue("SYS_ACC", "");

		if (SystemSetting.Instance().GetValue("SYS_DID").equals("null"))
			SystemSetting.Instance().SetValue("SYS_DID", "");

		if (SystemSetting.Instance().GetValue("SYS_PID").equals("null"))
			SystemSetting.Instance().SetValue("SYS_PID", "");

		if (SystemSetting.Instance().GetValue("SYS_PribevanUID").equals("null"))
			SystemSetting.Instance().SetValue("SYS_PribevanUID", "");

	}
	
	/**
	 * Blanks the listed Prefs keys only. SystemSetting copies and the in-memory session fields are
	 * left as they are.
	 */
	public void ClearOldMarsInfo()
	{
		Prefs.Instance().SetValue("Mars_AccountId", "");
		Prefs.Instance().SetValue("Mars_PlayerId", "");
		Prefs.Instance().SetValue("Mars_DeviceId", "");
		
		Prefs.Instance().SetValue("MobileMail_Account", "");
		Prefs.Instance().SetValue("Mars_Password", "");
		Prefs.Instance().SetValue("IsBind", "");
		Prefs.Instance().SetValue("isNewAccount", "");
		Prefs.Instance().SetValue("Flags", "");
		Prefs.Instance().SetValue("Logined_Mars_Url", "");
		Prefs.Instance().SetValue("Facebook_UID", "");
		Prefs.Instance().SetValue("PribevanUID", "");
		Prefs.Instance().SetValue("LocalNotificationHistory", "");
	}

	/**
	 * A full logout: Mars prefs, Facebook login and prefs, nickname, bind results, session, pass
	 * key, access token and the encrypted system copies are all cleared.
	 */
	public void ClearMarsInfoForLogin() {
		ClearOldMarsInfo();
		Prefs.Instance().ClearMarsPrefs();

		FacebookPlatform.LogOut();
		FacebookPrefs.Instance().ClearFacebookPrefs();

		Nickname = "";

		GetIsBindResult = null;
		GetIsBindPlatform = null;

		UjTools.SafeToast(UjTools.GetStringResource("ClearLoginInfo"));
		
		_session = null;
		_passKey = null;
		_accessToken = null;

		// The system copies must go too, otherwise GetAccountID, GetPlayerID and GetDeviceID would
		// fall back to them and bring the old identity back.
		SystemSetting.Instance().SetValue("SYS_ACC", "");
		SystemSetting.Instance().SetValue("SYS_DID", "");
		SystemSetting.Instance().SetValue("SYS_PID", "");
		SystemSetting.Instance().SetValue("SYS_PribevanUID", "");
		SystemSetting.Instance().SetValue("SYS_MailAcount", "");
	}
	
	/**
	 * Same steps as ClearMarsInfoForLogin, but it calls ClearPrefs on Prefs and FacebookPrefs in
	 * place of ClearOldMarsInfo, ClearMarsPrefs and ClearFacebookPrefs.
	 */
	public void ClearInfoForLogin() {
		Prefs.Instance().ClearPrefs();

		FacebookPlatform.LogOut();
		FacebookPrefs.Instance().ClearPrefs();

		Nickname = "";

		GetIsBindResult = null;
		GetIsBindPlatform = null;

		UjTools.SafeToast(UjTools.GetStringResource("ClearLoginInfo"));
		
		_session = null;
		_passKey = null;
		_accessToken = null;

		SystemSetting.Instance().SetValue("SYS_ACC", "");
		SystemSetting.Instance().SetValue("SYS_DID", "");
		SystemSetting.Instance().SetValue("SYS_PID", "");
		SystemSetting.Instance().SetValue("SYS_PribevanUID", "");
		SystemSetting.Instance().SetValue("SYS_MailAcount", "");
	}

	/**
	 * Does nothing unless HasInfoForLogin is true. It sends device, account and player IDs in that
	 * order to the Mars agent, then backs them up to SystemSetting.
	 */
	public void LoginByHashAccountId() {
		if (!HasInfoForLogin()) {
			return;
		}
		UjLog.LogInfo("LoginByHashAccountId");
		// GetDeviceID runs first and may create and store a new UUID if none exists yet.
		String[] srcData = { GetDeviceID(), GetAccountID(), GetPlayerID() };
		_handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_BY_HASHED_ACCOUNT_ID, srcData);

		// The backup is written only when the system account or player ID is empty, so an existing
		// complete backup is never overwritten here.
		if (!HasSysSettingsLoginInfo()) {
			SetSysDeviceID(GetDeviceID());
			SetSysAccount(GetAccountID());
			SetSysPlayerID(GetPlayerID());
			if (!GetUJUID().equals(""))
				SetSysPribevanUID(GetUJUID());
		}
	}

	/**
	 * With stored login info this becomes a hashed-ID login. Otherwise it asks the Mars agent for
	 * a new hashed account ID, sending the device ID and "0". Any exception is logged and not
	 * rethrown.
	 */
	public void LoginByOneClick() {
		try {
			if (HasInfoForLogin()) {
				LoginByHashAccountId();
			} else {
				UjLog.LogInfo("LoginByOnClick");
				String[] srcData = { GetDeviceID(), "0" };
				_handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_HASHED_ACCOUNT_ID, srcData);
			}
		} catch (Exception emsg) {
			UjLog.LogErr(getClass().getSimpleName(), emsg);
		}
	}
	
	/**
	 * Same as LoginByOneClick except that it uses the V2 request protocol.
	 */
	public void LoginByOneClickV2() {
		try {
			if (HasInfoForLogin()) {
				LoginByHashAccountId();
			} else {
				UjLog.LogInfo("LoginByOnClickV2");
				String[] srcData = { GetDeviceID(), "0" };
				_handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_V2, srcData);
			}
		} catch (Exception emsg) {
			UjLog.LogErr(getClass().getSimpleName(), emsg);
		}
	}

	public int GetRequestMode() {
		return _sns_request_mode;
	}

	public void SetRequestMode(int mode) {
		_sns_request_mode = mode;
	}

	public int GetBindMode() {
		return _sns_bind_mode;
	}

	public void SetBindMode(int mode) {
		_sns_bind_mode = mode;
	}

	/**
	 * Forwards with null extra arguments to the singleton's three-argument overload.
	 */
	public boolean LoginBySNS(int platformID, boolean updateTokenLogin) {
		return Instance().LoginBySNS(platformID, updateTokenLogin, null);
	}

	/**
	 * Sets request mode 0 so that the token later passed to RequestDispatcherSns triggers a
	 * hashed-account request. When stored info exists and updateTokenLogin is false, the platform
	 * is skipped and mode 0 stays pending. Always returns true.
	 */
	public boolean LoginBySNS(int platformID, boolean updateTokenLogin, Object vars[]) {
		UjLog.LogInfo("LoginBySns " + platformID + " ," + updateTokenLogin);
		_sns_request_mode = 0; // 0 -> LoginBySNS, 1 -> BindBySNS
		
		if ( HasInfoForLogin() && !updateTokenLogin ){
			LoginByHashAccountId();
		}
		else {
			// The platform's Login result is ignored here, unlike in the three-argument BindBySNS.
			PlatformMgr.Instance().Get(platformID).Login(vars);
		}
		return true;
	}

	/**
	 * Mode 0 sends a V2 hashed-account-by-SNS request and mode 1 a bind request using the stored
	 * bind mode; any other mode sends nothing. The mode is reset to -1 in every case, so a
	 * repeated token does nothing until a new LoginBySNS or BindBySNS call.
	 */
	public void RequestDispatcherSns(int platformID, String token) {
		if (GetRequestMode() == 0) {
			UjLog.LogInfo("[Sns] Request Login");
			LoginMgr.Instance().RequestHashedAccountIdBySnsV2(platformID, token);
		} else if (GetRequestMode() == 1) {
			UjLog.LogInfo("[Sns] Request Bind");
			LoginMgr.Instance().RequestBindPlatform(platformID, GetBindMode(), token);
		}

		_sns_request_mode = -1;
	}

	public void RequestBindPlatform(int platformID, int option, String token) {
		// Payload order: device ID, platform ID, option, token.
		String[] srcData = { GetDeviceID(), Integer.toString(platformID), Integer.toString(option), token };
		_handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_BIND_PLATFORM, srcData);
	}

	/**
	 * Records the mode and then delegates to the three-argument overload with null, which performs
	 * the same assignments again.
	 */
	public boolean BindBySNS(int platformID, int option) {
		UjLog.LogInfo("BindBySns " + platformID + " ," + option);
		_sns_request_mode = 1; // 0 -> LoginBySNS, 1 -> BindBySNS
		switch (option) {
		// Options 0, 1 and 2 are copied as they are. Any other option only logs, so a later bind
		// request carries the previous bind mode (-1 if none was ever set).
		case 0:
			_sns_bind_mode = 0;
			break;
		case 1:
			_sns_bind_mode = 1;
			break;
		case 2:
			_sns_bind_mode = 2;
			break;
		default:
			UjLog.LogInfo("Bind Never be here!");
			break;
		}
		return BindBySNS(platformID, option, null);
	}

	/**
	 * Returns the platform's own Login result, so a bind can report failure.
	 */
	public boolean BindBySNS(int platformID, int option, String[] vars) {
		UjLog.LogInfo("BindBySns " + platformID + " ," + option);
		_sns_request_mode = 1; // 0 -> LoginBySNS, 1 -> BindBySNS
		switch (option) {
		case 0:
			_sns_bind_mode = 0;
			break;
		case 1:
			_sns_bind_mode = 1;
			break;
		case 2:
			_sns_bind_mode = 2;
			break;
		default:
			UjLog.LogInfo("Bind Never be here!");
			break;
		}
		return PlatformMgr.Instance().Get(platformID).Login(vars);
	}

	/**
	 * Same payload as the V2 form, but a different protocol. LoginByUsername uses this one, while
	 * RequestDispatcherSns uses V2.
	 */
	public void RequestHashedAccountIdBySns(int platformid, String token) {
		UjLog.LogInfo("RequestHashedAccountIdBySns");
		String[] srcData = { GetDeviceID(), Integer.toString(platformid), token };
		_handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_BY_SNS, srcData);
	}

	public void RequestHashedAccountIdBySnsV2(int platformid, String token) {
		UjLog.LogInfo("RequestHashedAccountIdBySnsV2");
		String[] srcData = { GetDeviceID(), Integer.toString(platformid), token };
		_handleID = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_BY_SNS_V2, srcData);
	}

	/**
	 * The handle from this request is not kept in _handleID.
	 */
	public void RequestHashedAccountIdByPlayerId(String playerID) {
		String[] srcData = { playerID };
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_HASHED_ACCOUNT_ID_BY_PLAYER_ID, srcData);
	}

	/**
	 * Sends platform ID 0 with the stored player ID in the token slot.
	 */
	public void LoginByUsername() {
		Instance().RequestHashedAccountIdBySns(0, GetPlayerID());
	}

	/**
	 * Checks the player ID format before the password, so only the first failure is shown as a
	 * toast. On success the password is kept in InputPassword, and LoginBySNS is called with
	 * platform 13 and updateTokenLogin true, so stored login info never short-circuits it.
	 */
	public void LoginByPlayerIDWithPassword(String playerID, String pass) {
		if (!UjTools.CheckPlayerIdFormat(playerID)) {
			UjTools.SafeToast(UjTools.GetStringResource("MailAPI_WrongAccountFormat"));
		} else if (!UjTools.CheckPasswordFormat(pass)) {
			UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
		} else {
			InputPassword = pass;
			Instance().LoginBySNS(13, true, new String[] { playerID, pass} );
		}
	}

	/**
	 * Prefs value first. If that is empty, it uses the decrypted system copy when that copy is
	 * non-empty.
	 */
	public String GetMobileMailAccount() {
		String mailAccount_prefs = Prefs.Instance().GetValue("MobileMail_Account", "");

		if (mailAccount_prefs.equals("")) {
			if (!GetSysMobileMailAccount().equals("")) {
				mailAccount_prefs = GetSysMobileMailAccount();
			}
		}
		return mailAccount_prefs;
	}

	public void SetMobileMailAccount(String Acc) {
		Prefs.Instance().SetValue("MobileMail_Account", Acc);
	}
	
	/**
	 * An empty stored value means absent and is returned without decryption.
	 */
	public String GetSysMobileMailAccount()
	{
		String returnV = SystemSetting.Instance().GetValue("SYS_MailAcount");
	    
	    if(!returnV.equals(""))
    	{
    		returnV = QuHash.Decrypt(returnV, "MARS");
    	}
	    return returnV;
	}
	
	public void SetSysMobileMailAccount(String Acc)
	{
		String temp = QuHash.Encrypt(Acc, "MARS");
		SystemSetting.Instance().SetValue("SYS_MailAcount", temp);
	}
	
	/**
	 * Three cases. Both values blank: store "" unencrypted. Server value blank but InputPassword
	 * set: use InputPassword and clear it, so it is applied once; for example InputPassword
	 * "abc123" and password "  " give _password "abc123". Otherwise the given password wins.
	 */
	public void SetOnClickPassword(String password) {
		if (InputPassword == null && (password == null || password.trim().length() == 0)) {
			_password = "";
			Prefs.Instance().SetValue("Mars_Password", _password);
		} else if (InputPassword != null && (password == null || password.trim().length() == 0)) {
			_password = InputPassword;
			InputPassword = null;

			// The key is the current player ID, so GetOneClickPassword can decrypt only while the
			// stored player ID is unchanged.
			Prefs.Instance().SetValue("Mars_Password", QuHash.Encrypt(_password, GetPlayerID()));
		} else {
			_password = password;
			Prefs.Instance().SetValue("Mars_Password", QuHash.Encrypt(_password, GetPlayerID()));
		}
	}

	public void SetAccountID(String AID) {
		_accountID = AID;
		Prefs.Instance().SetValue("Mars_AccountId", AID);
	}

	public void SetPlayerID(String PID) {
		_playerID = PID;
		Prefs.Instance().SetValue("Mars_PlayerId", PID);
	}

	/**
	 * Prefs value first, then the decrypted system account when CheckUseSysAccount is true. The
	 * result can be empty.
	 */
	public String GetAccountID() {
		String aid = Prefs.Instance().GetValue("Mars_AccountId", "");
		if(aid.equals("") && CheckUseSysAccount())
			aid = GetSysAccount();
		return aid;
	}

	public String GetPlayerID() {
		String pid = Prefs.Instance().GetValue("Mars_PlayerId", "");
		if(pid.equals("") && CheckUseSysAccount())
			pid = GetSysPlayerID();
		return pid;
	}

	public void SetDeviceID(String DID) {
		_deviceID = DID;
		Prefs.Instance().SetValue("Mars_DeviceId", DID);
	}

	/**
	 * Entered when Prefs has no device ID or a fresh ID was requested. The system copy is returned
	 * only when Prefs is empty, and it is not written back, so each call decrypts it again.
	 */
	public String GetDeviceID() {
		if (Prefs.Instance().GetValue("Mars_DeviceId", "").equals("")
				|| _needNewID) {
				if(Prefs.Instance().GetValue("Mars_DeviceId", "").equals("") && CheckUseSysAccount()) {
					if(!GetSySDeviceID().equals(""))
					{
						return GetSySDeviceID();
					}
				}

					// Reached when the system copy is missing or unusable, or when _needNewID is
					// set even though Prefs already holds an ID.
					UUID uuid = UUID.randomUUID();
					UjLog.LogInfo("Create DeviceID : " + uuid.toString());

					// A requested fresh ID is handed out once without being stored
					if (_needNewID) {
						_needNewID = false;
						return uuid.toString();
					}
					// A new permanent ID is stored in Prefs and mirrored to SystemSetting, so
					// later calls take the plain read below.
					Prefs.Instance().SetValue("Mars_DeviceId", uuid.toString());
					SetSysDeviceID(uuid.toString());
		}
		_deviceID = Prefs.Instance().GetValue("Mars_DeviceId", "");

		UjLog.LogInfo("DeviceID : " + _deviceID);
		return _deviceID;
	}

	/**
	 * Returns "" without a player ID. A stored "" is returned as is, matching the unencrypted
	 * blank written by SetOnClickPassword; anything else is decrypted with the player ID.
	 */
	public String GetOneClickPassword() {
		if (GetPlayerID() != null && !GetPlayerID().equals("")) {
			return (Prefs.Instance().GetValue("Mars_Password", "").equals("")) ? Prefs.Instance().GetValue(
					"Mars_Password", "")
					: QuHash.Decrypt(Prefs.Instance().GetValue("Mars_Password", ""), GetPlayerID());
		}
		return "";
	}

	public String GetLoginSession() {
		return _session;
	}

	public void SetLoginSession(String session) {
		_session = session;
	}

	/**
	 * Wraps the current pass key as the single element of a new JSONArray.
	 */
	public JSONArray GetPassKey_JsonArray() {
		JSONArray Json_pass = new JSONArray();
		Json_pass.put(GetPassKey());
		return Json_pass;
	}

	public String GetPassKey() {
		return _passKey;
	}

	public void SetPassKey(String key) {
		_passKey = key;
	}

	public String GetAccessToken() {
		return _accessToken;
	}

	public void SetAccessToken(String token) {
		this._accessToken = token;
	}

	/**
	 * The token is read into params before being replaced, so the request carries the old value.
	 * Afterwards GetAccessToken returns "" rather than the null left by ClearAccessToken.
	 */
	public static void SendSessionToGameServer() {
		String[] params = { Instance().GetAccessToken() };
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.GameAgent, GameNetworkAgent.PROTOCOL_LOGIN_SESSION, params);
		Instance().SetAccessToken("");
	}

	public void ClearAccessToken() {
		_accessToken = null;
	}

	public void LoginByMobileMailAccount(String Acc, String Pass) {
		// Platform 19 with updateTokenLogin true, so stored login info does not cause a hashed-ID
		// login instead.
		LoginBySNS(19, true, new Object[] { Acc, Pass } );
	}

	// Create Account
	public void CreateMobileMailAccount(String Acc, String Pass) {
		// Payload order: device ID, account, password.
		String[] data = { Instance().GetDeviceID(), Acc, Pass };
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_MOBILE_MAIL_ACCOUNT, data);
	}

	public void ModifyMobileMailAccountPassword(String Acc, String Pass, String Newpass) {
		String[] data = { Instance().GetDeviceID(), Acc, Pass, Newpass };
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_MODIFY_MOBILE_MAIL_ACCOUNT_PASSWORD, data);
	}

	public void ForgotMobileMailAccountPassword(String Acc) {
		String[] data = { Instance().GetDeviceID(), Acc };
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_FORGOT_MOBILE_MAIL_ACCOUNT, data);
	}

	/**
	 * Sent only when both a session and a pass key are set; otherwise the user gets a please-login
	 * toast. The payload carries no device ID.
	 */
	public void ModifyMarsPassword(String oldPass, String newPass, String confirmNewpass) {
		if (GetLoginSession() != null && GetPassKey() != null) {
			String[] data = { oldPass, newPass, confirmNewpass };
			NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_MODIFY_PLAYER_ID_PASSWORD, data);
		} else {
			UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
		}
	}

	public void LoginByFacebook() {
		Instance().LoginByFacebook(false);
	}

	/**
	 * This chain defaults updateToken to false and the permission list to public_profile, and ends
	 * in LoginBySNS with platform 1.
	 */
	public void LoginByFacebook(boolean updateToken) {
		Instance().LoginByFacebook(new String[] { "public_profile" }, updateToken);
	}

	public void LoginByFacebook(String[] permission) {
		Instance().LoginByFacebook(permission, false);
	}

	public void LoginByFacebook(String[] permission, boolean updateToken) {
		Instance().LoginBySNS(1, updateToken, permission);
	}

	public void LoginByPribevanFacebook() {
		Instance().LoginByPribevanFacebook(false);
	}

	/**
	 * Same defaults as the Facebook chain, but it ends in LoginBySNS with platform 16.
	 */
	public void LoginByPribevanFacebook(boolean updateToken) {
		Instance().LoginByPribevanFacebook(new String[] { "public_profile" }, updateToken);
	}

	public void LoginByPribevanFacebook(String[] permission) {
		Instance().LoginByPribevanFacebook(permission, false);
	}

	public void LoginByPribevanFacebook(String[] permission, boolean updateToken) {
		Instance().LoginBySNS(16, updateToken, permission);
	}

	/**
	 * Ends in BindBySNS with platform 1 and option 0. The boolean-only overload supplies
	 * public_profile and user_friends as default permissions.
	 */
	public void BindByFacebook() {
		Instance().BindByFacebook(false);
	}

	public void BindByFacebook(boolean replace) {
		Instance().BindByFacebook(new String[] { "public_profile", "user_friends" }, replace);
	}

	public void BindByFacebook(String[] permission, boolean replace) {
		Instance().BindBySNS(1, 0, permission);
	}

	public void BindByPribevanFacebook() {
		Instance().BindByPribevanFacebook(false);
	}

	public void BindByPribevanFacebook(boolean replace) {
		Instance().BindByPribevanFacebook(new String[] { "public_profile" }, replace);
	}

	/**
	 * Ends in BindBySNS with platform 16 and option 0.
	 */
	public void BindByPribevanFacebook(String[] permission, boolean replace) {
		Instance().BindBySNS(16, 0, permission);
	}

	public void SetFacebookUID(String uid) {
		Prefs.Instance().SetValue("Facebook_UID", uid);
	}

	public String GetFacebookUID() {
		return Prefs.Instance().GetValue("Facebook_UID", "");
	}

	/**
	 * Sends only the name to the Mars agent.
	 */
	public void SetNickname(String playerId, String name) {
		String[] data = { name };
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_SET_NICKNAME, data);
	}

	/**
	 * This and GetIsBind go to the game agent, not the Mars agent. Their results are not stored
	 * here.
	 */
	public void GetNickname(String playerId) {
		String[] data = { playerId };
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.GameAgent, GameNetworkAgent.PROTOCOL_NICKNAME_GET, data);
	}
	
	public void GetIsBind(String playerId) {
		String[] data = { playerId };
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.GameAgent, GameNetworkAgent.PROTOCOL_GET_ISBIND, data);
	}

	/**
	 * The static URL is updated before the agent is re-registered, so GetServiceURL reports the
	 * same address the Mars agent now uses.
	 */
	public void SetServiceURL(String url) {
		NetworkDefine.URL_MARS_SERVICE = url;
		NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.MarsAgent, NetworkDefine.URL_MARS_SERVICE);
	}
	
	public void SetDSSDownloadURL(String url) {
		NetworkDefine.URL_VOICE_DOWNLOAD_API = url;
		NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.VoiceDownloadAgent, NetworkDefine.URL_VOICE_DOWNLOAD_API);
	}

	public void SetDSSUploadURL(String url) {
		NetworkDefine.URL_VOICE_UPLOAD_API = url;
		NetMgr.Instance().RegisterAgent(NetworkDefine.AgentID.VoiceUploadAgent, NetworkDefine.URL_VOICE_UPLOAD_API);
	}
	
	/**
	 * Returns MarsDefine.SwitchController when no flags have been stored.
	 */
	public int GetSwitchFlags() {
		return Prefs.Instance().GetValue("Flags", MarsDefine.SwitchController);
	}

	public void SetSwitchFlags(int currentFlag) {
		Prefs.Instance().SetValue("Flags", currentFlag);
	}

	public void RequestSetNickname() {
		RequestSetNickname(true);
	}
	
	/**
	 * request true clears the FLAG_SET_NICKNAME bit and false sets it. The XOR runs only after the
	 * state check, so it never flips the bit the wrong way. For example, with the flag at 2 and
	 * flags 6, request true stores 4.
	 */
	public void RequestSetNickname(boolean request) {
		int _currentSwitch = GetSwitchFlags();

		if (request == true) {
			if ((MarsDefine.FLAG_SET_NICKNAME & _currentSwitch) == MarsDefine.FLAG_SET_NICKNAME) {
				_currentSwitch ^= MarsDefine.FLAG_SET_NICKNAME; 
				SetSwitchFlags(_currentSwitch);
			}
		} else {
			if ((MarsDefine.FLAG_SET_NICKNAME & _currentSwitch) != MarsDefine.FLAG_SET_NICKNAME) {
				_currentSwitch ^= MarsDefine.FLAG_SET_NICKNAME;
				SetSwitchFlags(_currentSwitch);
			}
		}
	}

	/**
	 * Sends the nickname only while the bit is clear; this method never changes the bit itself.
	 */
	public void CheckRequestSetNickname(String playerId, String nickname) {

		int _currentSwitch = GetSwitchFlags();

		if ((MarsDefine.FLAG_SET_NICKNAME & _currentSwitch) != MarsDefine.FLAG_SET_NICKNAME) {

			UjLog.LogInfo("Nickname Need To Send");
			SetNickname(playerId, nickname);
		}
	}

	public void SetLoginedMarsUrl(String url) {
		Prefs.Instance().SetValue("Logined_Mars_Url", url);
	}
	
	/**
	 * Exact string match with the stored URL. A null url throws NullPointerException.
	 */
	public boolean CheckMatchLoginedMarsUrl(String url) {
		return url.equals( Prefs.Instance().GetValue("Logined_Mars_Url", "") );
    }
	
	/**
	 * This setter and the three below encrypt with the same fixed key, which the matching Sys
	 * getters use to decrypt.
	 */
	public void SetSysAccount(String acc)
	{
		String temp = QuHash.Encrypt(acc, "MARS");
		SystemSetting.Instance().SetValue("SYS_ACC", temp);
	}
	
	public void SetSysPlayerID(String pid)
	{
		String temp = QuHash.Encrypt(pid, "MARS");
		SystemSetting.Instance().SetValue("SYS_PID", temp);
	}
	
	public void SetSysDeviceID(String did)
	{
		String temp = QuHash.Encrypt(did, "MARS");
		SystemSetting.Instance().SetValue("SYS_DID", temp);
	}
	
	public void SetSysPribevanUID(String token)
	{
		String temp = QuHash.Encrypt(token, "MARS");
		SystemSetting.Instance().SetValue("SYS_PribevanUID", temp);
	}
	
	public String GetSysAccount()
	{
	    String returnV = SystemSetting.Instance().GetValue("SYS_ACC");
	    
	    if(!returnV.equals(""))
    	{
    		returnV = QuHash.Decrypt(returnV, "MARS");
    	}
	    	
	    return returnV;
	}
	
	public String GetSysPlayerID()
	{
		String returnV = SystemSetting.Instance().GetValue("SYS_PID");
	    
	    if(!returnV.equals(""))
    	{
    		returnV = QuHash.Decrypt(returnV, "MARS");
    	}
	    return returnV;
	}
	
	public String GetSySDeviceID()
	{
		String returnV = SystemSetting.Instance().GetValue("SYS_DID");
	    
	    if(!returnV.equals(""))
    	{
    		returnV = QuHash.Decrypt(returnV, "MARS");
    	}
	    return returnV;
	}
	
	public String GetSysUJUID()
	{
		String returnV = SystemSetting.Instance().GetValue("SYS_PribevanUID");
	    
	    if(!returnV.equals(""))
    	{
    		returnV = QuHash.Decrypt(returnV, "MARS");
    	}
	    
	    return returnV;
	}
	
	/**
	 * True only when both the decrypted account and player ID are non-empty.
	 */
	public boolean HasSysSettingsLoginInfo()
	{
		if(GetSysAccount().equals("") || GetSysPlayerID().equals(""))
			return false;
		return true;
	}
	
	/**
	 * Requires MarsDefine.USE_SYSTEM_DATA, a complete backup, and a Prefs player ID that is empty
	 * or equal to the backup's. For example, Prefs "P2" with backup "P1" disables the fallback.
	 */
	public boolean CheckUseSysAccount()
	{
		if(MarsDefine.USE_SYSTEM_DATA && HasSysSettingsLoginInfo() && 
		(Prefs.Instance().GetValue("Mars_PlayerId", "").equals("") || Prefs.Instance().GetValue("Mars_PlayerId", "").equals(GetSysPlayerID())))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Uses GetUJUID, so a UID found only in the system copy also counts as bound.
	 */
	public boolean IsBindAnyPlatform()
	{
		if(!GetUJUID().equals(""))
			return true;
		
		return false;
	}
}
