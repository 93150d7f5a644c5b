/*
 * Drives the mail account flows: create, verify, login, forgotten password, password change,
 * binding and the terms page. Each test starts the app through AppDriver. It acts through the
 * MobileMailPlatform calls or by typing into the shown frames. It then waits with AwaitFrame for a
 * frame number or with AwaitCall for a recorded callback prefix. StandInServer holds the server
 * side, so tests read accounts and mailed passwords from its mailAccounts map. Calls is shared
 * within a test and is cleared before checks that compare the whole list.
 */
package com.pribevan.mars;

import static com.pribevan.mars.AppDriver.Text;
import static com.pribevan.mars.AppDriver.Confirm;
import static com.pribevan.mars.AppDriver.OpenLoginPanel;
import static com.pribevan.mars.AppDriver.Await;
import static com.pribevan.mars.AppDriver.AwaitCall;
import static com.pribevan.mars.AppDriver.AwaitFrame;
import static com.pribevan.mars.AppDriver.Calls;
import static com.pribevan.mars.AppDriver.Click;
import static com.pribevan.mars.AppDriver.View;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.standin.StandInServer;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MailTest
{
    // Types the texts into the frame's fields in order, clicks the button and returns the toast
    private static String Submit(int frameID, String button, String[] ids, String... texts)
    {
        // ids and texts pair by index, so texts must hold at least as many entries as ids.
        for (int index = 0; index < ids.length; index++)
            ((EditText) View(frameID, ids[index])).setText(texts[index]);
        Click(frameID, button);
        // The form checks report their errors as toasts, and callers compare this text with the
        // expected resource string.
        return ShadowToast.getTextOfLatestToast();
    }

    // A mail account created through the SDK call, then verified as the user would: opening the link the server mailed
    private static StandInServer.MailAccount NewMail(String mail) throws Exception
    {
        // Waits only on the callback prefix, because the full entry also carries the result code.
        MobileMailPlatform.CreateEmailAccount(mail, "abc123");
        AwaitCall("doMobileMailCallbackOnSuccess [CreateAccount");
        StandInServer.MailAccount account = StandInServer.Instance().mailAccounts.get(mail);
        // Only the request matters here, so the response stream is closed unread.
        new URL(account.verifyLink).openStream().close();
        // Clearing the creation callback leaves Calls empty for the calling test's own checks.
        Calls.clear();
        return account;
    }

    /**
     * Field ids in the order Submit fills them, for the login, create and modify frames.
     */
    private static final String[] LOGIN = {"acc_input", "pwd_input"};
    private static final String[] CREATE = {"acc_input", "pwd_input", "confirm_input"};
    private static final String[] MODIFY = {"pwd_input", "new_pass_input", "confirm_input"};

    @Test
    public void CreateMailAccountChecksTheFormThenSendsTheVerifyMail() throws Exception
    {
        AppDriver.Start();
        MobileMailPlatform.OpenLoginPanel();
        // Frame 102 is the mail login form, and its create button leads to form 101.
        AwaitFrame(102);
        Click(102, "btn_CreateUJAcc");
        AwaitFrame(101);
        // Each rejected submit fails one client check: mail format, then password format, then
        // confirm match. None of them records a callback, so Calls later holds only the one
        // success.
        assertEquals(Text(R.string.MailFormatError), Submit(101, "uj_btn_send_confirm", CREATE, "create.mars.tw", "abc123", "abc123"));
        assertEquals(Text(R.string.PasswordFormatError), Submit(101, "uj_btn_send_confirm", CREATE, "create@mars.tw", "abc", "abc"));
        assertEquals(Text(R.string.PasswordConfirmError), Submit(101, "uj_btn_send_confirm", CREATE, "create@mars.tw", "abc123", "abc124"));
        // The mixed-case address is stored lowercased, as the mailAccounts lookup below shows.
        Submit(101, "uj_btn_send_confirm", CREATE, "Create@Mars.tw", "abc123", "abc123");
        AwaitCall("doMobileMailCallbackOnSuccess");
        assertEquals("[doMobileMailCallbackOnSuccess [CreateAccount, 0]]", Calls.toString());
        assertEquals(Text(R.string.mailauthtoast), ShadowToast.getTextOfLatestToast());
        assertEquals("abc123", StandInServer.Instance().mailAccounts.get("create@mars.tw").password);
        // Accepting the dialog that shows mailgoregist leads back to frame 102.
        Confirm(Text(R.string.mailgoregist));
        AwaitFrame(102);

        // Creating the same address a second time must end in a CreateAccount error callback.
        MobileMailPlatform.CreateEmailAccount("create@mars.tw", "abc123");
        AwaitCall("doMobileMailCallbackOnError [CreateAccount");
    }

    @Test
    public void VerifiedMailAccountLogsInAndIsShownAtTheNextLoginPanel() throws Exception
    {
        AppDriver.Start();
        StandInServer.MailAccount mail = NewMail("login@mars.tw");
        OpenLoginPanel();
        AwaitFrame(109);
        ((CheckBox) View(109, "checkbox")).setChecked(true);
        Click(109, "btn_login_uj");
        AwaitFrame(102);
        // A wrong password gives a Login error callback and leaves the form open for the second
        // attempt.
        Submit(102, "btn_login", LOGIN, "login@mars.tw", "abc999");
        AwaitCall("doMobileMailCallbackOnError [Login, ");
        Submit(102, "btn_login", LOGIN, "login@mars.tw", "abc123");
        AwaitCall("doMsgProcessDelegateSuccess");
        // The player id must match the pid StandInServer stored under "19/" plus the gameaccount.
        // The bind callback in a later test reports the same 19.
        assertEquals(StandInServer.Instance().accountsBySns.get("19/" + mail.gameaccount).pid, LoginMgr.Instance().GetPlayerID());
        assertTrue(LoginMgr.Instance().GetUJUID().endsWith("@qq"));

        OpenLoginPanel();
        // After a mail login, the login panel opens frame 1121, which shows the bound address.
        AwaitFrame(1121);
        assertEquals("login@mars.tw", ((TextView) View(1121, "acc_value_text")).getText().toString());
    }

    @Test
    public void ForgottenPasswordIsMailedAndTheNextLoginOffersToModifyIt() throws Exception
    {
        AppDriver.Start();
        StandInServer.MailAccount mail = NewMail("forgot@mars.tw");
        MobileMailPlatform.OpenLoginPanel();
        AwaitFrame(102);
        Click(102, "btn_ForgetUJAcc");
        AwaitFrame(103);
        assertEquals(Text(R.string.MailFormatError), Submit(103, "uj_btn_send_confirm", new String[]{"acc_input"}, "forgot@"));
        // Mixed case again; the server matches it to the lowercased account.
        Submit(103, "uj_btn_send_confirm", new String[]{"acc_input"}, "Forgot@mars.tw");
        AwaitCall("doMobileMailCallbackOnSuccess [ForgotPassword, 0]");
        assertEquals(Text(R.string.mailsendtoast), ShadowToast.getTextOfLatestToast());
        // The mailed reset replaces the stored password on the same account object, so
        // mail.password now holds the value to log in with.
        assertNotEquals("abc123", mail.password);
        Confirm(Text(R.string.mailsendbackloginhint));
        AwaitFrame(102);
        // Logging in with the mailed password asks the user to change it now, and accepting opens
        // the modify form 105.
        Submit(102, "btn_login", LOGIN, "forgot@mars.tw", mail.password);
        Confirm(Text(R.string.mailkmodifiypasswordnow));
        AwaitFrame(105);

        // The forgot webview opens separately and must load the ForgotMailPassword address from
        // resources.
        PribevanPlatform.OpenForgotWebview();
        AwaitFrame(104);
        assertEquals(Text(R.string.ForgotMailPassword), shadowOf((WebView) View(104, "webview")).getLastLoadedUrl());
    }

    @Test
    public void MailPasswordIsModifiedFromTheBoundPanelThenTheNewOneLogsIn() throws Exception
    {
        AppDriver.Start();
        NewMail("modify@mars.tw");
        // Logs in through the SDK call rather than the form, so frame 1121 is shown when the panel
        // opens next.
        MobileMailPlatform.LoginEmailAccount("modify@mars.tw", "abc123");
        AwaitCall("doMsgProcessDelegateSuccess");
        OpenLoginPanel();
        AwaitFrame(1121);
        Click(1121, "uj_btn_modifypwd_email");
        AwaitFrame(105);
        assertEquals("modify@mars.tw", ((TextView) View(105, "acc_logined_text")).getText().toString());
        // Each rejected submit trips one check: new password format, new equal to old, then
        // confirm mismatch.
        assertEquals(Text(R.string.NewPasswordFormatError), Submit(105, "uj_btn_send_confirm", MODIFY, "abc123", "new", "new"));
        assertEquals(Text(R.string.SamePasswordError), Submit(105, "uj_btn_send_confirm", MODIFY, "abc123", "abc123", "abc123"));
        assertEquals(Text(R.string.PasswordConfirmError), Submit(105, "uj_btn_send_confirm", MODIFY, "abc123", "newpw1", "newpw2"));
        // Drops the earlier error callbacks so that only the modify result is awaited.
        Calls.clear();
        Submit(105, "uj_btn_send_confirm", MODIFY, "abc123", "newpw1", "newpw1");
        AwaitCall("doMobileMailCallbackOnSuccess [ModifyPassword, 0]");
        assertEquals(Text(R.string.MailAPI_PasswordModifySuccess), ShadowToast.getTextOfLatestToast());
        Confirm(Text(R.string.mailmodifiedrelogin));
        AwaitFrame(102);
        // A password change ends the session, so the player id is empty before the login with
        // newpw1.
        assertEquals("", LoginMgr.Instance().GetPlayerID());

        Submit(102, "btn_login", LOGIN, "modify@mars.tw", "newpw1");
        AwaitCall("doMsgProcessDelegateSuccess");
    }

    @Test
    public void CurrentAccountIsBoundToAMailAccountOnce() throws Exception
    {
        AppDriver.Start();
        StandInServer.MailAccount mail = NewMail("bind@mars.tw");
        // Binding needs a current account, so a one-click login comes first and its callbacks are
        // cleared.
        LoginMgr.Instance().LoginByOneClickV2();
        AwaitCall("doMsgProcessDelegateSuccess");
        Calls.clear();
        MobileMailPlatform.BindEmailAccount("bind@mars.tw", "abc123");
        AwaitCall("doMsgProcessDelegateBindSuccess");
        // The last recorded call carries the current player id and 19.
        assertEquals("doMsgProcessDelegateBindSuccess [" + LoginMgr.Instance().GetPlayerID() + ", 19]", Calls.get(Calls.size() - 1));
        assertEquals(Text(R.string.BindSuccess), ShadowToast.getTextOfLatestToast());
        // After binding, GetUJUID returns the gameaccount of the mail account.
        assertEquals(mail.gameaccount, LoginMgr.Instance().GetUJUID());

        MobileMailPlatform.BindEmailAccount("bind@mars.tw", "abc123");
        AwaitCall("doMsgProcessDelegateError");
        // A second bind of the same mail reports error 36003 and shows the AlreadyBind toast.
        assertTrue(Calls.contains("doMsgProcessDelegateError [36003]"));
        assertEquals(Text(R.string.AlreadyBind), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void TermsPageOpensFromTheReadmeLinkAndClosesBackToTheLoginPanel() throws Exception
    {
        AppDriver.Start();
        OpenLoginPanel();
        AwaitFrame(109);
        // The readme link on frame 109 opens frame 115 with the terms address, and close returns
        // to 109.
        Click(109, "readme");
        AwaitFrame(115);
        assertEquals(Text(R.string.UserRuleTW), shadowOf((WebView) View(115, "webview")).getLastLoadedUrl());
        Click(115, "close");
        AwaitFrame(109);
    }
}
