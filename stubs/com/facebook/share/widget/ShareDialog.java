// Stand-in for the Facebook SDK 4.x (com.facebook.share.widget.ShareDialog): plain replacement so the project's code runs; not the real SDK.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.PendingResult;
import com.facebook.internal.StandInGraphStore;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog {
    private final Activity activity;
    private final PendingResult<Sharer.Result> pending = new PendingResult<Sharer.Result>();

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public boolean canShow(ShareContent content) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        pending.deliverOn(callbackManager, PendingResult.SHARE_REQUEST_CODE, callback);
    }

    // The share always succeeds; the answer reaches the activity's onActivityResult.
    public void show(ShareContent content) {
        pending.answer(activity, PendingResult.SHARE_REQUEST_CODE, new Sharer.Result(StandInGraphStore.newPostId()));
    }
}
