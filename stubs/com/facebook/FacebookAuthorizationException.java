// Stand-in for the Facebook SDK 4.x (com.facebook.FacebookAuthorizationException): plain replacement so the project's code runs; not the real SDK.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    private static final long serialVersionUID = 1L;

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
