package com.pribevan.mars;

import static com.pribevan.mars.AppDriver.Await;
import static com.pribevan.mars.AppDriver.Calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelephoneVerifyTest
{
    private static final String NUMBER = "0912345678";

    // Runs the action and checks the first callback it brings
    private static void Expect(String callback, Runnable action) throws InterruptedException
    {
        // Clearing first makes Calls.get(0) belong to this action, not to an earlier step.
        Calls.clear();
        action.run();
        // Callbacks may arrive later, so it waits until one is recorded; the first argument only
        // labels the wait.
        Await(callback, () -> !Calls.isEmpty());
        assertEquals(callback, Calls.get(0));
    }

    @Test
    public void NumberIsBoundWithTheSmsCodeThenPassedAgainAndRefusedToAnotherAccount() throws Exception
    {
        AppDriver.Start();
        StandInServer.Account account = AppDriver.Login();
        TelephoneVerifyPlatform phone = TelephoneVerifyPlatform.Instance();
        Expect("doEventVerifyCodeReady", () -> phone.StartTelephoneBind(NUMBER));
        Expect("doEventBindFailed", () -> phone.DoTelephoneBind("wrong"));
        Expect("doEventBindSucceeded", () -> phone.DoTelephoneBind(account.verifyCode));
        assertTrue(account.telephoneBound);
        Expect("doEventHasBinded", () -> phone.StartTelephoneBind(NUMBER));

        TelephoneVerify.Instance().SetPassTime(0);
        Expect("doEventVerifyCodeReady", phone::RequestTelephoneVerifyPass);
        Expect("doEventRequestPassFailed", () -> phone.DoTelephoneVerifyPass("wrong"));
        Expect("doEventRequestPassSucceeded", () -> phone.DoTelephoneVerifyPass(account.verifyCode));

        LoginMgr.Instance().ClearMarsInfoForLogin();
        AppDriver.Login();
        // The bind status of the new account arrives later; binding before it reads false would
        // test the wrong state.
        Await("status of the new account", () -> !phone.IsBind());
        Expect("doEventTelephoneNumberRepeat", () -> phone.StartTelephoneBind(NUMBER));
    }

    @Test
    public void NumberFormatCodeExpiryAndLockAfterFiveFailures() throws Exception
    {
        AppDriver.Start();
        TelephoneVerifyPlatform phone = TelephoneVerifyPlatform.Instance();
        TelephoneVerify.Instance().SetBindStatus(true);
        // Nine digits, eleven digits and a number starting with 08 each raise no callback, even
        // with the bind status set to true.
        for (String number : new String[]{"091234567", "09123456789", "0812345678"})
            phone.StartTelephoneBind(number);
        assertTrue(Calls.isEmpty());
        Expect("doEventHasBinded", () -> phone.StartTelephoneBind(NUMBER));

        AppDriver.Login();
        Await("status", () -> !phone.IsBind());
        Expect("doEventVerifyCodeReady", () -> phone.StartTelephoneBind(NUMBER));
        TelephoneVerify.Instance().SetVerifyCodeExpiryTime(0);
        // With expiry set to 0 the code from the step before is already out of date; two timeouts
        // leave both counters at 1.
        Expect("doEventVerifyCodeTimeout", () -> phone.DoTelephoneBind("123456"));
        Expect("doEventVerifyCodeTimeout", () -> phone.DoTelephoneBind("123456"));
        assertEquals(1, phone.GetBindFailCount());
        assertEquals(1, phone.GetBindFailHistory());

        Expect("doEventVerifyCodeReady", () -> phone.StartTelephoneBind(NUMBER));
        for (int count = 0; count < TelephoneVerifyPlatform.MAX_FAIL_COUNT; count++)
            Expect("doEventBindFailed", () -> phone.DoTelephoneBind("wrong"));
        phone.GetTelephoneVerifyStatus();
        Await("status", () -> phone.GetBindFailCount() == TelephoneVerifyPlatform.MAX_FAIL_COUNT);
        Expect("doEventBindFailLock", () -> phone.StartTelephoneBind(NUMBER));
    }
}
