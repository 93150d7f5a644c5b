/*
 * Exercises the Facebook platform against StandInGraphStore and StandInServer: login and binding
 * through the login panel and LoginMgr, the double login that also takes the game app's
 * permissions, friend lists, posts, game requests, invites, shares, app events, app links and
 * saved tokens. Each test starts the app with AppDriver.Start, uses Launch to build each Facebook
 * activity the app starts in the order it starts them, and waits on the callback records in Calls.
 * App ids changed by a test are put back in a finally block.
 */
package com.pribevan.mars;

import static com.pribevan.mars.AppDriver.OpenLoginPanel;
import static com.pribevan.mars.AppDriver.AwaitCall;
import static com.pribevan.mars.AppDriver.AwaitFrame;
import static com.pribevan.mars.AppDriver.Calls;
import static com.pribevan.mars.AppDriver.Click;
import static com.pribevan.mars.AppDriver.Launch;
import static com.pribevan.mars.AppDriver.View;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.StandInGraphStore;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.facebook.FacebookAppInviteActivity;
import com.pribevan.mars.facebook.FacebookDefine;
import com.pribevan.mars.facebook.FacebookGameRequestActivity;
import com.pribevan.mars.facebook.FacebookLoginActivity;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.facebook.FacebookPrefs;
import com.pribevan.mars.facebook.FacebookRequestData;
import com.pribevan.mars.facebook.FacebookSharePhotoActivity;
import com.pribevan.mars.facebook.FacebookSharerActivity;
import com.pribevan.mars.facebook.RequestExtendedPermissionActivity;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.standin.StandInServer;
import com.pribevan.mars.view.ViewMgr;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
    /**
     * Waits until exactly count login successes are recorded, then checks that one carries the
     * token, session and passkey StandInServer keeps for the session the app now holds.
     */
    private static void AssertLoggedIn(int count) throws InterruptedException
    {
        AppDriver.Await("login " + count, () -> Calls.stream().filter(c -> c.startsWith("doMsgProcessDelegateSuccess")).count() == count);
        StandInServer.Session session = StandInServer.Instance().sessions.get(LoginMgr.Instance().GetLoginSession());
        assertTrue(Calls.contains("doMsgProcessDelegateSuccess [" + session.token + ", " + session.session + ", " + session.passkey + "]"));
    }

    // The game asks off the main thread; the stand-in answers the deferred link's fetch on the main looper
    private static String AppLink() throws Exception
    {
        // FutureTask runs AppLink on its own thread while Await keeps running the main looper,
        // where its answer is handled; get then returns the link or rethrows its failure.
        FutureTask<String> link = new FutureTask<>(FacebookPlugin.Instance()::AppLink);
        new Thread(link).start();
        AppDriver.Await("app link", link::isDone);
        return link.get();
    }

    @Test
    public void FacebookButtonLogsInAndTheGameAppPermissionsFinishTheDoubleLogin() throws Exception
    {
        AppDriver.Start();
        OpenLoginPanel();
        AwaitFrame(109);
        ((CheckBox) View(109, "checkbox")).setChecked(true);
        Click(109, "btn_login_fb");
        Launch(FacebookLoginActivity.class);
        // Read once the login activity has been built; the token carries the Mars login app id.
        AccessToken login = FacebookPrefs.Instance().GetToken(FacebookDefine.FACEBOOK_TOKEN_LOGIN, "");
        assertEquals(FacebookDefine.FACEBOOK_MARS_APP_ID, login.getApplicationId());
        AwaitCall("doFacebookCallbackOnSuccess [Login");
        // The first record is the login success carrying the Facebook user id.
        assertEquals("doFacebookCallbackOnSuccess [Login, " + login.getUserId() + "]", Calls.get(0));

        // the new account is bound to platform 16, so the login reply carries _UJ_FB_: the game app's permissions come first
        Launch(RequestExtendedPermissionActivity.class);
        AssertLoggedIn(1);
        assertFalse(ViewMgr.Instance().IsExistFrame(109));
        assertEquals(AppDriver.Activity.getString(R.string.LoginSuccess), ShadowToast.getTextOfLatestToast());
        StandInServer.Account account = StandInServer.Instance().accountsByPid.get(LoginMgr.Instance().GetPlayerID());
        // The server account binds platform 16 to the Facebook user, and the game token carries
        // the game app id and its own user id.
        assertEquals(login.getUserId(), account.binds.get("16"));
        assertEquals(account.uid, LoginMgr.Instance().GetUJUID());
        assertTrue(FacebookPlatform.IsBindFacebook());
        AccessToken game = FacebookPrefs.Instance().GetToken(FacebookDefine.FACEBOOK_TOKEN_GAME, "");
        assertEquals(FacebookDefine.FACEBOOK_GAME_APP_ID, game.getApplicationId());
        assertEquals(game.getUserId(), FacebookPlatform.GetGameFBUserID());

        // both tokens held and valid: no Facebook activity, the same account logs in again
        LoginMgr.Instance().LoginByPribevanFacebook(true);
        AssertLoggedIn(2);
        // No activity was started: the second login used the saved tokens.
        assertNull(shadowOf(AppDriver.Activity).getNextStartedActivity());
        assertEquals(account.pid, LoginMgr.Instance().GetPlayerID());
    }

    @Test
    public void PlatformOneLoginRenewsAnExpiredTokenAndReportsACancel() throws Exception
    {
        AppDriver.Start();
        // A saved login token that expired a millisecond ago, so the login activity is still
        // launched.
        FacebookPrefs.Instance().SetToken(FacebookDefine.FACEBOOK_TOKEN_LOGIN, new AccessToken("old", FacebookDefine.FACEBOOK_MARS_APP_ID,
                "9", Arrays.asList("public_profile"), System.currentTimeMillis() - 1));
        LoginMgr.Instance().LoginByFacebook();
        Launch(FacebookLoginActivity.class);
        // an account of platform 1 carries no _UJ_FB_ tag: logged in without the game app's permissions
        AssertLoggedIn(1);
        String user = FacebookPrefs.Instance().GetToken(FacebookDefine.FACEBOOK_TOKEN_LOGIN, "").getUserId();
        // Platform 1 here: the account binds that key to the renewed token's user.
        assertEquals(user, StandInServer.Instance().accountsByPid.get(LoginMgr.Instance().GetPlayerID()).binds.get("1"));

        LoginMgr.Instance().ClearMarsInfoForLogin();
        // The next login activity is cancelled, reported as doFacebookCallbackOnCancel with Login
        // as its argument.
        StandInGraphStore.cancelNextLogin();
        LoginMgr.Instance().LoginByFacebook();
        Launch(FacebookLoginActivity.class);
        AwaitCall("doFacebookCallbackOnCancel");
        assertEquals("doFacebookCallbackOnCancel [Login]", Calls.get(Calls.size() - 1));
    }

    @Test
    public void AppIdsAndDoubleLoginSwitchesAreUsedAndLogOutDropsTheToken() throws Exception
    {
        AppDriver.Start();
        // The current ids are read first so the finally block can put them back for later tests.
        String loginApp = FacebookDefine.FACEBOOK_MARS_APP_ID, gameApp = FacebookDefine.FACEBOOK_GAME_APP_ID;
        try
        {
            FacebookPlatform.SetLoginFacebookAppId("300");
            FacebookPlatform.SetGameFacebookAppId("400");
            // With double login off, only the login app (300) is used and no game user id is set.
            FacebookPlatform.SetDoubleLogin(false);
            LoginMgr.Instance().LoginByPribevanFacebook();
            Launch(FacebookLoginActivity.class);
            AssertLoggedIn(1);
            assertEquals("300", FacebookPrefs.Instance().GetToken(FacebookDefine.FACEBOOK_TOKEN_LOGIN, "").getApplicationId());
            assertEquals("", FacebookPlatform.GetGameFBUserID());

            FacebookPlatform.RequestFriendList();
            // The friend list needs the game app's permissions, so its token (400) becomes the
            // current one.
            Launch(RequestExtendedPermissionActivity.class);
            AwaitCall("doFacebookCallbackOnSuccess [FriendList");
            assertEquals("400", AccessToken.getCurrentAccessToken().getApplicationId());
            // Logging out clears the current access token.
            FacebookPlatform.LogOut();
            assertNull(AccessToken.getCurrentAccessToken());
        }
        finally
        {
            FacebookPlatform.SetLoginFacebookAppId(loginApp);
            FacebookPlatform.SetGameFacebookAppId(gameApp);
        }
    }

    @Test
    public void BindFromFrame111AndByCallThenFrame112IsShown() throws Exception
    {
        AppDriver.Start();
        LoginMgr.Instance().LoginByOneClickV2();
        AssertLoggedIn(1);
        OpenLoginPanel();
        // Once logged in, the panel opens as frame 111 rather than 109.
        AwaitFrame(111);
        Click(111, "btn_fb");
        Launch(FacebookLoginActivity.class);
        // double login: the game app's permissions, then the bind is reported
        Launch(RequestExtendedPermissionActivity.class);
        String pid = LoginMgr.Instance().GetPlayerID();
        AwaitCall("doMsgProcessDelegateBindSuccess");
        // The bind is reported with the same player id and platform 16.
        assertTrue(Calls.contains("doMsgProcessDelegateBindSuccess [" + pid + ", 16]"));
        assertEquals(AppDriver.Activity.getString(R.string.BindSuccess), ShadowToast.getTextOfLatestToast());
        StandInServer.Account account = StandInServer.Instance().accountsByPid.get(pid);
        assertEquals(account.uid, LoginMgr.Instance().GetUJUID());
        assertTrue(FacebookPlatform.IsBindFacebook());
        assertEquals(FacebookPrefs.Instance().GetToken(FacebookDefine.FACEBOOK_TOKEN_GAME, "").getUserId(), FacebookPlatform.GetGameFBUserID());

        // A second bind through LoginMgr adds platform 1 to the same account; after that the panel
        // opens as frame 112.
        LoginMgr.Instance().BindByFacebook();
        AwaitCall("doMsgProcessDelegateBindSuccess [" + pid + ", 1]");
        assertTrue(account.binds.containsKey("1"));
        OpenLoginPanel();
        AwaitFrame(112);
    }

    @Test
    public void FriendListNeedsUserFriendsAndAsksAgainWhenDeclined() throws Exception
    {
        AppDriver.Start();
        StandInGraphStore.addFriend("f1", "Ann");
        StandInGraphStore.addFriend("f2", "Bob");
        // The next login declines user_friends, so the first request ends with the PermissionError
        // toast and the second has to ask again.
        StandInGraphStore.declineNextLogin("user_friends");
        FacebookPlatform.RequestFriendList();
        Launch(RequestExtendedPermissionActivity.class);
        AppDriver.Await("permission error", () -> AppDriver.Activity.getString(R.string.PermissionError).equals(ShadowToast.getTextOfLatestToast()));

        FacebookPlatform.RequestFriendList();
        Launch(RequestExtendedPermissionActivity.class);
        AwaitCall("doFacebookCallbackOnSuccess [FriendList]");
        assertEquals("[f1, f2]", Arrays.toString(FacebookPlatform.GetFriendList()));
        assertEquals("Bob", FacebookPlatform.GetFriendName("f2"));
    }

    @Test
    public void PostMessageRetriesATokenErrorAndReportsADuplicateAndPostPhotoUploads() throws Exception
    {
        AppDriver.Start();
        // Two permission activities in a row come before the first post succeeds.
        FacebookPlatform.PostMessage("hi", "http://l", "http://p", "d", "n", "c");
        Launch(RequestExtendedPermissionActivity.class);
        Launch(RequestExtendedPermissionActivity.class);
        AwaitCall("doFacebookCallbackOnSuccess [PostMessage, 0]");
        assertEquals(AppDriver.Activity.getString(R.string.MessagePosted), ShadowToast.getTextOfLatestToast());

        Calls.clear();
        // Error 190 on the next request: the post is retried and still succeeds without any
        // activity. Error 506 is not retried and shows the duplicate-post toast.
        StandInGraphStore.failNextRequest(190);
        FacebookPlatform.PostMessage("again", "http://l", "http://p", "d", "n", "c");
        AwaitCall("doFacebookCallbackOnSuccess [PostMessage, 0]");
        StandInGraphStore.failNextRequest(506);
        FacebookPlatform.PostMessage("again", "http://l", "http://p", "d", "n", "c");
        AwaitCall("doFacebookCallbackOnError");
        // Only the retried success and the 506 error appear after the clear.
        assertEquals("[doFacebookCallbackOnSuccess [PostMessage, 0], doFacebookCallbackOnError [PostMessage, 506, (#506) Error the test asked for]]", Calls.toString());
        assertEquals(AppDriver.Activity.getString(R.string.NotAllowDuplicatePosts), ShadowToast.getTextOfLatestToast());

        byte[] photo = {1, 2, 3};
        FacebookPlatform.PostPhoto("album1", photo, "look");
        Launch(RequestExtendedPermissionActivity.class);
        AwaitCall("doFacebookCallbackOnSuccess [PostPhoto, 0]");
        // assertEquals on arrays compares references, so the store must hold the very array passed
        // to PostPhoto.
        assertEquals(photo, StandInGraphStore.photos("album1").get(0));
    }

    @Test
    public void GameRequestIsSentListedAndDeleted() throws Exception
    {
        AppDriver.Start();
        StandInGraphStore.addFriend("f1", "Ann");
        FacebookPlatform.SendGameRequest("Join", "Play with me", false);
        Launch(RequestExtendedPermissionActivity.class);
        Launch(FacebookGameRequestActivity.class);
        AwaitCall("doFacebookCallbackOnSuccess [Send_Game_Request, ");
        String sent = Calls.get(Calls.size() - 1);
        // Takes the text between the first ", " and the closing bracket, e.g.
        // "doFacebookCallbackOnSuccess [Send_Game_Request, 55]" gives "55".
        String requestId = sent.substring(sent.indexOf(", ") + 2, sent.length() - 1);

        // two actions back to back: each gets its answer
        FacebookPlatform.GetGameRequestList();
        FacebookPlatform.GetGameRequestList();
        // Two Send_Request_Data successes, one for each call.
        AppDriver.Await("two lists", () -> Calls.stream().filter(c -> c.startsWith("doFacebookCallbackOnSuccess [Send_Request_Data, ")).count() == 2);
        FacebookRequestData request = FacebookPlatform.Instance().GetFacebookRequestDataList().get(0);
        // The stored request id is the sent id with _f1 appended, and the request goes from the
        // game user to Ann.
        assertEquals(requestId + "_f1 f1 Ann " + FacebookPlatform.GetGameFBUserID(),
                request.Request_ID + " " + request.To_User_ID + " " + request.To_User_Name + " " + request.From_User_ID);

        FacebookPlatform.DeleteGameRequest(request.Request_ID);
        AwaitCall("doFacebookCallbackOnSuccess [Delete_Request]");
        // Deleting the same id again fails with error 100.
        FacebookPlatform.DeleteGameRequest(request.Request_ID);
        AwaitCall("doFacebookCallbackOnError [Delete_Request, 100, ");
    }

    @Test
    public void InviteAndSharesAnswerThroughDialogOrApiAndNeedTheFacebookApp() throws Exception
    {
        AppDriver.Start();
        FacebookPlatform.AppInvite("http://127.0.0.1:18080/applink", "http://127.0.0.1:18080/applink/preview.png");
        Launch(FacebookAppInviteActivity.class);
        AwaitCall("doFacebookCallbackOnSuccess [AppInvite, 1]");

        FacebookPlatform.Sharer("t", "http://l", "http://p", "d");
        // Without com.facebook.katana installed, Sharer opens its market page instead of sharing.
        assertEquals("market://details?id=com.facebook.katana", shadowOf(AppDriver.Activity).getNextStartedActivity().getDataString());
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        shadowOf(AppDriver.Activity.getPackageManager()).installPackage(katana);
        FacebookPlatform.Sharer("t", "http://l", "http://p", "d");
        Launch(FacebookSharerActivity.class);
        AwaitCall("doFacebookCallbackOnSuccess [Sharer, ");
        // The false variants share without launching an activity; Sharer and SharePhoto records
        // both start with Share, four in all, two of them Sharer.
        FacebookPlatform.Sharer("t", "http://l", "http://p", "d", false);
        FacebookPlatform.SharePhoto(new byte[]{1, 2});
        Launch(FacebookSharePhotoActivity.class);
        FacebookPlatform.SharePhoto(new byte[]{1, 2}, false);
        AppDriver.Await("4 shares", () -> Calls.stream().filter(c -> c.startsWith("doFacebookCallbackOnSuccess [Share")).count() == 4);
        assertEquals(2, Calls.stream().filter(c -> c.startsWith("doFacebookCallbackOnSuccess [Sharer, ")).count());
    }

    @Test
    public void AppEventsAreLoggedFromTheStartAndAppLinksAreRead() throws Exception
    {
        // Logged events pile up across starts, so only those after this count are checked.
        int before = AppEventsLogger.getLoggedEvents().size();
        AppDriver.Start();
        FacebookPlatform.InitAppEventLogger();
        FacebookPlatform.LogEvent("buy", "2.5", "{\"n\":3,\"s\":\"x\"}");
        // Malformed JSON: this event is not among the last two logged, so it was not added.
        FacebookPlatform.LogEvent("bad", "", "{");
        FacebookPlatform.LogEvent("open", "", "");
        List<AppEventsLogger.LoggedEvent> events = AppEventsLogger.getLoggedEvents();
        events = events.subList(before, events.size());
        assertTrue(events.stream().filter(e -> e.name.equals("fb_mobile_activate_app")).count() >= 2);
        AppEventsLogger.LoggedEvent buy = events.get(events.size() - 2), open = events.get(events.size() - 1);
        assertEquals("buy 2.5 3 x", buy.name + " " + buy.valueToSum + " " + buy.parameters.getInt("n") + " " + buy.parameters.getString("s"));
        // With an empty value and empty parameters, valueToSum and parameters are both null.
        assertEquals("open null null", open.name + " " + open.valueToSum + " " + open.parameters);

        // With no deferred link set, AppLink gives an empty string.
        assertEquals("", AppLink());
        StandInGraphStore.setDeferredAppLink(Uri.parse("http://127.0.0.1:18080/applink?referral=7"));
        assertEquals("http://127.0.0.1:18080/applink?referral=7", AppLink());
        // The found link is also logged under the MARS tag.
        assertTrue(ShadowLog.getLogsForTag("MARS").stream().anyMatch(l -> l.msg.equals("App Link Target URL: http://127.0.0.1:18080/applink?referral=7")));
        Bundle link = new Bundle();
        link.putString("target_url", "http://127.0.0.1:18080/applink?referral=3");
        // An al_applink_data extra on the activity's intent supplies target_url directly, read
        // here on the test thread.
        AppDriver.Activity.setIntent(new Intent().putExtra("al_applink_data", link));
        assertEquals("http://127.0.0.1:18080/applink?referral=3", FacebookPlugin.Instance().AppLink());
    }

    @Test
    public void FacebookPrefsRestoreASavedTokenUntilCleared() throws Exception
    {
        AppDriver.Start();
        assertNull(FacebookPrefs.Instance().GetToken(FacebookDefine.FACEBOOK_TOKEN_GAME, ""));
        // Valid for another 60 s, so the restored token is not expired.
        FacebookPrefs.Instance().SetToken(FacebookDefine.FACEBOOK_TOKEN_GAME, new AccessToken("t", "400", "9",
                Arrays.asList("public_profile", "user_friends"), System.currentTimeMillis() + 60000));
        AccessToken back = FacebookPrefs.Instance().GetToken(FacebookDefine.FACEBOOK_TOKEN_GAME, "");
        assertEquals("t 400 9 [public_profile, user_friends] false",
                back.getToken() + " " + back.getApplicationId() + " " + back.getUserId() + " " + back.getPermissions() + " " + back.isExpired());
        // Clearing the prefs removes the saved token.
        FacebookPrefs.Instance().ClearFacebookPrefs();
        assertNull(FacebookPrefs.Instance().GetToken(FacebookDefine.FACEBOOK_TOKEN_GAME, ""));
    }
}
