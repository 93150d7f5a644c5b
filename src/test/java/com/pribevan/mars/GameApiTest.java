/*
 * Drives LoginMgr, MarsPlatform and DSSManager through AppDriver and checks the results against
 * StandInServer's records, log lines under the MARS tag, toasts and the Calls list of messages
 * sent to the game. Each test starts the app with AppDriver.Start and usually logs in with
 * AppDriver.Login. Replies arrive asynchronously, so results are polled with Await or AwaitCall
 * instead of being read at once. Assertions such as Calls.get(0) rely on the list holding no
 * messages from before the test's own calls. The URL and system-data tests change shared settings
 * and restore them in finally blocks so that later tests see the defaults.
 */
package com.pribevan.mars;

import static com.pribevan.mars.AppDriver.Await;
import static com.pribevan.mars.AppDriver.AwaitCall;
import static com.pribevan.mars.AppDriver.Calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.standin.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameApiTest
{
    /**
     * Scans every message captured under the MARS tag for a substring, so a line logged earlier in
     * the same test also counts as a match.
     */
    private static boolean Logged(String text)
    {
        return ShadowLog.getLogsForTag("MARS").stream().anyMatch(log -> log.msg.contains(text));
    }

    /**
     * Masks the switch flags down to the nickname bit; the result is nonzero exactly when that bit
     * is set, and it is not normalised to 1.
     */
    private static int NicknameFlag()
    {
        return LoginMgr.Instance().GetSwitchFlags() & MarsDefine.FLAG_SET_NICKNAME;
    }

    @Test
    public void NicknameIsSentOnceSetAgainOnRequestAndReadFromTheWebApi() throws Exception
    {
        AppDriver.Start();
        // The nickname is placed in the static field before login so that the login sends it; the
        // Await needs both the server's account record and the flag bit to change.
        LoginMgr.Nickname = "Rex";
        StandInServer.Account account = AppDriver.Login();
        Await("nickname sent", () -> account.nickname.equals("Rex") && NicknameFlag() != 0);

        // SetNickname changes the server record. The local field is then cleared before
        // GetNickname, so the final Await proves the value was read back from the server and was
        // not left over.
        LoginMgr.Instance().SetNickname(account.pid, "Max");
        Await("nickname set", () -> account.nickname.equals("Max"));
        LoginMgr.Nickname = "";
        LoginMgr.Instance().GetNickname(account.pid);
        Await("nickname read", () -> LoginMgr.Nickname.equals("Max"));
        assertEquals(AppDriver.Activity.getString(R.string.LoadingNicknameFinish), ShadowToast.getTextOfLatestToast());

        // Passing true clears the nickname bit (the flag test below shows 7 becoming 6), so the
        // next login sends the nickname again.
        LoginMgr.Instance().RequestSetNickname(true);
        LoginMgr.Nickname = "Ann";
        AppDriver.Login();
        Await("nickname sent again", () -> account.nickname.equals("Ann") && NicknameFlag() != 0);

        // Player id "1" has no account, and the failure toast is the fail text followed by ":" and
        // the id.
        LoginMgr.Instance().GetNickname("1");
        Await("unknown player", () -> ShadowToast.getTextOfLatestToast().endsWith(":1"));
        assertEquals(AppDriver.Activity.getString(R.string.LoadingNicknameFail) + ":1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void NicknameFlagBitIsSetOnceSentAndClearedOnRequest() throws Exception
    {
        AppDriver.Start();
        LoginMgr login = LoginMgr.Instance();
        // Starting from 6, two calls with false leave 7 (6 | 1), so false sets the nickname bit
        // and repeating the call changes nothing.
        login.SetSwitchFlags(6);
        login.RequestSetNickname(false);
        login.RequestSetNickname(false);
        assertEquals(7, login.GetSwitchFlags());
        // While the bit is set, the check must not log that the nickname needs sending.
        login.CheckRequestSetNickname("1", "Rex");
        assertFalse(Logged("Nickname Need To Send"));
        // Passing true clears the bit again, from 7 back to 6, and the same check now logs the
        // request.
        login.RequestSetNickname(true);
        login.RequestSetNickname(true);
        assertEquals(6, login.GetSwitchFlags());
        login.CheckRequestSetNickname("1", "Rex");
        assertTrue(Logged("Nickname Need To Send"));
    }

    @Test
    public void BindStatusComesFromTheServersRecordOfBinds() throws Exception
    {
        AppDriver.Start();
        StandInServer.Account account = AppDriver.Login();
        // With no binds recorded the result is "0" and the platform is empty; after a bind is
        // added under key "16" the result becomes "1" and the platform is that key.
        LoginMgr.Instance().GetIsBind(account.pid);
        Await("not bound", () -> "0".equals(LoginMgr.Instance().GetIsBindResult));
        assertEquals("", LoginMgr.Instance().GetIsBindPlatform);

        account.binds.put("16", "f1@fb");
        LoginMgr.Instance().GetIsBind(account.pid);
        Await("bound", () -> "1".equals(LoginMgr.Instance().GetIsBindResult));
        assertEquals("16", LoginMgr.Instance().GetIsBindPlatform);
    }

    @Test
    public void GameServerLogsInWithTheAccessTokenOnlyOnce() throws Exception
    {
        AppDriver.Start();
        StandInServer.Account account = AppDriver.Login();
        // The first session send logs in with os = 1 and uses up the access token, leaving it
        // empty, so a second send is expected to fail.
        LoginMgr.SendSessionToGameServer();
        Await("game login", () -> Logged("Login by Session Success, Player ID : " + account.pid + ", os = 1"));
        assertEquals("", LoginMgr.Instance().GetAccessToken());
        LoginMgr.SendSessionToGameServer();
        Await("token used", () -> Logged("Login by Session Fail"));
    }

    @Test
    public void ExtraProtocolRepliesReachTheGameAndErrorsTheErrorPath() throws Exception
    {
        AppDriver.Start();
        // Before login the call is answered through the error delegate with code 17 and produces
        // no reply.
        MarsPlatform.AdditionalMarsProtocol(5001, new String[]{"a"});
        AwaitCall("doMsgProcessDelegateError");
        assertEquals("doMsgProcessDelegateError [17]", Calls.get(0));

        AppDriver.Login();
        MarsPlatform.AdditionalMarsProtocol(5001, new String[]{"a", "b"});
        MarsPlatform.AdditionalGameProtocol(5002, new String[]{"c"});
        MarsPlatform.AdditionalApiProtocol(5003, new String[0]);
        // Each reply is a JSON object that echoes the protocol number as reply, with status "0"
        // and the string array as data; an empty array gives [].
        List<String> replies = List.of("doMsgProcessDelegateAdditionalProtocol [{\"reply\":5001,\"status\":\"0\",\"data\":[\"a\",\"b\"]}]",
                "doMsgProcessDelegateAdditionalProtocol [{\"reply\":5002,\"status\":\"0\",\"data\":[\"c\"]}]",
                "doMsgProcessDelegateAdditionalProtocol [{\"reply\":5003,\"status\":\"0\",\"data\":[]}]");
        // Four calls means the earlier error plus the three replies; containsAll is used because
        // the replies are not required to arrive in order.
        Await("three replies", () -> Calls.size() == 4);
        assertTrue(Calls.toString(), Calls.containsAll(replies));
    }

    @Test
    public void WebBillingTestSendsItsRequestAndLogsTheAnswer() throws Exception
    {
        AppDriver.Start();
        // Saving the record count first lets the test pick out the request this call sends, which
        // is the next record appended.
        int records = StandInServer.Instance().records.size();
        MarsPlatform.WebBillingTest_SendTradeData();
        Await("answer", () -> Logged("CheckData_Test_CheckAccountID ResData : {\"SVRCB\":{\"0\":{\"reply\":\"CheckEventData\",\"code\":\"0\"}}}"));
        assertTrue(StandInServer.Instance().records.get(records).contains("\"eventid\":\"FUN1609MJM\""));
    }

    @Test
    public void OnlyTheFirstErrorReportOfARunGoesToTheServer() throws Exception
    {
        // The flag is turned on before Start so that error reporting is active for the whole run.
        MarsDefine.Debug_SendErrToServer = true;
        AppDriver.Start();
        // A nanoTime suffix makes these messages unique, so server log entries left by other tests
        // cannot match them.
        String run = Long.toString(System.nanoTime());
        UjLog.LogErr("first " + run, true);
        UjLog.LogErr("second " + run, true);
        // Awaiting this call's error delegate gives the asynchronous work time to run before the
        // server log is read.
        MarsPlatform.AdditionalMarsProtocol(5001, new String[0]);
        AwaitCall("doMsgProcessDelegateError");
        List<String> logs = StandInServer.Instance().logs;
        // The server stores each message followed by a space; only the first report of the run is
        // expected there.
        assertTrue(logs.contains("first " + run + " "));
        assertFalse(logs.contains("second " + run + " "));
    }

    @Test
    public void SystemSettingsOutliveTheAppDataUnlessSystemDataIsOff() throws Exception
    {
        AppDriver.Start();
        // The setting is written before login and Prefs are cleared afterwards; after a restart
        // both the setting and the player id are still found, so ClearPrefs does not remove them.
        MarsPlatform.SetValue_SystemSetting("volume", "7");
        StandInServer.Account account = AppDriver.Login();
        Prefs.Instance().ClearPrefs();
        AppDriver.Start();
        assertEquals("7", MarsPlatform.GetValue_SystemSetting("volume"));
        assertEquals(account.pid, LoginMgr.Instance().GetPlayerID());
        try
        {
            // Turning system data off hides that player id and the login info; the finally turns
            // it back on so that later tests run with it enabled.
            MarsPlatform.UseSystemData(false);
            assertEquals("", LoginMgr.Instance().GetPlayerID());
            assertFalse(LoginMgr.Instance().HasInfoForLogin());
        } finally
        {
            MarsPlatform.UseSystemData(true);
        }
    }

    @Test
    public void ServerUrlsSetAtRunTimeRePointTheAgents() throws Exception
    {
        AppDriver.Start();
        // The defaults are saved from NetworkDefine so that the finally block can point all three
        // agents back at them.
        String[] urls = {NetworkDefine.URL_MARS_SERVICE, NetworkDefine.URL_VOICE_UPLOAD_API, NetworkDefine.URL_VOICE_DOWNLOAD_API};
        try
        {
            // Port 1 on the loopback address refuses connections, so each request fails quickly
            // with a network error.
            LoginMgr.Instance().SetServiceURL("http://127.0.0.1:1/service");
            LoginMgr.Instance().SetDSSUploadURL("http://127.0.0.1:1/dss/upload");
            LoginMgr.Instance().SetDSSDownloadURL("http://127.0.0.1:1/dss/get");
            File voice = new File(AppDriver.Activity.getExternalFilesDir("voice"), "v.m4a");
            // The upload needs an existing file; three bytes are enough.
            Files.write(voice.toPath(), new byte[]{1, 2, 3});
            LoginMgr.Instance().LoginByOneClickV2();
            DSSManager.Instance().UploadFile(voice.getParent(), voice.getName());
            DSSManager.Instance().DownloadFile("a/b/v.m4a");
            // Three calls means one refused request per call, and each of the three agent ids must
            // appear among them with codes 1 and -100.
            Await("three refused requests", () -> Calls.size() == 3);
            for (String agent : new String[]{"MarsAgent", "VoiceUploadAgent", "VoiceDownloadAgent"})
                assertTrue(Calls.toString(), Calls.stream().anyMatch(call -> call.startsWith("doMsgProcessDelegateNetError [1, -100,") && call.contains("agentID=" + agent)));
        } finally
        {
            LoginMgr.Instance().SetServiceURL(urls[0]);
            LoginMgr.Instance().SetDSSUploadURL(urls[1]);
            LoginMgr.Instance().SetDSSDownloadURL(urls[2]);
        }
    }
}
