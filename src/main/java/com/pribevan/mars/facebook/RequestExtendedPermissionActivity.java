/*
 * Short-lived activity that asks Facebook for extra read or publish permissions through
 * LoginManager, using the type, permission and isLogin extras of its starting intent. The
 * LoginResult reaches the registered callback when onActivityResult forwards it to
 * callbackManager, after which the activity finishes. Each outcome sets the shared
 * FacebookDefine.PermissionRequestState and reports to the PLATFORM_FACEBOOK_AGENT with
 * REQUEST_PERMISSION_API first. A successful grant also stores the token and may complete a Mars
 * login or a pending bind.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import java.util.Arrays;

public class RequestExtendedPermissionActivity extends Activity {
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UjLog.LogInfo("RequestExtendedPermissionActivity onCreate");

        Bundle intent_data = getIntent().getExtras();
        // Any type other than TYPE_PUBLISH, including a missing one read as 0, asks for read
        // permissions.
        int _type = intent_data.getInt("type");
        String[] _permission = intent_data.getStringArray("permission");
        // Final because the anonymous callback reads it to decide whether this grant completes a
        // login.
        final boolean _isLogin = intent_data.getBoolean("isLogin");

        FacebookSdk.sdkInitialize(this);
        FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);
        callbackManager = CallbackManager.Factory.create();

        UjLog.LogInfo("permissions : " + Arrays.toString(_permission));
        if (_type == FacebookDefine.TYPE_PUBLISH) {
            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(_permission));
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(_permission));
        }
        // Registering after the login call still catches its result, because the LoginResult is
        // delivered only when onActivityResult passes it to callbackManager, which happens after
        // onCreate returns.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                UjLog.LogInfo("Used Facebook Permissions: " + loginResult.getAccessToken().getPermissions());
                // The token is stored before any of the messages below are sent, whichever branch
                // runs.
                FacebookPrefs.Instance().SetToken(FacebookDefine.FACEBOOK_TOKEN_GAME, loginResult.getAccessToken());
                if (_isLogin) {
                    // In the login case, the Mars agent gets the access token, login session and
                    // pass key from LoginMgr, then a toast and view message 0 follow; the Facebook
                    // success message below is sent as well.
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{
                            LoginMgr.Instance().GetAccessToken(), LoginMgr.Instance().GetLoginSession(), LoginMgr.Instance().GetPassKey()});
                    UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                    ViewMgr.Instance().SendMessageToViewMgr(0, null);
                } else if (LoginMgr.Instance().GetBindMode() != -1) {
                    // Otherwise, a bind mode other than -1 marks a pending bind: the player id and
                    // the literal 16 are reported, and the mode is reset to -1 so a later grant
                    // does not report the bind again.
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS, new String[]{LoginMgr.Instance().GetPlayerID(), Integer.toString(16)});
                    LoginMgr.Instance().SetBindMode(-1);
                }
                // Set before the success message goes out, so a receiver reading
                // PermissionRequestState already sees STATE_SUCCESS.
                FacebookDefine.PermissionRequestState = FacebookDefine.STATE_SUCCESS;
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                        FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
                        new String[] {
                                FacebookPlatform.REQUEST_PERMISSION_API,
                                loginResult.getAccessToken().getUserId()
                        });
            }

            @Override
            public void onCancel() {
                UjLog.LogInfo("RequestExtendedPermissionActivity onCancel");
                // Cancel and error both dismiss the shared wait progress dialog.
                WaitProgress.Instance().DismissProgress();
                FacebookDefine.PermissionRequestState = FacebookDefine.STATE_CANCEL;
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                        FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG,
                        new String[] {
                                FacebookPlatform.REQUEST_PERMISSION_API
                        });
            }

            @Override
            public void onError(FacebookException e) {
                UjLog.LogErr(e.getMessage());
                FacebookDefine.PermissionRequestState = FacebookDefine.STATE_ERROR;
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                        FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
                        new String[] {
                                FacebookPlatform.REQUEST_PERMISSION_API, e.getMessage()
                        });
                WaitProgress.Instance().DismissProgress();
                // An authorization failure additionally forces a Facebook logout after the error
                // has been reported.
                if (e instanceof FacebookAuthorizationException) {
                    FacebookPlugin.Instance().ForceLogOut();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UjLog.LogInfo("RequestExtendedPermissionActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what fires the callback above; the activity finishes afterwards,
        // whatever the outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
