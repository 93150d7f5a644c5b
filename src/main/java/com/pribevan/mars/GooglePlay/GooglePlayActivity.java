/*
 * Connects the shared Google API client stored in GooglePlayAPI.mClient to the Games API and
 * passes its connection events on to GooglePlayAPI.callback and GooglePlayAPI.listener. onCreate
 * builds and connects the client if none exists, reconnects an existing client that is not
 * connected, or finishes at once if it is already connected. A successful connection closes the
 * activity, while suspension and failure leave it open. onActivityResult handles results that come
 * back under the resolution request code.
 */
package com.pribevan.mars.GooglePlay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

public class GooglePlayActivity  extends Activity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Set to the newest instance in onCreate and not cleared anywhere here.
     */
    public static Activity Instance = null;
    private static final int REQUEST_ACHIEVEMENTS = 1000;
    /**
     * The only request code that onActivityResult acts on.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    private static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance = this;
        try {
            // The client is static, so it outlives this activity; the builder registers this
            // instance for callbacks only when the client is first created.
            if (GooglePlayAPI.mClient == null) {
                 GooglePlayAPI.mClient = new GoogleApiClient.Builder(this)
                        .addApi(Games.API)
                        .addScope(Games.SCOPE_GAMES)
                        .setViewForPopups(MarsMain.Instance().MainLayout().getRootView())
                        .setGravityForPopups(49)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                 GooglePlayAPI.mClient.connect();
            }
            else if (GooglePlayAPI.mClient != null && GooglePlayAPI.mClient.isConnected() == false) {
                GooglePlayAPI.mClient.registerConnectionCallbacks(this);
                GooglePlayAPI.mClient.registerConnectionFailedListener(this);
                GooglePlayAPI.mClient.connect();
            }
            else {
                // Already connected, so the activity closes without forwarding any callback.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConnected(Bundle bundle) {
        UjLog.LogInfo ("[GooglePlayActivity]onConnected");
        // The callback is forwarded before finish; if GooglePlayAPI.callback is null this throws
        // and finish is skipped.
        GooglePlayAPI.callback.onConnected(bundle);
        finish();
    }

    @Override
    public void onConnectionSuspended(int i) {
        UjLog.LogInfo("[GooglePlayActivity]onConnectionSuspended: " + i);
        // Unlike onConnected, this does not finish the activity.
        GooglePlayAPI.callback.onConnectionSuspended(i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        UjLog.LogInfo("[GooglePlayActivity]onConnectionFailed : result=" + connectionResult.toString());
        // Failure does not finish the activity, so it stays open for a result delivered to
        // onActivityResult.
        GooglePlayAPI.listener.onConnectionFailed(connectionResult);
    }


    /**
     * Calls connect if the client is not connected and reconnect if it is; mClient must be
     * non-null.
     */
    public void reconnectClient() {
        if (!GooglePlayAPI.mClient.isConnected()) {
            UjLog.LogWarn("reconnectClient() called when client is not connected.");
            GooglePlayAPI.mClient.connect();
        } else {
            // This will reestablish an active (authenticated) session with the server.
            UjLog.LogInfo("Reconnecting client.");
            GooglePlayAPI.mClient.reconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {

        UjLog.LogInfo("[GooglePlayActivity] resultcode:" + requestCode + " responseCode:" + responseCode );
        switch (requestCode) {
            case REQUEST_CODE_RESOLVE_ERR:
                if (responseCode == Activity.RESULT_OK) {
                    UjLog.LogInfo("[GooglePlayActivity] result: Resolution was RESULT_OK, so connecting current client again.");
                    GooglePlayAPI.mClient.connect();
                } else if (responseCode == 10001) {
                    UjLog.LogInfo("[GooglePlayActivity] result: Resolution was RECONNECT_REQUIRED, so reconnecting.");
                    GooglePlayAPI.mClient.connect();
                } else if (responseCode == Activity.RESULT_CANCELED) {
                    UjLog.LogInfo("[GooglePlayActivity] result: Got a cancellation result, so disconnecting.");
                    // Disconnects the shared client; a later onCreate sees it not connected and
                    // connects it again.
                    GooglePlayAPI.mClient.disconnect();
                } else {
                    UjLog.LogInfo("[GooglePlayActivity] result: responseCode=" + responseCode);
                }
                break;
            default:
                UjLog.LogInfo("[GooglePlayActivity] result: request code not meant for us. Ignoring.");
        }
    }
}
