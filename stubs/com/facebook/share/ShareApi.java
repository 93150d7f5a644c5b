// Stand-in for the Facebook SDK 4.x (com.facebook.share.ShareApi): plain replacement so the project's code runs; not the real SDK.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.internal.StandInGraphStore;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    private ShareApi() {
    }

    public static void share(ShareContent shareContent, final FacebookCallback<Sharer.Result> callback) {
        final Sharer.Result result = new Sharer.Result(StandInGraphStore.newPostId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }
}
