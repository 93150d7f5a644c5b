/*
 * Short-lived activity that shows a Facebook game request dialog built from the title, message and
 * repeatInvite extras of its starting intent, and reports the outcome to the
 * PLATFORM_FACEBOOK_AGENT through MarsMain.SendMessage. Every report starts with
 * SEND_GAME_REQUEST_API so the receiver can tell which call answered. The dialog's result comes
 * back through onActivityResult, which hands it to the CallbackManager created in onCreate; that
 * fires the registered callback, and then the activity finishes.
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
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

public class FacebookGameRequestActivity extends Activity {
    /**
     * Created in onCreate and read in onActivityResult; it routes the dialog's activity result to
     * the callback registered below.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UjLog.LogInfo("Facebook GameRequestActivity onCreate");

        String title = getIntent().getStringExtra("title");
        String message = getIntent().getStringExtra("message");
        boolean repeatInvite = getIntent().getBooleanExtra("repeatInvite", false);

        FacebookSdk.sdkInitialize(this);
        FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);
        callbackManager = CallbackManager.Factory.create();

        try
        {
            // When canShow is false, nothing is shown and no message is sent to the agent.
            if (GameRequestDialog.canShow())
            {
                GameRequestContent.Builder builder = new GameRequestContent.Builder()
                        .setTitle(title)
                        .setMessage(message);
                // without repeatInvite only friends not playing yet are offered
                if (!repeatInvite)
                    builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);

                GameRequestDialog gameRequestDialog = new GameRequestDialog(this);
                // The callback is registered before show, so the result that later reaches
                // callbackManager has a listener to report to.
                gameRequestDialog.registerCallback(callbackManager,
                        new FacebookCallback<GameRequestDialog.Result>() {

                            @Override
                            public void onSuccess(GameRequestDialog.Result result) {
                                UjLog.LogInfo("GameRequest onSuccess request: " + result.getRequestId());
                                // Success sends a two-element array: the API name and the id of
                                // the created request.
                                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                                        FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[] {
                                                FacebookPlatform.SEND_GAME_REQUEST_API,
                                                result.getRequestId()
                                        });
                            }

                            @Override
                            public void onCancel() {
                                UjLog.LogInfo("GameRequest onCancel");
                                // Cancel sends only the API name.
                                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                                        FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG,
                                        new String[] {
                                                FacebookPlatform.SEND_GAME_REQUEST_API
                                        });
                            }

                            @Override
                            public void onError(FacebookException e) {
                                UjLog.LogErr(e.getMessage());
                                // Errors send the API name and the exception message.
                                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                                        FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
                                        new String[] {
                                                FacebookPlatform.SEND_GAME_REQUEST_API, e.getMessage()
                                        });

                                // An authorization failure also forces a Facebook logout through
                                // FacebookPlugin, after the error has been reported.
                                if (e instanceof FacebookAuthorizationException) {
                                    FacebookPlugin.Instance().ForceLogOut();
                                }
                            }
                        });
                gameRequestDialog.show(builder.build());
            }
        }
        catch (Exception ex)
        {
            // Any exception while building or showing the dialog is reported with ex.toString()
            // rather than the message, and the activity finishes at once.
            UjLog.LogErr(getClass().getSimpleName(), ex);
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
                    new String[] { FacebookPlatform.SEND_GAME_REQUEST_API, ex.toString() });
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UjLog.LogInfo("FacebookGameRequestActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what triggers the FacebookCallback above; the activity then finishes
        // after any result, whatever the request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
