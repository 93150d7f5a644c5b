/*
 * Shares a link post through the Facebook share dialog when the activity is created, built from
 * the title, appLinkUrl, previewImageUrl and description extras of the launching intent. onCreate
 * initializes the SDK under the game app id, creates a CallbackManager, registers a callback on a
 * ShareDialog and shows the link content. onActivityResult hands the dialog's result to the
 * CallbackManager, which fires the callback, and then finishes. Outcomes go to the Facebook agent
 * through MarsMain.SendMessage tagged with SHARER_API, and an authorization error also forces a
 * logout.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

public class FacebookSharerActivity extends Activity
{
    /**
     * Both fields are set up in onCreate, and callbackManager is used again in onActivityResult.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    private static FacebookSharerActivity _activty = null;

    /**
     * Returns the instance recorded by onCreate. If none has been recorded yet, it constructs one
     * directly.
     */
    public static FacebookSharerActivity Instance() {
        if (_activty == null) {
            _activty = new FacebookSharerActivity();
        }

        return _activty;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _activty = this;
        UjLog.LogInfo("Facebook SharingActivity onCreate");

        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);

        // Each missing extra reads as null, since Bundle.getString returns null for an absent key.
        Bundle intent_data = getIntent().getExtras();
        String title = intent_data.getString("title");
        String appLinkUrl = intent_data.getString("appLinkUrl");
        String previewImageUrl = intent_data.getString("previewImageUrl");
        String description = intent_data.getString("description");

        callbackManager = CallbackManager.Factory.create();

        try {
            // The dialog is built only when link content can be shown. Otherwise nothing is shown
            // or sent, and no result arrives to finish the activity.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                shareDialog = new ShareDialog(this);
                shareDialog.registerCallback(callbackManager,
                        new FacebookCallback<Sharer.Result>() {

                            @Override
                            public void onSuccess(Sharer.Result result) {

                                UjLog.LogInfo("Sharer onSuccess result: " + result.getPostId());
                                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                                        FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
                                        new String[] {
                                                FacebookPlatform.SHARER_API,
                                                result.getPostId()
                                        });
                            }

                            @Override
                            public void onCancel() {

                                UjLog.LogInfo("Sharer onCancel");
                                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                                        FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG,
                                        new String[] {
                                                FacebookPlatform.SHARER_API
                                        });
                            }

                            @Override
                            public void onError(FacebookException error) {

                                UjLog.LogErr(error.getMessage());
                                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                                        FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
                                        new String[] {
                                                FacebookPlatform.SHARER_API, error.getMessage()
                                        });

                                // An authorization failure also forces a Facebook logout through
                                // FacebookPlugin.
                                if (error instanceof FacebookAuthorizationException) {
                                    FacebookPlugin.Instance().ForceLogOut();
                                }
                            }
                        });

                UjLog.LogInfo("linkContent: appLinkUrl = " + appLinkUrl + "\n previewImageUrl = " + previewImageUrl);
                // Both URL strings are parsed into Uris, while the title and description are
                // placed on the content as given.
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentUrl(Uri.parse(appLinkUrl))
                        .setImageUrl(Uri.parse(previewImageUrl))
                        .setContentDescription(description)
                        .build();
                shareDialog.show(linkContent);
            }
        }
        catch (Exception ex)
        {
            // Exceptions from building or showing the dialog are logged and swallowed, and nothing
            // is reported to the agent.
            UjLog.LogErr(getClass().getSimpleName(), ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UjLog.LogInfo("FacebookSharerActivity onActivityResult");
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
    protected void onStop() {
        super.onStop();
    }
}
