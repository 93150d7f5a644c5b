/*
 * Records microphone audio to an AAC .m4a file in the app's external files directory and, on a
 * normal stop, hands the file to DSSManager for upload. The single instance starts a daemon Timer
 * that ticks every 100 ms. For timed recordings, each tick advances a counter, and the recording
 * is stopped and uploaded once the counter reaches its limit. Start, stop, cancel and the timer
 * tick each take _syncLock before touching recorder state. A start made before permission is
 * confirmed only stores the requested length and runs the permission flow, which calls the start
 * again once permission is granted.
 */
package com.pribevan.mars.recordofvoice;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecorder
{
    /**
     * Delay before the first tick and period between ticks, in milliseconds, as passed to
     * Timer.schedule.
     */
    public static final long NETWORK_TIMER_DELAY = 33;
    public static final long NETWORK_TIMER_PEROID = 100;
    private static VoiceRecorder _instance = null;
    /**
     * Checked and requested as one group before recording on API 23 and later.
     */
    private static String[] PERMISSIONS_AUDIO_STORAGE = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Full path of the latest recording; DeleteAudioData removes this file.
     */
    public String currentVoicePath = "";
    private String path = "";
    private String fileName = "";
    private MediaRecorder _recorder = null;
    private boolean _recording = false;
    /**
     * Tick limit for the current timed recording, or -1 when no timed recording is running, which
     * makes the timer task do nothing.
     */
    private int _recordSec = 0;
    /**
     * Length passed to the last start call, kept so the permission callbacks can retry the start
     * with the same value.
     */
    private int _tempRecordSec = 0;
    private int _recordCount = -1;
    /**
     * Set to true only when external storage reports MEDIA_MOUNTED at construction.
     */
    private boolean _externalStorage = false;
    private final Object _syncLock = new Object();
    /**
     * Once true, later starts skip the permission flow; the cancel and denial paths set it back to
     * false.
     */
    private boolean _permissionConfirmed = false;

    public VoiceRecorder()
    {
        String sdStatus = Environment.getExternalStorageState();
        if ( Environment.MEDIA_MOUNTED.equals(sdStatus) ) {
            UjLog.LogInfo("External storage get.");
            _externalStorage = true;
        }
        RunTask();
    }

    public static VoiceRecorder Instance()
    {
        if ( _instance == null )
        {
            _instance = new VoiceRecorder();
        }
        return _instance;
    }

    private void RunTask()
    {
        // Timer(true) runs its thread as a daemon, so it does not keep the process alive; it keeps
        // ticking for the life of the instance.
        Timer recordTimer  = new Timer(true);
        recordTimer.schedule ( new VoiceRecorderUpdate(), NETWORK_TIMER_DELAY, NETWORK_TIMER_PEROID );
    }


    public void RecordStart_SyncLock() {
        RecordStart_SyncLock(0);
    }
    /**
     * Record Start
     */
    public void RecordStart_SyncLock(int RecordSec)
    {
        _tempRecordSec = RecordSec;

        // Nothing is recorded on this call; the permission flow calls back into this method with
        // _tempRecordSec once permission is confirmed.
        if( false==_permissionConfirmed ) {
            GetRecordAudioPermission();
            return;
        }

        synchronized(_syncLock)
        {
            // A start while already recording is ignored.
            if(false== _recording )
            {
                UjTools.SafeToast(UjTools.GetStringResource("VoiceRecord"));

                path = MarsMain.Instance().GetContext().getExternalFilesDir(null).toString();

                // The name joins the player ID and the current time in milliseconds, e.g. ID 42 at
                // time 1234 gives 42_1234.m4a.
                fileName = LoginMgr.Instance().GetPlayerID() + "_" + System.currentTimeMillis() + ".m4a";
                currentVoicePath = path + "/" + fileName;

                UjLog.LogInfo("Voice samplerate : " + UjTools.GetIntResource("samplerate"));
                UjLog.LogInfo("Voice bitrate : " + UjTools.GetIntResource("bitrate"));
                if( null==_recorder ) {

                    // Set before prepare so that RecordStop, called on failure below, sees an
                    // active recording and releases the recorder.
                    _recording = true;
                    _recorder = new MediaRecorder();
                    _recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    _recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    _recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    _recorder.setAudioEncodingBitRate(UjTools.GetIntResource("bitrate"));
                    _recorder.setAudioSamplingRate(UjTools.GetIntResource("samplerate"));

                    if( RecordSec > 0 ) {
                        // timer ticks every 100 ms, plus a small margin
                        _recordSec = RecordSec*10 + 15;
                        _recordCount = 0;
                        // For RecordSec 5, the recorder caps the file at 5000 ms while the tick
                        // limit is 5*10+15 = 65 ticks, about 6.5 s, so the timer's stop and upload
                        // come after the recorder's own cap.
                        _recorder.setMaxDuration(RecordSec*1000);
                    }
                    else {
                        // -1 disables the tick check, so an untimed recording runs until a stop or
                        // cancel call.
                        _recordSec = -1;
                        _recordCount = 0;
                    }
                    _recorder.setOutputFile(currentVoicePath);

                    try {
                        _recorder.prepare();
                        _recorder.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        // A failed prepare or start is handled as a cancel, which clears the state
                        // and releases the recorder.
                        RecordStop(false);
                    } catch (IOException e) {
                        e.printStackTrace();
                        RecordStop(false);
                    }
                }

            }
        }
    }

    /**
     * Normal stop: the finished file is uploaded.
     */
    public void RecordStop_SyncLock() {
        synchronized(_syncLock) {
            RecordStop(true);
        }
    }

    /**
     * Cancel: the file is deleted instead of uploaded.
     */
    public void RecordCancel_SyncLock() {
        synchronized(_syncLock) {
            RecordStop(false);
        }
    }

    /**
     * Record Stop
     */
    private void RecordStop(boolean bUpload)
    {
        // Does nothing unless a recording is active, so a second stop or cancel has no effect.
        if(_recording)
        {
            // The timer fields are reset first, so the next tick sees no timed recording.
            _recordSec = -1;
            _recordCount = 0;
            _recording = false;

            try {
                _recorder.stop();
            }catch (RuntimeException e) {
                UjTools.SafeToast(UjTools.GetStringResource("VoiceCancel"));
                UjLog.LogWarn("RecordStop_SyncLock : Note that a RuntimeException is intentionally thrown to the application, if no valid audio/video data has been received when stop() is called. This happens if stop() is called immediately after start(). The failure lets the application take action accordingly to clean up the output file (delete the output file, for instance), since the output file is not properly constructed when this happens.");
                _recorder.release();
                _recorder = null;
                return;
            }

            _recorder.release();
            _recorder = null;

            if( bUpload ) {
                // Uploads by directory and file name, which together form currentVoicePath.
                DSSManager.Instance().UploadFile(path, fileName);
            }
            else {
                UjTools.SafeToast(UjTools.GetStringResource("VoiceCancel"));
                DeleteAudioData();
            }
        }
    }

    /*
     *  request permissions
     */
    public void GetRecordAudioPermission()
    {
        // Runtime permissions apply from API 23 (M); on older versions the else branch marks
        // permission confirmed and retries the start at once.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            // If the request is confirmed, the pending start is retried; if it is cancelled, an
            // information dialog is shown; if it is denied, the user is offered the app's
            // permission settings.
            final PermissionManager.PermissionRequestCallbacks callback = new PermissionManager.PermissionRequestCallbacks() {
                public void OnConfirm(String[] permissions) {
                    UjLog.LogInfo("permission request OnConfirm");
                    _permissionConfirmed = true;

                    //權限允許再rec one time
                    RecordStart_SyncLock(_tempRecordSec);
                }

                public void OnCancel(String[] permissions) {
                    UjLog.LogInfo("permission request OnCancel");
                    _permissionConfirmed = false;
                    UjAlertDialog.Event event = new UjAlertDialog.Event() {

                        public void OnConfirm() {
                        }

                        public void OnCancel() {
                        }
                    };
                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoiceNeedPermission"), event, UjAlertDialog.Type.ConfirmOnly);
                }

                public void OnDenied(String[] permissions) {
                    //  權限設定通知
                    UjAlertDialog.Event event = new UjAlertDialog.Event() {

                        public void OnConfirm() {
                            _permissionConfirmed = false;
                            PermissionManager.Instance().OpenPermissionSetting();
                        }

                        public void OnCancel() {
                            _permissionConfirmed = false;
                            UjAlertDialog.Event event = new UjAlertDialog.Event() {
                                public void OnConfirm() {
                                }

                                public void OnCancel() {
                                }
                            };
                            UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoiceNeedPermission"), event, UjAlertDialog.Type.ConfirmOnly);
                        }
                    };
                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoicePermissionGet"), event );

                }
            };

            // If the permissions are missing, an explanatory dialog comes first; only its confirm
            // button issues the system request with the callback above.
            if( false==PermissionManager.Instance().CheckPermissions(PERMISSIONS_AUDIO_STORAGE) ) {
                UjAlertDialog.Event event = new UjAlertDialog.Event() {
                    public void OnConfirm() {
                        PermissionManager.Instance().RequestPermissions(PERMISSIONS_AUDIO_STORAGE, callback, true);
                    }

                    public void OnCancel() {
                        _permissionConfirmed = false;
                        UjAlertDialog.Event event = new UjAlertDialog.Event() {
                            public void OnConfirm() {
                            }

                            public void OnCancel() {
                            }
                        };
                        UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoiceNeedPermission"), event, UjAlertDialog.Type.ConfirmOnly);
                    }
                };
                //沒取得權限,取權限
                UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoicePermissionSetting"), event );
            }
            else {
                _permissionConfirmed = true;
                RecordStart_SyncLock(_tempRecordSec);
            }

        }else {
            _permissionConfirmed = true;
            //  android sdk version lower 6.0 no need get permission or ask
            RecordStart_SyncLock(_tempRecordSec);
        }
    }

    /*
     * Ajust Ui Show Volume
     */
    public void AdjustVolumeShowUI()
    {
        // Writes the current music volume back unchanged with FLAG_SHOW_UI, which only brings up
        // the system volume panel.
        AudioManager audioManager = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        UjLog.LogInfo("AdjustVolumeShowUI, Volume : " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        if(current<0)
        {
            current=0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, AudioManager.FLAG_SHOW_UI);
    }

    /*
     *  get android max volume
     */
    public int GetMAXVolume()
    {
        // Reads the music stream, the same stream that SetVolume and AdjustVolumeShowUI change.
        AudioManager audioManager = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        int v= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        UjLog.LogInfo("GetMAXVolume = " + v);
        return v;
    }

    /*
     *  get android volume
     */
    public int GetVolume()
    {
        AudioManager audioManager = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        int v= audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        UjLog.LogInfo("GetVolume = " + v);
        return v;
    }

    /*
     *  set android volume
     */
    public void SetVolume(int value)
    {
        if (value < 0) {
            value = 0;
        }
        // Clamps the value into 0..max, e.g. 20 with a max of 15 becomes 15; FLAG_PLAY_SOUND plays
        // the system feedback tone on change.
        int max = GetMAXVolume();
        if (value > max) {
            value = max;
        }
        AudioManager audioManager = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_PLAY_SOUND );
    }


    /*
	 *	刪除音檔
	 */
    public void DeleteAudioData() {
        File file = new File(currentVoicePath);
        // The boolean result is ignored, so a missing file goes unnoticed.
        file.delete();

    }

    /**
     *  Voice Recorder update Method
     */
    private class VoiceRecorderUpdate extends TimerTask {

        @Override
        public void run() {
            synchronized(_syncLock)
            {
                // During a timed recording, each tick adds 1 until the count equals _recordSec;
                // the next tick then stops and uploads, e.g. after 65 increments for RecordSec 5.
                // RecordStop sets _recordSec to -1, so later ticks do nothing.
                if(false== (-1==_recordSec) )
                {
                    if( _recordCount < _recordSec ) {
                        _recordCount++;
                    }
                    else if( _recordCount == _recordSec ) {
                        RecordStop(true);
                    }
                }

            }
        }
    }



}
