// Stand-in for the Facebook SDK 4.x (com.facebook.share.widget.AppInviteDialog): plain replacement so the project's code runs; not the real SDK.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.PendingResult;
import com.facebook.share.model.AppInviteContent;

public final class AppInviteDialog {
    private final Activity activity;
    private final PendingResult<Result> pending = new PendingResult<Result>();

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Fixed true in this stub; the SDK checks whether a dialog can show.
     */
    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        pending.deliverOn(callbackManager, PendingResult.APP_INVITE_REQUEST_CODE, callback);
    }

    // The invite always completes; the answer reaches the activity's onActivityResult.
    public void show(AppInviteContent content) {
        Bundle data = new Bundle();
        data.putInt("didComplete", 1);
        pending.answer(activity, PendingResult.APP_INVITE_REQUEST_CODE, new Result(data));
    }

    public static final class Result {
        private final Bundle data;

        public Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}
