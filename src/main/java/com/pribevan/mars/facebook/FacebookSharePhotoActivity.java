/*
 * Shares a photo through the Facebook share dialog when the activity is created, reading the image
 * bytes from the static FacebookPlugin.SharePhotoData rather than from intent extras. onCreate
 * initializes the SDK under the game app id, decodes the bytes into a Bitmap, registers a callback
 * on a ShareDialog and shows photo content. onActivityResult passes the result to the
 * CallbackManager, which fires the callback, then clears SharePhotoData and finishes. Success
 * sends the post id, cancel sends just the API name, and error sends the message to the Facebook
 * agent.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

public class FacebookSharePhotoActivity extends Activity
{
    /**
     * Both fields are set up in onCreate. shareDialog stays null when the link-content check
     * fails.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    private static FacebookSharePhotoActivity _activty = null;

    /**
     * Returns the instance recorded by onCreate. If none has been recorded yet, it constructs one
     * directly.
     */
    public static FacebookSharePhotoActivity Instance() {
        if (_activty == null) {
            _activty = new FacebookSharePhotoActivity();
        }

        return _activty;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _activty = this;
        UjLog.LogInfo("Facebook SharingActivity onCreate");

        // The SDK is initialized with the application context, whereas the invite and login
        // activities pass the activity itself.
        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);

        callbackManager = CallbackManager.Factory.create();

        try {
            // SharePhotoData must be filled before this activity starts. When it is null, only an
            // error is logged and no dialog opens.
            if (FacebookPlugin.SharePhotoData == null)
            {
                UjLog.LogErr("FacebookSharePhotoActivity Image byte is null");
            }
            else{
                byte[] byteImg = FacebookPlugin.SharePhotoData;
                // The whole array is decoded. BitmapFactory.decodeByteArray returns null when the
                // bytes are not a decodable image.
                Bitmap image = BitmapFactory.decodeByteArray(byteImg, 0, byteImg.length);
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(image)
                        .build();


                // The dialog is created only when link content can be shown. Photo content is
                // checked separately further down, just before show.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    shareDialog = new ShareDialog(this);
                    shareDialog.registerCallback(callbackManager,
                            new FacebookCallback<Sharer.Result>() {

                                @Override
                                public void onSuccess(Sharer.Result result) {

                                    UjLog.LogInfo("[SharePhoto onSuccess] result: " + result.getPostId());
                                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                                            FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
                                            new String[] {
                                                    FacebookPlatform.SHAREPHOTO_API,
                                                    result.getPostId()
                                            });
                                }

                                @Override
                                public void onCancel() {

                                    UjLog.LogInfo("[SharePhoto onCancel]");
                                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                                            FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG,
                                            new String[] {
                                                    FacebookPlatform.SHAREPHOTO_API
                                            });
                                }

                                @Override
                                public void onError(FacebookException error) {

                                    UjLog.LogErr("[SharePhoto onError] " + error.getMessage());
                                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                                            FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
                                            new String[] {
                                                    FacebookPlatform.SHAREPHOTO_API, error.getMessage()
                                            });

                                    // An authorization failure also forces a Facebook logout after
                                    // the error is reported.
                                    if (error instanceof FacebookAuthorizationException) {
                                        FacebookPlugin.Instance().ForceLogOut();
                                    }
                                }
                            });
                    SharePhotoContent shareContent = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();
                    // If the photo content cannot be shown, the callback is registered but nothing
                    // opens. No result then arrives, so the activity is not finished.
                    if(shareDialog.canShow(shareContent)) {
                        shareDialog.show(shareContent);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception is logged and swallowed, and no message reaches the agent.
            UjLog.LogErr(getClass().getSimpleName(), ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UjLog.LogInfo("FacebookSharerActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Clears the shared bytes after every delivered result, success or not, so a later share
        // needs fresh data. This is the only place they are cleared, so paths that never show the
        // dialog leave them set.
        FacebookPlugin.SharePhotoData = null;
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
