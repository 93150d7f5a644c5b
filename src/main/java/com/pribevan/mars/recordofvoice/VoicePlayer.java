/*
 * Plays one recorded voice file through an Android MediaPlayer and reports the outcome to the
 * engine as a message tagged with the caller's download key. VoicePlayProcess sets the source and
 * starts asynchronous preparation, and onPrepared then starts playback. onCompletion releases the
 * player and sends a completion message, while onError sends an error message with the what and
 * extra codes. SetVoiceVolume stores the volume statically, so it applies to every player created
 * after it is set.
 */
package com.pribevan.mars.recordofvoice;

import android.media.MediaPlayer;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;

public class VoicePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener
{
    private static int _voiceVolume = 100;

    private MediaPlayer _voiceplayer = null;
    private String _path = "";
    private String _downloadKey = "";
    /**
     *  Play Voice
     */
    public void VoicePlayProcess(String path, String downloadKey) {
        _path = path;
        _downloadKey = downloadKey;
        _voiceplayer = new MediaPlayer();

        float volume = _voiceVolume /100.0f;
        _voiceplayer.setVolume(volume, volume);
        try {
            _voiceplayer.setDataSource(path);
        } catch (Exception e) {
            UjLog.LogErr("VoicePlayer error => " + e.toString());
            _voiceplayer.release();
            _voiceplayer = null;
            // The player is already released, so onError is called directly with a null player,
            // reporting MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO as the extra code.
            onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }

        _voiceplayer.setOnPreparedListener(this);
        _voiceplayer.setOnErrorListener(this);
        _voiceplayer.setOnCompletionListener(this);
        _voiceplayer.prepareAsync();
    }

    public static void SetVoiceVolume(int volume)
    {
        _voiceVolume = volume;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        UjLog.LogInfo("VoicePlayer onPrepared");
        _voiceplayer.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        UjLog.LogInfo("VoicePlayer onError");
        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_ERROR, new String[]{ _downloadKey, "what=" + Integer.toString(what), "extra=" + Integer.toString(extra) });
        // For errors raised by MediaPlayer itself, returning false makes it also call
        // onCompletion, which releases the player and sends the completion message as well.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        UjLog.LogInfo("VoicePlayer onCompletion");
        _voiceplayer.release();
        _voiceplayer = null;
        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, new String[]{ _downloadKey });
    }

}
