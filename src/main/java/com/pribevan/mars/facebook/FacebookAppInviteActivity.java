/*
 * Shows the Facebook app-invite dialog as soon as the activity is created, using the link and
 * preview-image URLs passed in the launching intent's extras. onCreate initializes the SDK under
 * the game app id, creates a CallbackManager and registers a callback on the dialog before showing
 * it. The result that comes back to onActivityResult is handed to that manager, which fires the
 * callback, and then the activity finishes. Each outcome is forwarded to the Facebook agent
 * through MarsMain.SendMessage, with APPINVITE_API as the first argument.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

public class FacebookAppInviteActivity extends Activity {
    /**
     * Created in onCreate and used in onActivityResult. The dialog callback only fires once the
     * result is routed through it.
     */
    CallbackManager callbackManager;

    /**
     * Holds the most recently created activity, assigned in onCreate.
     */
    private static FacebookAppInviteActivity _activty = null;
    /**
     * Returns the instance recorded by onCreate. If none has been recorded yet, it constructs one
     * directly.
     */
    public static FacebookAppInviteActivity Instance() {
        if (_activty == null) {
            _activty = new FacebookAppInviteActivity();
        }

        return _activty;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activty = this;
        UjLog.LogInfo("Facebook activity onCreate");

        // Missing extras read as null, since Bundle.getString returns null for an absent key.
        Bundle intent_data   = getIntent().getExtras();
        String appLinkUrl    = intent_data.getString("appLinkUrl");
        String previewImageUrl = intent_data.getString("previewImageUrl");

        // The SDK is initialized and given the game app id before the callback manager and dialog
        // are created.
        FacebookSdk.sdkInitialize(this);
        FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);
        callbackManager = CallbackManager.Factory.create();

        try
        {
            // When the invite dialog is unavailable, nothing is shown or sent. No activity result
            // then arrives, so onActivityResult never finishes this activity.
            if (AppInviteDialog.canShow())
            {
                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl(appLinkUrl)
                        .setPreviewImageUrl(previewImageUrl)
                        .build();
                AppInviteDialog appInviteDialog = new AppInviteDialog(this);
                // The callback is registered before show, so the result later passed through
                // callbackManager reaches it.
                appInviteDialog.registerCallback(callbackManager,
                        new FacebookCallback<AppInviteDialog.Result>(){

                            @Override
                            public void onSuccess(AppInviteDialog.Result result) {
                                UjLog.LogInfo("AppInvite onSuccess");
                                UjLog.LogInfo(result.getData().toString());
                                // Success is reported only when didComplete equals 1.
                                // Bundle.getInt reads a missing key as 0, so any other outcome is
                                // logged and then dropped without a message.
                                if(result.getData().getInt("didComplete") == 1) {
                                    UjLog.LogInfo("AppInvite Done");
                                    //FaceBook API 呼叫成功
                                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                                            FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[] {
                                                    FacebookPlatform.APPINVITE_API,
                                                    Integer.toString(result.getData().getInt("didComplete"))
                                            });
                                }
                            }

                            @Override
                            public void onCancel() {
                                // A cancel sends only the API name, with no second argument.
                                UjLog.LogInfo("AppInvite onCancel");
                                //FaceBook API 呼叫被取消
                                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                                        FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG,
                                        new String[] {
                                                FacebookPlatform.APPINVITE_API
                                        });
                            }

                            @Override
                            public void onError(FacebookException e) {
                                //FaceBook API 呼叫錯誤
                                UjLog.LogErr(e.getMessage());
                                // An error carries the API name plus the exception text.
                                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                                        FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
                                        new String[] {
                                                FacebookPlatform.APPINVITE_API, e.getMessage()
                                        });
                            }
                        });
                appInviteDialog.show(content);
            }
        }
        catch (Exception ex)
        {
            // Any exception while building or showing the dialog is logged and swallowed, and the
            // agent receives no message.
            UjLog.LogErr(getClass().getSimpleName(), ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UjLog.LogInfo("FacebookLoginActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result to callbackManager is what invokes the registered dialog callback.
        // finish then closes the activity whatever the outcome.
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
}
