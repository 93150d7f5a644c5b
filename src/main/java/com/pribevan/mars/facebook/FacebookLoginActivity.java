/*
 * Runs a Facebook read-permission login when the activity is created, using the permission array
 * and platform number from the launching intent's extras. onCreate initializes the SDK under the
 * mars app id, starts the login and registers a callback on LoginManager. onActivityResult then
 * feeds the returned result into the CallbackManager, which fires that callback, and finishes. On
 * success the token is stored in FacebookPrefs and handed to LoginMgr, and the user id is reported
 * to the Facebook agent. Every outcome sets FacebookDefine.PermissionRequestState and sends a
 * message tagged LOGIN_API.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

import java.util.Arrays;

public class FacebookLoginActivity extends Activity {
    CallbackManager callbackManager;
    /**
     * This is the platform number handed to LoginMgr on success, and it starts at 16. Each
     * onCreate overwrites it from the intent's platform extra, where a missing extra yields 0.
     * Because it is static, the callback reads the latest value.
     */
    private static int _platform = 16;
    private static FacebookLoginActivity _activty = null;
    /**
     * Returns the instance recorded by onCreate. If none has been recorded yet, it constructs one
     * directly.
     */
    public static FacebookLoginActivity Instance() {
        if (_activty == null) {
            _activty = new FacebookLoginActivity();
        }

        return _activty;
    }

    AccessToken accessToken;
    AccessTokenTracker accessTokenTracker;
    ProfileTracker profileTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activty = this;
        UjLog.LogInfo("Facebook activity onCreate");

        // Instance() returns this activity here because _activty was assigned on the line above,
        // so the SDK is initialized with this context.
        FacebookLoginActivity.Instance().Init_FacebookSDK();

        Bundle intent_data = getIntent().getExtras();
        String[] _permission = intent_data.getStringArray("permission");
        _platform = intent_data.getInt("platform");

        callbackManager = CallbackManager.Factory.create();
        // Without a permission array, no login starts and no callback is registered. Only an error
        // is logged, and no activity result arrives to finish the activity.
        if (_permission == null) {
            UjLog.LogErr("Facebook Login Need Permissions");
        } else {
            UjLog.LogInfo("permissions : " + Arrays.toString(_permission));
            // The callback is registered right after the login starts but still within onCreate,
            // so it is in place before onActivityResult can deliver any result.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(_permission));
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(final LoginResult loginResult) {
                    UjLog.LogInfo("Facebook UserId: " + loginResult.getAccessToken().getUserId());
                    UjLog.LogInfo("Used Facebook Permissions: " + loginResult.getAccessToken().getPermissions());
                    // Stores the SDK's current access token, not the loginResult one, under the
                    // login token key.
                    FacebookPrefs.Instance().SetToken(FacebookDefine.FACEBOOK_TOKEN_LOGIN, AccessToken.getCurrentAccessToken());
                    // Hands the raw token string to LoginMgr together with the platform number
                    // read from the intent.
                    LoginMgr.Instance().RequestDispatcherSns(FacebookLoginActivity._platform, loginResult.getAccessToken().getToken());
                    FacebookDefine.PermissionRequestState = FacebookDefine.STATE_SUCCESS;
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                            FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
                            new String[] {
                                    FacebookPlatform.LOGIN_API,
                                    loginResult.getAccessToken().getUserId()
                            });
                }

                @Override
                public void onCancel() {
                    UjLog.LogInfo("FacebookLoginActivity onCancel");
                    // Cancel and error dismiss the wait progress; success does not dismiss it
                    // here.
                    WaitProgress.Instance().DismissProgress();
                    FacebookDefine.PermissionRequestState = FacebookDefine.STATE_CANCEL;
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                            FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG,
                            new String[] {
                                    FacebookPlatform.LOGIN_API
                            });
                }

                @Override
                public void onError(FacebookException e) {
                    UjLog.LogErr(e.getMessage());
                    FacebookDefine.PermissionRequestState = FacebookDefine.STATE_ERROR;
                    //FaceBook API 呼叫錯誤
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                            FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
                            new String[] {
                                    FacebookPlatform.LOGIN_API, e.getMessage()
                            });
                    WaitProgress.Instance().DismissProgress();
                    // An authorization failure also forces a Facebook logout through
                    // FacebookPlugin, after the error has already been reported.
                    if (e instanceof FacebookAuthorizationException) {
                        FacebookPlugin.Instance().ForceLogOut();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UjLog.LogInfo("FacebookLoginActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // The callback fires inside this call, and the activity finishes regardless of the
        // outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    /**
     * These lifecycle overrides only defer to Activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Initializes the SDK with this activity as context and sets FACEBOOK_MARS_APP_ID, whereas the
     * invite and share activities use FACEBOOK_GAME_APP_ID. Exceptions are printed and ignored,
     * and the Inited log line is written either way.
     */
    public void Init_FacebookSDK() {
        //Facebook Init
        try {
            FacebookSdk.sdkInitialize(this);
            FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_MARS_APP_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        UjLog.LogInfo("Inited_FacebookSDK");
    }
}
