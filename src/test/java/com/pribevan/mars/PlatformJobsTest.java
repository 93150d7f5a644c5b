/*
 * Exercises the platform bridges that reach outside the app: Instagram and Twitter sharing through
 * PlatformProxyActivity, scheduled local notifications, PartyTrack tracking, Play Games, the Unity
 * web frame, drawing boards and store installs. Tests act through the static platform calls, then
 * play the host's part. They start requested activities with Host, deliver results, fire alarms
 * and register packages with Install. Outcomes are read from Robolectric shadows, from the calls
 * the SDK classes record and from the callbacks AppDriver records. IMAGE_URL and the web frame
 * address use port 18080 on the local host.
 */
package com.pribevan.mars;

import static com.pribevan.mars.AppDriver.Await;
import static com.pribevan.mars.AppDriver.AwaitCall;
import static com.pribevan.mars.AppDriver.AwaitFrame;
import static com.pribevan.mars.AppDriver.Click;
import static com.pribevan.mars.AppDriver.View;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.gms.games.Games;
import com.pribevan.mars.GooglePlay.GooglePlayAPI;
import com.pribevan.mars.GooglePlay.GooglePlayActivity;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PackageManager;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.view.SurfaceViewBase;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.InstagramPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PartyTrackPlatform;
import com.pribevan.mars.platform.PlatformProxyActivity;
import com.pribevan.mars.platform.TwitterPlatform;
import com.pribevan.mars.unity.UnityPlugin;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.bord.Test1DrawingBoard;
import com.pribevan.mars.view.bord.Test2DrawingBoard;
import com.pribevan.mars.view.surface.TopSurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import it.partytrack.sdk.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest
{
    /**
     * A 64 by 32 PNG; the URL notification test checks exactly that size.
     */
    private static final String IMAGE_URL = "http://127.0.0.1:18080/image/64x32.png";

    /**
     * Registers a bare package with the shadow package manager so that installed-app checks find
     * it.
     */
    private static void Install(String pkg)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    // The host starts the activity the app asked for
    private static <T extends Activity> T Host(Activity from, Class<T> type)
    {
        // Takes the next started activity intent, so calls must follow the order the app started
        // them. The intent must exist and name the expected class.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Builds the activity from that same intent so that its extras reach it.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static File Picture() throws Exception
    {
        File file = new File(AppDriver.Activity.getFilesDir(), "shot.png");
        // Copies the app's notify icon to shot.png in the files directory. Files.copy throws if
        // the target already exists, so call this once per test.
        Files.copy(new File("src/main/res/drawable-nodpi/notify_icon.png").toPath(), file.toPath());
        return file;
    }

    @Test
    public void InstagramOpensTheStoreWhenMissingElseSharesAContentUri() throws Exception
    {
        MainActivity app = AppDriver.Start();
        File picture = Picture();
        InstagramPlatform.SharePhoto(picture.getPath());
        // With Instagram not installed, the proxy asks for the store page, and a cancelled result
        // gives the SharePhoto error callback.
        PlatformProxyActivity proxy = Host(app, PlatformProxyActivity.class);
        Intent store = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals("market://details?id=com.instagram.android", store.getDataString());
        shadowOf(proxy).receiveResult(store, Activity.RESULT_CANCELED, null);
        AwaitCall("doInstagramCallbackOnError [SharePhoto]");

        // Once the package is installed, the proxy sends ACTION_SEND to it with a content URI made
        // of the provider authority plus the absolute path.
        Install("com.instagram.android");
        InstagramPlatform.SharePhoto(picture.getPath());
        proxy = Host(app, PlatformProxyActivity.class);
        Intent send = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.pribevan.mars.provider" + picture.getAbsolutePath(), image.toString());
        // left open: closing a ParcelFileDescriptor needs java.io opened to Robolectric
        assertArrayEquals(Files.readAllBytes(picture.toPath()), app.getContentResolver().openInputStream(image).readAllBytes());
        shadowOf(proxy).receiveResult(send, Activity.RESULT_OK, null);
        AwaitCall("doInstagramCallbackOnSuccess [SharePhoto]");
        // The proxy finishes once it has handed on the result.
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void TwitterComposeSharesThroughTheTwitterApp() throws Exception
    {
        MainActivity app = AppDriver.Start();
        Install("com.twitter.android");
        TwitterPlatform.Compose("hello", Picture().getPath());
        PlatformProxyActivity proxy = Host(app, PlatformProxyActivity.class);
        Intent send = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals("com.twitter.android", send.getPackage());
        shadowOf(proxy).receiveResult(send, Activity.RESULT_OK, null);
        // Posting the success message with COMPOSE_API through MarsMain is what yields the Compose
        // callback awaited next.
        assertEquals("Twitter SharePhoto Success", ShadowToast.getTextOfLatestToast());

        MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{TwitterPlatform.COMPOSE_API});
        AwaitCall("doTwitterCallbackOnSuccess [Compose]");
    }

    @Test
    public void FiredAlarmsPostTheNotifications() throws Exception
    {
        MainActivity app = AppDriver.Start();
        long at = System.currentTimeMillis() + 60000;
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable-nodpi/notify_icon.png").toPath());
        // Id 1 is scheduled twice, so title1 replaces stale. Id 4 is cancelled, which leaves three
        // alarms, for ids 1, 2 and 3.
        GooglePlatform.Notify("notify_icon", 1, "stale", "stale", at);
        GooglePlatform.Notify("notify_icon", 1, "title1", "msg1", at);
        GooglePlatform.NotifyWithImage("notify_icon", 2, "title2", "msg2", at, png);
        GooglePlatform.NotifyWithURL("notify_icon", 3, "title3", "msg3", at, IMAGE_URL);
        GooglePlatform.Notify("notify_icon", 4, "title4", "msg4", at);
        GooglePlatform.CancelNotify(4);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(3, alarms.getScheduledAlarms().size());
        // Posting can finish after the alarms fire, so the count of three is awaited rather than
        // read at once.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            alarms.fireAlarm(alarm);

        ShadowNotificationManager posted = shadowOf(app.getSystemService(NotificationManager.class));
        Await("three notifications", () -> posted.size() == 3);
        Notification plain = posted.getNotification(1);
        assertEquals("title1", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("msg1", plain.extras.getString(Notification.EXTRA_TEXT));
        // The icon name notify_icon resolves to the drawable resource id.
        assertEquals(R.drawable.notify_icon, plain.getSmallIcon().getResId());
        // A plain Notify carries no big picture.
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE));
        Bitmap fromBytes = posted.getNotification(2).extras.getParcelable(Notification.EXTRA_PICTURE);
        // The picture decoded from the icon bytes is 48 wide. The one loaded from IMAGE_URL keeps
        // its 64 by 32.
        assertEquals(48, fromBytes.getWidth());
        Bitmap fromUrl = posted.getNotification(3).extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(64, fromUrl.getWidth());
        assertEquals(32, fromUrl.getHeight());
    }

    @Test
    public void NotificationHistoryKeepsEachIdOnceAndCancelAllCancelsThem() throws Exception
    {
        MainActivity app = AppDriver.Start();
        long at = System.currentTimeMillis() + 60000;
        GooglePlatform.Notify("notify_icon", 5, "t", "m", at);
        GooglePlatform.NotifyWithURL("notify_icon", 6, "t", "m", at, IMAGE_URL);
        // Notifying id 5 again adds no entry, so the history stays [5,6] in first-seen order.
        GooglePlatform.Notify("notify_icon", 5, "t", "m", at);
        assertEquals("[5,6]", Prefs.Instance().GetValue("LocalNotificationHistory", ""));
        // Cancelling all must remove the alarm of every id in the history.
        GooglePlatform.CancelAllNotify();
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void PartyTrackStartsAtAppStartAndSendsOnlyWhileSet() throws Exception
    {
        // Track keeps its records across tests, so only the entries after before are compared.
        int before = Track.getRecordedCalls().size();
        AppDriver.Start();
        // The single start record comes from AppDriver.Start with setting 1 and the key, so the
        // expected list holds no second start entry.
        PartyTrackPlatform.StartPartyTrack();
        PartyTrackPlatform.SendPayment("gem_100", "1.99");
        PartyTrackPlatform.SendEvent("7");
        // After the setting becomes -1, event 8 is not recorded, so the list ends at event 7.
        PartyTrackPlatform.SetPartyTrackSetting(-1, "mars-demo-key");
        PartyTrackPlatform.SendEvent("8");
        List<String> calls = Track.getRecordedCalls();
        assertEquals(Arrays.asList("start 1 mars-demo-key", "payment gem_100 1.99 USD 1", "event 7"), calls.subList(before, calls.size()));
    }

    @Test
    public void PlayGamesConnectsRecordsAchievementsAndShowsThem() throws Exception
    {
        MainActivity app = AppDriver.Start();
        // Achievement records are kept across tests too, so only calls after before are checked.
        int before = Games.Achievements.getRecordedCalls().size();
        // asked twice before the first activity made the client: the second activity finishes too
        GooglePlatform.InitGooglePlayApi();
        GooglePlatform.InitGooglePlayApi();
        // Host takes started intents in order, so the first is the first request's activity and
        // the second is the repeat's.
        GooglePlayActivity host = Host(app, GooglePlayActivity.class), again = Host(app, GooglePlayActivity.class);
        AppDriver.Idle();
        assertTrue(GooglePlayAPI.Instance().IsSignedIn());
        assertTrue(host.isFinishing());
        assertTrue(again.isFinishing());

        GooglePlatform.UnlockAchievement("first_win", true);
        GooglePlatform.IncrementAchievements("ten_wins", 3);
        GooglePlatform.ShowArchievemet();
        List<String> calls = Games.Achievements.getRecordedCalls();
        assertEquals(Arrays.asList("unlock first_win", "increment ten_wins 3"), calls.subList(before, calls.size()));
        // ShowArchievemet starts the SHOW_ACHIEVEMENTS activity for result from the main activity.
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(app).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void UnityCallsOpenTheWebFrameAndTheLoginUI() throws Exception
    {
        MainActivity app = AppDriver.Start();
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new UnityPlugin(app);
        MarsPlatform.UnityFC_OpenWebFrame();
        AwaitFrame(1);
        ((EditText) View(1, "editText")).setText("127.0.0.1:18080/rules/tw");
        Click(1, "buttonConnect");
        assertEquals("http://127.0.0.1:18080/rules/tw", shadowOf((WebView) View(1, "webView")).getLastLoadedUrl());
        // The send button's message comes back as doMsgProcessDelegateTest with the three values
        // value5, value6 and value7.
        Click(1, "buttonSendMsgToUnity");
        AwaitCall("doMsgProcessDelegateTest [value5, value6, value7]");

        // Opening the main frame from Unity shows the login panel, frame 109.
        MarsPlatform.UnityFC_OpenMainFrame();
        AwaitFrame(109);
    }

    @Test
    public void BoardsDrawOnTheTopSurfaceAndMessageSevenAddsBoardTwo() throws Exception
    {
        AppDriver.Start();
        // Board 1 goes onto surface 1, which becomes the first child of MainLayout as a
        // TopSurfaceView.
        ViewMgr.Instance().AddBordToSurface(1, 1);
        View surface = MarsMain.Instance().MainLayout().getChildAt(0);
        assertTrue(surface instanceof TopSurfaceView);
        // split("") yields the eight steps 0 to 7. After them, the checks below find board 2 on
        // the surface as well as board 1.
        for (String step : "01234567".split(""))
            ViewMgr.Instance().SendMessageToBoard(1, Test1DrawingBoard.MESSAGE_DRAW_IMG, new String[]{step});
        AppDriver.Idle();
        // Looked up by board id once the looper has idled, the queue holds both boards with their
        // own types.
        assertTrue(((SurfaceViewBase) surface).ExtractFromSyncQueue(2) instanceof Test2DrawingBoard);
        assertTrue(((SurfaceViewBase) surface).ExtractFromSyncQueue(1) instanceof Test1DrawingBoard);
    }

    @Test
    public void InstallAppOpensTheStoreOnlyWhenMissing() throws Exception
    {
        MainActivity app = AppDriver.Start();
        // Without the package, InstallAPP opens its market page. Once the package is installed, it
        // starts nothing and VerificateApp returns true.
        PackageManager.InstallAPP("com.pribevan.othergame");
        assertEquals("market://details?id=com.pribevan.othergame", shadowOf(app).getNextStartedActivity().getDataString());
        Install("com.pribevan.othergame");
        assertTrue(PackageManager.VerificateApp("com.pribevan.othergame"));
        PackageManager.InstallAPP("com.pribevan.othergame");
        assertNull(shadowOf(app).getNextStartedActivity());
        // VerificateApp is false for a package this test never installed.
        assertFalse(PackageManager.VerificateApp("com.instagram.android"));
    }
}
