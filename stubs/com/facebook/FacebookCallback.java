// Stand-in for the Facebook SDK 4.x (com.facebook.FacebookCallback): plain replacement so the project's code runs; not the real SDK.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
