// Stand-in for the Facebook SDK 4.x (internal helper, no SDK counterpart): keeps a login/dialog answer until the activity's onActivityResult; not the real SDK.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class PendingResult<R> {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final int SHARE_REQUEST_CODE = 64207;
    public static final int APP_INVITE_REQUEST_CODE = 64208;
    public static final int GAME_REQUEST_REQUEST_CODE = 64209;

    private R result;
    private FacebookException error;

    public void answer(Activity activity, int requestCode, R value) {
        synchronized (this) {
            result = value;
            error = null;
        }
        postActivityResult(activity, requestCode, Activity.RESULT_OK);
    }

    public void cancel(Activity activity, int requestCode) {
        synchronized (this) {
            result = null;
            error = null;
        }
        postActivityResult(activity, requestCode, Activity.RESULT_CANCELED);
    }

    public void fail(Activity activity, int requestCode, FacebookException exception) {
        synchronized (this) {
            result = null;
            error = exception;
        }
        postActivityResult(activity, requestCode, Activity.RESULT_OK);
    }

    public void deliverOn(CallbackManager callbackManager, int requestCode, final FacebookCallback<R> callback) {
        callbackManager.registerCallback(requestCode, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                deliver(resultCode, callback);
                return true;
            }
        });
    }

    private void deliver(int resultCode, FacebookCallback<R> callback) {
        R value;
        FacebookException exception;
        synchronized (this) {
            value = result;
            exception = error;
            result = null;
            error = null;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (exception != null) {
            callback.onError(exception);
        } else if (value != null) {
            callback.onSuccess(value);
        } else {
            callback.onError(new FacebookException("No pending result for this request"));
        }
    }

    // onActivityResult is protected, so it is called reflectively on the main looper.
    private static void postActivityResult(final Activity activity, final int requestCode, final int resultCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method method = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    method.setAccessible(true);
                    // Unlike the SDK, which carries the login or dialog result in the returned
                    // Intent, this passes null data, and deliver reads the answer from this object
                    // instead.
                    method.invoke(activity, requestCode, resultCode, null);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new IllegalStateException(cause);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
