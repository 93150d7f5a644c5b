// Stand-in for the Facebook SDK 4.x (com.facebook.login.LoginManager): plain replacement so the project's code runs; not the real SDK.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.PendingResult;
import com.facebook.internal.StandInGraphStore;

import java.util.Collection;
import java.util.List;

public class LoginManager {
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager instance;

    private final PendingResult<LoginResult> pending = new PendingResult<LoginResult>();

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    // Grants what is asked (plus earlier grants), unless a test asked for a cancel or a declined permission;
    // the answer reaches the activity's onActivityResult.
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /**
     * The SDK opens its login screen or the Facebook app; here the LoginResult is built at once
     * and handed to PendingResult for the activity.
     */
    private void logIn(Activity activity, Collection<String> permissions) {
        String appId = FacebookSdk.getApplicationId();
        if (appId == null) {
            pending.fail(activity, PendingResult.LOGIN_REQUEST_CODE,
                    new FacebookException("No Facebook application id has been set"));
            return;
        }
        if (StandInGraphStore.takeCancel()) {
            pending.cancel(activity, PendingResult.LOGIN_REQUEST_CODE);
            return;
        }
        List<String> granted = StandInGraphStore.grant(appId, permissions);
        String userId = StandInGraphStore.userId(appId);
        // The token names the user (the stand-in game server reads the part before the first ':')
        String token = userId + ":" + appId + ":" + String.join(",", granted);
        AccessToken accessToken = new AccessToken(token, appId, userId, granted,
                System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        pending.answer(activity, PendingResult.LOGIN_REQUEST_CODE, new LoginResult(accessToken));
    }

    /**
     * The SDK's logOut also clears the current Profile; this one clears only the access token.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        pending.deliverOn(callbackManager, PendingResult.LOGIN_REQUEST_CODE, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken.setCurrentAccessToken(result.getAccessToken());
                callback.onSuccess(result);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(error);
            }
        });
    }
}
