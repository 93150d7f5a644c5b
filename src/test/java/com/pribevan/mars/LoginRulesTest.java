/*
 * Checks LoginMgr rules and reply handlers directly, without the UI. It covers when the
 * system-setting ids are used, how the passkey is refreshed from a reply, how ServiceReplyResolver
 * turns status and error replies into toasts and error delegate calls, and how failing
 * hashed-account-id replies are handled. Handlers are created with id 1002 and fed replies by
 * hand. The hashed-account-id test encrypts each reply with NetworkDefine.REPLY_KEY into resData
 * before calling OnNetReply.
 */
package com.pribevan.mars;

import static com.pribevan.mars.AppDriver.Calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.net.marsagent.handler.RequestSetNicknameHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdBySnsHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdBySnsV2Handler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdHandler;
import com.pribevan.mars.net.marsagent.handler.login.RequestHashedAccountIdV2Handler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest
{
    @Test
    public void SystemSettingIdsAreUsedOnlyWhenPrefsHoldNoOtherPlayer() throws Exception
    {
        AppDriver.Start();
        // With no other player in Prefs, the three system-setting ids are used for login.
        LoginMgr.Instance().SetSysAccount("a1");
        LoginMgr.Instance().SetSysPlayerID("7");
        LoginMgr.Instance().SetSysDeviceID("d1");
        assertTrue(LoginMgr.Instance().HasInfoForLogin());
        assertEquals("a1", LoginMgr.Instance().GetAccountID());
        assertEquals("7", LoginMgr.Instance().GetPlayerID());
        assertEquals("d1", LoginMgr.Instance().GetDeviceID());

        // Once Prefs hold a different player id, the system account is no longer used and the
        // account id reads as empty.
        Prefs.Instance().SetValue("Mars_PlayerId", "8");
        assertFalse(LoginMgr.Instance().CheckUseSysAccount());
        assertEquals("", LoginMgr.Instance().GetAccountID());
    }

    @Test
    public void PasskeyIsRefreshedFromTheFirstReply51EntryWithKeys() throws Exception
    {
        AppDriver.Start();
        LoginMgr.Instance().SetPassKey("k1");
        RequestSetNicknameHandler handler = new RequestSetNicknameHandler(1002);
        // A reply-51 entry without keys and a 102 entry leave the passkey unchanged.
        handler.DoUpdatePasskey("{\"SVRCB\":{\"0\":{\"reply\":51},\"1\":{\"reply\":102}}}");
        assertEquals("k1", LoginMgr.Instance().GetPassKey());
        // Of several reply-51 entries with keys, the first one wins, so the result is k2 and not
        // k3.
        handler.DoUpdatePasskey("{\"SVRCB\":{\"0\":{\"reply\":51},\"1\":{\"reply\":51,\"keys\":\"k2\"},\"2\":{\"reply\":51,\"keys\":\"k3\"}}}");
        assertEquals("k2", LoginMgr.Instance().GetPassKey());
    }

    @Test
    public void ServiceRepliesAreToastedAndSentAsErrors() throws Exception
    {
        AppDriver.Start();
        // Status 41004 with platform code 1 shows the invalid-account toast and is sent as [41004,
        // 1]; 71002 is sent on its own.
        ServiceReplyResolver.StatusResolve(new JSONObject("{\"status\":\"41004\",\"platformErrorCode\":\"1\"}"));
        AppDriver.Idle();
        assertEquals(AppDriver.Activity.getString(R.string.AccountInvalid), ShadowToast.getTextOfLatestToast());
        ServiceReplyResolver.StatusResolve(new JSONObject("{\"status\":\"71002\"}"));
        AppDriver.Idle();
        assertEquals(AppDriver.Activity.getString(R.string.PasswordNotMatch), ShadowToast.getTextOfLatestToast());
        // Status 41004 with platform code 9 and status 0 add no delegate call, as the final Calls
        // list shows.
        ServiceReplyResolver.StatusResolve(new JSONObject("{\"status\":\"41004\",\"platformErrorCode\":\"9\"}"));
        ServiceReplyResolver.StatusResolve(new JSONObject("{\"status\":\"0\"}"));
        // An error reply 56 carries its code under key "0"; it gives the session-timeout toast and
        // error 12.
        ServiceReplyResolver.ErrorResolve(new JSONObject("{\"reply\":56,\"0\":\"12\"}"));
        AppDriver.Idle();
        assertEquals(AppDriver.Activity.getString(R.string.SessionTimeOut), ShadowToast.getTextOfLatestToast());
        assertEquals("[doMsgProcessDelegateError [41004, 1], doMsgProcessDelegateError [71002], doMsgProcessDelegateError [12]]", Calls.toString());
    }

    @Test
    public void HashedAccountIdErrorRepliesKeepTheStoredAccountAndStartNoLogin() throws Exception
    {
        AppDriver.Start();
        AppDriver.Login();
        String pid = LoginMgr.Instance().GetPlayerID();
        // Both an error-56 reply and a 41004 status reply must be handled by each of the four
        // handlers without changing the player id or logging LoginByHashAccountId.
        String[] replies = {"{\"SVRCB\":{\"0\":{\"reply\":56,\"0\":\"21\"}}}",
                "{\"SVRCB\":{\"0\":{\"reply\":41,\"status\":\"41004\",\"platformErrorCode\":\"1\",\"platformId\":\"9\",\"0\":\"a9\",\"1\":\"9\",\"2\":\"0\"}}}"};
        for (NetTaskHandlerBase handler : new NetTaskHandlerBase[]{new RequestHashedAccountIdHandler(1002), new RequestHashedAccountIdV2Handler(1002),
                new RequestHashedAccountIdBySnsHandler(1002), new RequestHashedAccountIdBySnsV2Handler(1002)})
        {
            for (String reply : replies)
            {
                // Logs are cleared for each case, so a match can only come from this handler and
                // this reply.
                ShadowLog.clear();
                handler.resData = QuHash.Encrypt(reply, NetworkDefine.REPLY_KEY);
                handler.OnNetReply();
                assertEquals(pid, LoginMgr.Instance().GetPlayerID());
                assertFalse(handler.getClass().getSimpleName(), ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("LoginByHashAccountId")));
            }
        }
    }
}
