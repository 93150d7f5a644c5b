/*
 * Drives the login UI through AppDriver. Frames are opened, awaited and clicked by numeric frame
 * id and view id name, and the outcome is read from StandInServer records, LoginMgr state, toasts
 * and the Calls list of messages sent to the game. OneClickLogin and LoginWithPassword are the
 * shared flows; several tests log in once and then clear login info or restart with
 * AppDriver.Start to reach another frame. Network failures are produced by pointing the service
 * URL at a refusing port or by removing the active network, and the test restores both before it
 * continues.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.PermissionProxyActivity;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.standin.StandInServer;
import com.pribevan.mars.view.ViewMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
    /**
     * The two permissions the proxy activity is answered with; the rationale flag is set for the
     * write permission only.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static void Type(int frameID, String id, String text)
    {
        ((EditText) View(frameID, id)).setText(text);
    }

    /**
     * Clicking one-click before the provision checkbox is ticked only shows a toast. After ticking
     * it, the account is created and frame 110 appears, and the server account is looked up by the
     * player id that LoginMgr now holds.
     */
    private StandInServer.Account OneClickLogin() throws Exception
    {
        OpenLoginPanel();
        AwaitFrame(109);
        Click(109, "btn_login_oc");
        assertEquals(Text(R.string.NotCheckProvision), ShadowToast.getTextOfLatestToast());
        ((CheckBox) View(109, "checkbox")).setChecked(true);
        Click(109, "btn_login_oc");
        AwaitFrame(110);
        return StandInServer.Instance().accountsByPid.get(LoginMgr.Instance().GetPlayerID());
    }

    private void LoginWithPassword(String pid, String password) throws Exception
    {
        // Switches directly to frame 114 and submits the id and password; callers check the toast
        // or Calls afterwards.
        ViewMgr.Instance().SwitchFrame(114);
        AwaitFrame(114);
        Type(114, "acc_input", pid);
        Type(114, "pwd_input", password);
        Click(114, "btn_login");
    }

    @Test
    public void OpenLoginUiShowsTheFrameForTheStoredLogin() throws Exception
    {
        AppDriver.Start();
        OpenLoginPanel();
        AwaitFrame(109);
        // The frame opened depends on the stored login: none gives 109, an account and player id
        // give 111, and a UJUID ending in @fb or @qq gives 112 or 1121.
        LoginMgr.Instance().SetAccountID("a1");
        LoginMgr.Instance().SetPlayerID("1");
        OpenLoginPanel();
        AwaitFrame(111);
        // Opening 111 replaces 109 and does not stack on top of it.
        assertFalse(ViewMgr.Instance().IsExistFrame(109));
        LoginMgr.Instance().SetUJUID("f1@fb");
        OpenLoginPanel();
        AwaitFrame(112);
        LoginMgr.Instance().SetUJUID("m1@qq");
        OpenLoginPanel();
        AwaitFrame(1121);

        PribevanPlatform.OpenDevLoginPanel();
        AwaitFrame(108);
        PribevanPlatform.OpenFirstLoginPanel();
        AwaitFrame(109);
        // Closing all panels removes frame 109 once the looper has run.
        PribevanPlatform.CloseAllPanell();
        AppDriver.Idle();
        assertFalse(ViewMgr.Instance().IsExistFrame(109));
    }

    @Test
    public void StoragePermissionIsAskedThenGrantedDeniedOrDeniedForGood() throws Exception
    {
        MainActivity activity = AppDriver.Start();
        // Three rounds: both permissions granted; write denied with the rationale shown; both
        // denied without the rationale.
        int[][] results = {{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED},
                {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED},
                {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}};
        for (int index = 0; index < results.length; index++)
        {
            MarsPlatform.OpenLoginAccountPanel();
            AppDriver.Idle();
            Confirm(Text(R.string.needpermission));
            Intent request = shadowOf(activity).getNextStartedActivity();
            assertEquals(PermissionProxyActivity.class.getName(), request.getComponent().getClassName());
            PermissionProxyActivity proxy = Robolectric.buildActivity(PermissionProxyActivity.class, request).setup().get();
            // The rationale is shown only in the second round. In the third round the denial
            // without a rationale is treated as final, so the settings dialog is offered instead
            // of frame 109.
            shadowOf(proxy.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], index == 1);
            proxy.onRequestPermissionsResult(1, STORAGE, results[index]);
            AppDriver.Idle();
            assertTrue(proxy.isFinishing());
            // The first two rounds, including the partial denial, reach frame 109 and close it
            // before the next round starts.
            if (index < 2)
            {
                AwaitFrame(109);
                PribevanPlatform.CloseAllPanell();
                AppDriver.Idle();
            }
        }
        // After the final denial, confirming opens the app details settings and no login frame.
        Confirm(Text(R.string.gotopermissionsetting));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(ViewMgr.Instance().IsExistFrame(109));
    }

    @Test
    public void BackKeyAndExitButtonCloseTheLoginFrames() throws Exception
    {
        AppDriver.Start();
        OpenLoginPanel();
        AwaitFrame(109);
        // Back first asks for confirmation; confirming closes the frame and sends one close
        // message to the game. The exit button below does the same without a dialog.
        ViewMgr.Instance().GetFrameById(109).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.Idle();
        Confirm(Text(R.string.closeLoginFrame));
        assertFalse(ViewMgr.Instance().IsExistFrame(109));
        assertEquals("doMsgProcessLoginViewClose []", Calls.get(0));

        OpenLoginPanel();
        AwaitFrame(109);
        Click(109, "btn_exit");
        assertFalse(ViewMgr.Instance().IsExistFrame(109));
        assertEquals("doMsgProcessLoginViewClose []", Calls.get(1));
    }

    @Test
    public void OneClickLoginShowsTheNewAccountThenStartsTheGame() throws Exception
    {
        AppDriver.Start();
        StandInServer.Account account = OneClickLogin();
        // Frame 110 shows the new account's id and password as the server stores them.
        assertEquals(account.pid, ((TextView) View(110, "acc_value_text")).getText().toString());
        assertEquals(account.password, ((TextView) View(110, "pwd_value_text")).getText().toString());
        Click(110, "btn_startgame");
        AwaitCall("doMsgProcessDelegateSuccess");
        // The success message carries the token, session and passkey of the server session keyed
        // by LoginMgr's login session.
        StandInServer.Session session = StandInServer.Instance().sessions.get(LoginMgr.Instance().GetLoginSession());
        assertEquals("doMsgProcessDelegateSuccess [" + session.token + ", " + session.session + ", " + session.passkey + "]", Calls.get(0));
        assertFalse(ViewMgr.Instance().IsExistFrame(110));
    }

    @Test
    public void StoredAccountLogsInAtTheNextStartAndSendsTheNickname() throws Exception
    {
        AppDriver.Start();
        StandInServer.Account account = OneClickLogin();
        // The restart keeps the stored login, so the panel opens at 111. Nickname is set before
        // the click so that this login sends it.
        AppDriver.Start();
        LoginMgr.Nickname = "Rex";
        OpenLoginPanel();
        AwaitFrame(111);
        assertEquals(account.pid, ((TextView) View(111, "acc_value_text")).getText().toString());
        Click(111, "btn_startgame");
        AwaitCall("doMsgProcessDelegateSuccess");
        Await("nickname", () -> account.nickname.equals("Rex"));
        Await("nickname flag", () -> (LoginMgr.Instance().GetSwitchFlags() & MarsDefine.FLAG_SET_NICKNAME) != 0);
        assertEquals(Text(R.string.LoginSuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void PlayerIdLoginChecksFormatsAndRejectsAWrongPassword() throws Exception
    {
        AppDriver.Start();
        StandInServer.Account account = OneClickLogin();
        // Clearing login info lets a password login start from scratch, and clearing Calls puts
        // the server error at index 0.
        LoginMgr.Instance().ClearMarsInfoForLogin();
        Calls.clear();

        // A non-numeric id and a two-character password are rejected locally with toasts and add
        // no call; a well-formed wrong password reaches the server and gives [41004, 2].
        LoginWithPassword("abc", account.password);
        assertEquals(Text(R.string.MailAPI_WrongAccountFormat), ShadowToast.getTextOfLatestToast());
        LoginWithPassword(account.pid, "12");
        assertEquals(Text(R.string.PasswordFormatError), ShadowToast.getTextOfLatestToast());
        LoginWithPassword(account.pid, "wrong123");
        AwaitCall("doMsgProcessDelegateError");
        assertEquals("doMsgProcessDelegateError [41004, 2]", Calls.get(0));
        assertEquals(Text(R.string.AccountPasswordError), ShadowToast.getTextOfLatestToast());

        LoginWithPassword(account.pid, account.password);
        AwaitCall("doMsgProcessDelegateSuccess");
        assertEquals(account.pid, LoginMgr.Instance().GetPlayerID());
    }

    @Test
    public void OneClickPasswordIsModifiedFromTheFrameAndThePublicCall() throws Exception
    {
        AppDriver.Start();
        StandInServer.Account account = OneClickLogin();
        String first = account.password;
        Click(110, "modify_password");
        AwaitFrame(119);
        // Frame 119 opens already showing the current password.
        assertEquals(first, ((EditText) View(119, "pwd_value")).getText().toString());
        Type(119, "new_pass_input", "newpass1");
        Type(119, "confirm_input", "newpass1");
        Click(119, "uj_btn_send_confirm");
        AwaitCall("doMsgProcessPasswordModified");
        assertEquals("doMsgProcessPasswordModified [0, newpass1]", Calls.get(0));

        // The public call takes the player id, the old password and the new one.
        MarsPlatform.ModifyMarsPassword(account.pid, "newpass1", "newpass2");
        Await("second modify", () -> Calls.size() == 2);
        assertEquals("doMsgProcessPasswordModified [0, newpass2]", Calls.get(1));
        // No response-data log line may contain either new password.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("ResData") && log.msg.contains("newpass")));

        // The latest password must work for a fresh login.
        LoginMgr.Instance().ClearMarsInfoForLogin();
        LoginWithPassword(account.pid, "newpass2");
        AwaitCall("doMsgProcessDelegateSuccess");
    }

    @Test
    public void ChangeAccountMakesANewQuickAccountAndClearInfoForgetsIt() throws Exception
    {
        AppDriver.Start();
        StandInServer.Account first = OneClickLogin();
        OpenLoginPanel();
        AwaitFrame(111);
        Click(111, "btn_change_acc");
        AwaitFrame(116);
        // Making a new quick account first asks to clear the stored info, then shows frame 110 for
        // a different player id.
        Click(116, "btn_new_quick_login");
        Confirm(Text(R.string.ClearLoginInfoMessage));
        AwaitFrame(110);
        assertNotEquals(first.pid, LoginMgr.Instance().GetPlayerID());

        PribevanPlatform.OpenDevLoginPanel();
        AwaitFrame(108);
        // Confirming the dev panel clears user info, sends doMsgProcessClearUserInfo with null and
        // returns to frame 109.
        Click(108, "btn_confirm");
        AwaitFrame(109);
        assertTrue(Calls.contains("doMsgProcessClearUserInfo null"));
        assertEquals("", LoginMgr.Instance().GetPlayerID());
    }

    @Test
    public void ServerDownNoNetworkAndServerErrorsReachTheGame() throws Exception
    {
        AppDriver.Start();
        String url = LoginMgr.Instance().GetServiceURL();
        // Port 1 on the loopback address refuses the connection and gives [1, -100, ...]; the URL
        // is restored straight afterwards.
        LoginMgr.Instance().SetServiceURL("http://127.0.0.1:1/service");
        LoginMgr.Instance().LoginByOneClickV2();
        AwaitCall("doMsgProcessDelegateNetError");
        assertTrue(Calls.get(0), Calls.get(0).startsWith("doMsgProcessDelegateNetError [1, -100,"));
        LoginMgr.Instance().SetServiceURL(url);

        ConnectivityManager network = (ConnectivityManager) AppDriver.Activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo active = network.getActiveNetworkInfo();
        // With no active network the result arrives after idling alone: error [2, -1, ...] and the
        // connection toast.
        shadowOf(network).setActiveNetworkInfo(null);
        LoginMgr.Instance().LoginByOneClickV2();
        AppDriver.Idle();
        assertTrue(Calls.get(1), Calls.get(1).startsWith("doMsgProcessDelegateNetError [2, -1,"));
        assertEquals(Text(R.string.NetworkConError), ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(active);

        // An account id the server does not know, with player id 1, gives error 23 and the
        // invalid-player-id toast.
        LoginMgr.Instance().SetAccountID("nosuchaid");
        LoginMgr.Instance().SetPlayerID("1");
        LoginMgr.Instance().LoginByHashAccountId();
        AwaitCall("doMsgProcessDelegateError");
        assertEquals("doMsgProcessDelegateError [23]", Calls.get(2));
        assertEquals(Text(R.string.PlayerIdInvalid), ShadowToast.getTextOfLatestToast());
    }
}
