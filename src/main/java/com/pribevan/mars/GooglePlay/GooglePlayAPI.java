/*
 * Wraps a single shared Google Play Games client so the game can unlock, reveal and increment
 * achievements and open the achievements screen. InitGoogleApiClient either launches
 * GooglePlayActivity when no client exists yet or reconnects an existing, disconnected one. The
 * static callback and listener log connection events, and on failure try a resolution or show an
 * error dialog. Every achievement call first checks IsSignedIn, so it does nothing until the
 * client is connected.
 */
package com.pribevan.mars.GooglePlay;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetMgr;

public class GooglePlayAPI {

    /**
     * Shared by all callers through static access; stays null until assigned outside this class,
     * and IsSignedIn treats null as not signed in.
     */
    public static GoogleApiClient mClient                   = null;
    /**
     * Request code passed with the achievements intent, so the activity's result for that screen
     * arrives tagged 1000.
     */
    private static final int REQUEST_ACHIEVEMENTS           = 1000;
    /**
     * Request code for the connection-resolution flow, whose result goes to
     * GooglePlayActivity.Instance.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR       = 9000;
    private static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;


    private static GooglePlayAPI _instance = null;
    /**
     * Lazily creates the one instance on first call and returns the same object afterwards.
     */
    public static GooglePlayAPI Instance() {
        if (_instance == null) {
            _instance = new GooglePlayAPI();
        }
        return _instance;
    }

    public void InitGoogleApiClient() {
        // When network detection reports false, the method returns without any action, so a later
        // call is needed to start or resume the client.
        if (NetMgr.Instance().NetworkDetect() == true) {

            UjLog.LogInfo("[GooglePlayAPI] InitGoogleApiClient->MarsView:" + MarsMain.Instance().MainLayout().getRootView());

            if (mClient == null) {
                // The client is built and connected by GooglePlayActivity
                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent it = new Intent(MarsMain.Instance().GetActivity(), GooglePlayActivity.class);
                        MarsMain.Instance().GetActivity().startActivity(it);
                    }
                });
            }
            else if (mClient != null && mClient.isConnected() == false) {
                mClient.connect();
            }

        }
    }

    public static GoogleApiClient.ConnectionCallbacks callback = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            UjLog.LogInfo("[GooglePlayService]onConnected");
            try {
                // Wrapped in try because reading the app id can throw; the exception is printed so
                // the connected callback still finishes.
                String appid = Games.getAppId(mClient);
                UjLog.LogInfo("[GooglePlayService]google_appid=" + appid);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onConnectionSuspended(int i) {
            UjLog.LogInfo("[GooglePlayService]onConnectionSuspended: " + i);
        }
    };

    public static GoogleApiClient.OnConnectionFailedListener listener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            UjLog.LogInfo("[GooglePlayService]onConnectionFailed : result=" + connectionResult.toString());
            // A resolvable failure is handed to GooglePlayActivity.Instance, which receives the
            // outcome with request code 9000.
            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(GooglePlayActivity.Instance, REQUEST_CODE_RESOLVE_ERR);
                } catch (IntentSender.SendIntentException e) {
                    // Try connecting again.
                    UjLog.LogInfo("[GooglePlayService]onConnectionFailed  Do reconnect");
                    mClient.connect();
                }
            } else {
                // If no resolution is available, display a dialog with the error message.
                GoogleApiAvailability.getInstance().getErrorDialog(MarsMain.Instance().GetActivity(), connectionResult.getErrorCode(), 0).show();
            }
        }
    };

    public void UnlockAchievement(String achievementId) {
        // Delegates with the notification flag set to true.
        UnlockAchievement(achievementId, true);
    }

    public void UnlockAchievement(String achievementId, boolean showsCompletionNotification) {

        // Unlocking is skipped without any message when the client is null or not connected.
        if (IsSignedIn()) {
            UjLog.LogInfo("[UnlockAchievement] IsSignedIn:" + IsSignedIn());
            Games.Achievements.unlock(mClient, achievementId);
        }

    }

    public void RevealAchievement(String achievementId) {

        if (IsSignedIn()) {
            UjLog.LogInfo("[RevealAchievement] IsSignedIn:" + IsSignedIn());
            Games.Achievements.reveal(mClient, achievementId);
        }
    }

    public void IncrementAchievements(String achievementId, int incValue) {
        if (IsSignedIn()) {
            UjLog.LogInfo("[IncrementAchievements] IsSignedIn:" + IsSignedIn());
            // incValue is passed unchanged as the step count to add to the achievement.
            Games.Achievements.increment(mClient, achievementId, incValue);
        }
    }

    public void ShowArchievemet() {
        if (IsSignedIn()){
            UjLog.LogInfo("[ShowArchievemet] IsSignedIn:" + IsSignedIn());
            MarsMain.Instance().GetActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(mClient), REQUEST_ACHIEVEMENTS);
        }
    }

    public boolean IsSignedIn () {

        if (mClient != null) {
            // Signed in here means only that the shared client exists and reports itself
            // connected.
            return mClient.isConnected();
        }

        return false;
    }
}
