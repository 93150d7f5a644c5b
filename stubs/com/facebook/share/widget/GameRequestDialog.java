// Stand-in for the Facebook SDK 4.x (com.facebook.share.widget.GameRequestDialog): plain replacement so the project's code runs; not the real SDK.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.PendingResult;
import com.facebook.internal.StandInGraphStore;
import com.facebook.share.model.GameRequestContent;

public final class GameRequestDialog {
    private final Activity activity;
    private final PendingResult<Result> pending = new PendingResult<Result>();

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        pending.deliverOn(callbackManager, PendingResult.GAME_REQUEST_REQUEST_CODE, callback);
    }

    // The request goes to the user's friends; the answer reaches the activity's onActivityResult.
    public void show(GameRequestContent content) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            pending.fail(activity, PendingResult.GAME_REQUEST_REQUEST_CODE, new FacebookException("No logged-in user to send the request"));
            return;
        }
        // Unlike the real SDK, which opens a dialog where the user picks recipients, this stub
        // shows no UI and answers with a request id from StandInGraphStore.
        pending.answer(activity, PendingResult.GAME_REQUEST_REQUEST_CODE, new Result(StandInGraphStore.sendAppRequest(token.getUserId())));
    }

    public static final class Result {
        private final String requestId;

        public Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }
}
