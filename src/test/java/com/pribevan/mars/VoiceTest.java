package com.pribevan.mars;

import static com.pribevan.mars.AppDriver.Text;
import static com.pribevan.mars.AppDriver.Await;
import static com.pribevan.mars.AppDriver.AwaitCall;
import static com.pribevan.mars.AppDriver.Calls;
import static com.pribevan.mars.AppDriver.Click;
import static com.pribevan.mars.AppDriver.View;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.PermissionProxyActivity;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.recordofvoice.VoiceRecorder;
import com.pribevan.mars.standin.StandInServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest
{
    /**
     * Uploaded, stored and downloaded copies are compared with these bytes exactly, so any change
     * on the way fails an assertion.
     */
    private static final byte[] VOICE = {0, 1, 2, (byte) 0xff, '\r', '\n', '-', '-', 3};
    /**
     * Granted directly in tests that skip the permission dialogs.
     */
    private static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Filled in creation order by the create listener set in StartWithPlayer and read by index in
     * Playing.
     */
    private final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());

    private static void Answer(String message, int button)
    {
        // Checks the message of the newest dialog first, so a wrong dialog fails here; Idle then
        // runs what the click posted before the next check.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        AppDriver.Idle();
    }

    // Confirms the app's question, then the host answers the system request (rationale: it would ask again)
    private static void Request(String question, int result, boolean rationale)
    {
        Answer(question, DialogInterface.BUTTON_POSITIVE);
        // Accepting the question makes the app start PermissionProxyActivity; its intent carries
        // the permissions to ask for.
        Intent request = shadowOf(AppDriver.Activity).getNextStartedActivity();
        String[] permissions = request.getStringArrayExtra("permissions");
        PermissionProxyActivity proxy = Robolectric.buildActivity(PermissionProxyActivity.class, request).setup().get();
        // The rationale flag decides the app's next dialog after a denial: true brings the
        // explanation again, false the one that leads to the settings.
        shadowOf(proxy.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], rationale);
        if (result == PackageManager.PERMISSION_GRANTED)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // Every permission gets the same result, handed to the proxy as the system would after
        // asking.
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        proxy.onRequestPermissionsResult(1, permissions, results);
        AppDriver.Idle();
    }

    // The host's recorder writes the file the code names
    private static File Recorded() throws Exception
    {
        // Call only after recording starts, since currentVoicePath is the path that start chose.
        File file = new File(VoiceRecorder.Instance().currentVoicePath);
        Files.write(file.toPath(), VOICE);
        return file;
    }

    private static File Dss(String name)
    {
        // Local copies of uploaded and downloaded voices live in this folder under the app's
        // external files directory.
        return new File(AppDriver.Activity.getExternalFilesDir(DSSManager.FolderName), name);
    }

    // The host plays any file for 100 ms
    private void StartWithPlayer() throws Exception
    {
        AppDriver.Start();
        // MediaInfo(100, 0) gives a 100 ms duration and no preparation delay, so idling 100 ms
        // ends the playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private ShadowMediaPlayer Playing(int count, String path) throws Exception
    {
        Await("player " + count, () -> players.size() == count);
        ShadowMediaPlayer player = players.get(count - 1);
        // The player must read the local copy in the DSS folder, whether it was kept from the
        // upload or just downloaded.
        assertEquals(DataSource.toDataSource(path), player.getDataSource());
        AppDriver.Idle();
        return player;
    }

    @Test
    public void RecordStartThenStopUploadsTheVoiceWithTheDssKeyOfTheLogin() throws Exception
    {
        AppDriver.Start();
        LoginMgr.Instance().LoginByOneClick();
        AwaitCall("doMsgProcessDelegateSuccess");
        // The upload key is built from the player ID, so recording starts only once the login has
        // given the DSS a session key.
        Await("DSS key", () -> !DSSManager.Instance().GetSessionKey().equals(""));
        Click(117, "RecordStart");
        Request(Text(R.string.VoicePermissionSetting), PackageManager.PERMISSION_GRANTED, true);
        assertEquals(Text(R.string.VoiceRecord), ShadowToast.getTextOfLatestToast());
        File voice = Recorded();
        Click(117, "RecordStop");
        AwaitCall("doMsgProcessVoiceUploadSuccess");
        String key = "voice/" + LoginMgr.Instance().GetPlayerID() + "/" + voice.getName();
        assertTrue(Calls.toString(), Calls.contains("doMsgProcessVoiceUploadSuccess [" + key + "]"));
        assertEquals(key, DSSManager.Instance().currentDownloadKey);
        assertArrayEquals(VOICE, StandInServer.Instance().files.get(key));
        // After upload the recording is gone from its path, and the same bytes sit under its name
        // in the DSS folder.
        assertFalse(voice.exists());
        assertArrayEquals(VOICE, Files.readAllBytes(Dss(voice.getName()).toPath()));
    }

    @Test
    public void RecordAutoStopsItselfAfterFiveSecondsAndUploadsWithoutALogin() throws Exception
    {
        AppDriver.Start();
        Click(117, "RecordAuto");
        Request(Text(R.string.VoicePermissionSetting), PackageManager.PERMISSION_GRANTED, true);
        // Nothing stops the recording here, so the upload must come from the automatic stop at
        // least 5000 ms after it began.
        long started = System.currentTimeMillis();
        File voice = Recorded();
        AwaitCall("doMsgProcessVoiceUploadSuccess");
        assertTrue(System.currentTimeMillis() - started >= 5000);
        // Without a login the key uses anon in place of the player ID, and the upload success is
        // the only callback.
        assertEquals("[doMsgProcessVoiceUploadSuccess [voice/anon/" + voice.getName() + "]]", Calls.toString());
    }

    @Test
    public void CancelDeletesTheRecordingAndUploadsNothing() throws Exception
    {
        AppDriver.Start();
        Click(117, "RecordStart");
        Request(Text(R.string.VoicePermissionSetting), PackageManager.PERMISSION_GRANTED, true);
        File cancelled = Recorded();
        Click(117, "Cancel");
        assertEquals(Text(R.string.VoiceCancel), ShadowToast.getTextOfLatestToast());
        assertFalse(cancelled.exists());

        // Permission was granted above, so the direct start and stop run without dialogs and
        // upload only the new file.
        MarsPlatform.RecordStart_SyncLock();
        File voice = Recorded();
        MarsPlatform.RecordStop_SyncLock();
        AwaitCall("doMsgProcessVoiceUploadSuccess");
        assertEquals("[doMsgProcessVoiceUploadSuccess [voice/anon/" + voice.getName() + "]]", Calls.toString());
    }

    @Test
    public void DownloadAndPlayUsesTheLocalCopyOrDownloadsAKeyNotHeld() throws Exception
    {
        StartWithPlayer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        Click(117, "RecordStart");
        File voice = Recorded();
        Click(117, "RecordStop");
        AwaitCall("doMsgProcessVoiceUploadSuccess");
        String key = DSSManager.Instance().currentDownloadKey;
        // With the server copy removed, a successful play proves the local copy from the upload
        // was used.
        StandInServer.Instance().files.remove(key);
        // Voice volume 50 shows on the player as 0.5.
        MarsPlatform.SetVoiceVolume(50);
        Click(117, "DownloadAndPlay");
        assertEquals(0.5f, Playing(1, Dss(voice.getName()).getPath()).getLeftVolume(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AwaitCall("doMsgProcessVoicePlayComplete");
        // Index 0 holds the upload success, so the completion carrying the key is the second
        // entry.
        assertEquals("doMsgProcessVoicePlayComplete [" + key + "]", Calls.get(1));

        String other = "voice/7/other.m4a";
        StandInServer.Instance().files.put(other, VOICE);
        // A key with no local copy is downloaded into the DSS folder under its last path segment,
        // here other.m4a.
        MarsPlatform.DownloadAndPlayFile(other);
        Playing(2, Dss("other.m4a").getPath()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        AppDriver.Idle();
        // The error reports MEDIA_ERROR_UNKNOWN (1) and MEDIA_ERROR_IO (-1004) as what and extra.
        assertEquals("doMsgProcessVoicePlayError [" + other + ", what=1, extra=-1004]", Calls.get(2));
        assertArrayEquals(VOICE, Files.readAllBytes(Dss("other.m4a").toPath()));

        // the local copy the player cannot read is reported as a play error
        Calls.clear();
        // setDataSource on the kept copy throws; the app reports it with the same what and extra
        // as the listener error above, and raises nothing else.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Dss("other.m4a").getPath()), new IOException("unreadable"));
        MarsPlatform.DownloadAndPlayFile(other);
        AwaitCall("doMsgProcessVoicePlayError");
        assertEquals("[doMsgProcessVoicePlayError [" + other + ", what=1, extra=-1004]]", Calls.toString());
    }

    @Test
    public void KeyMapKeepsItsKeysAcrossStartsAndDropsTheOldestFilesAtTheCap() throws Exception
    {
        AppDriver.Start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        for (int index = 0; index < DSSManager.MaxDownloadKeyMapSize; index++)
        {
            Files.write(Dss(index + ".m4a").toPath(), VOICE);
            DSSManager.Instance().WriteDownloadKeyToKeyMap("voice/1/" + index + ".m4a");
        }
        // Starting again before adding a key shows the map is still full after a restart.
        StartWithPlayer();
        MarsPlatform.DownloadAndPlayFile("voice/1/99.m4a");
        Playing(1, Dss("99.m4a").getPath());
        // Adding a key past the cap deletes the RemoveOverdueFileCount oldest files: names 0 up to
        // RemoveOverdueFileCount - 1 are gone, and the next one stays.
        for (int index = 0; index <= DSSManager.RemoveOverdueFileCount; index++)
            assertEquals(index == DSSManager.RemoveOverdueFileCount, Dss(index + ".m4a").exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AwaitCall("doMsgProcessVoicePlayComplete");
        // This early key goes to the download agent, and the server's 404 comes back as a net
        // error after the play completion at index 0.
        MarsPlatform.DownloadAndPlayFile("voice/1/5.m4a");
        AwaitCall("doMsgProcessDelegateNetError");
        assertEquals("doMsgProcessDelegateNetError [2, 404, agentID=VoiceDownloadAgent, cmdID=1]", Calls.get(1));
    }

    @Test
    public void DeniedPermissionsStopRecordAndPlayWithTheReasonOrTheSettings() throws Exception
    {
        MainActivity activity = AppDriver.Start();
        // Per row: the app's question, the explanation shown after a refusal, and the dialog that
        // leads to the settings.
        int[][] texts = {{R.string.VoicePermissionSetting, R.string.VoiceNeedPermission, R.string.VoicePermissionGet},
                {R.string.VoicePlayPermissionSetting, R.string.VoicePlayNeedPermission, R.string.VoicePlayPermissionGet}};
        String[] buttons = {"RecordStart", "DownloadAndPlay"};
        for (int job = 0; job < 2; job++)
        {
            // Three rounds per job: refusing the app's own question, a system denial with
            // rationale, then one without.
            Click(117, buttons[job]);
            Answer(Text(texts[job][0]), DialogInterface.BUTTON_NEGATIVE);
            Answer(Text(texts[job][1]), DialogInterface.BUTTON_POSITIVE);
            Click(117, buttons[job]);
            Request(Text(texts[job][0]), PackageManager.PERMISSION_DENIED, true);
            Answer(Text(texts[job][1]), DialogInterface.BUTTON_POSITIVE);
            Click(117, buttons[job]);
            Request(Text(texts[job][0]), PackageManager.PERMISSION_DENIED, false);
            // Cleared so the only started activity left is what the last positive answer opens.
            shadowOf(activity).clearNextStartedActivities();
            Answer(Text(texts[job][2]), DialogInterface.BUTTON_POSITIVE);
            Intent settings = shadowOf(activity).getNextStartedActivity();
            // Recording opens the app details settings; playback opens nothing.
            assertEquals(job == 0 ? Settings.ACTION_APPLICATION_DETAILS_SETTINGS : null, settings == null ? null : settings.getAction());
        }
        assertEquals("", VoiceRecorder.Instance().currentVoicePath);
        assertTrue(Calls.isEmpty());
    }

    @Test
    public void VolumeButtonsReadAndSetTheMusicStream() throws Exception
    {
        AppDriver.Start();
        AudioManager audio = (AudioManager) AppDriver.Activity.getSystemService(Context.AUDIO_SERVICE);
        EditText text = View(117, "VolumeText");
        Click(117, "VolumeMaxGetLabel");
        assertEquals(Integer.toString(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), text.getText().toString());
        // After 7 is set, an empty text and one beyond int range are both ignored, so reading back
        // gives 7.
        text.setText("7");
        Click(117, "VolumeSetLabel");
        text.setText("");
        Click(117, "VolumeSetLabel");
        text.setText("99999999999");
        Click(117, "VolumeSetLabel");
        Click(117, "VolumeGetLabel");
        assertEquals("7", text.getText().toString());
        Click(117, "AdjustVolumeShowUI");
        // The shadow keeps per-stream state in a private field; its flag shows the last adjust
        // call passed FLAG_SHOW_UI.
        Object music = ((Map<?, ?>) ReflectionHelpers.getField(shadowOf(audio), "streamStatus")).get(AudioManager.STREAM_MUSIC);
        assertEquals(AudioManager.FLAG_SHOW_UI, (int) ReflectionHelpers.callInstanceMethod(music, "getFlag"));
        assertEquals(7, MarsPlatform.GetVolume());

        // SetVolume clamps: 99 ends at the maximum and -1 at 0.
        MarsPlatform.SetVolume(99);
        assertEquals(MarsPlatform.GetMAXVolume(), MarsPlatform.GetVolume());
        MarsPlatform.SetVolume(-1);
        assertEquals(0, MarsPlatform.GetVolume());
    }
}
