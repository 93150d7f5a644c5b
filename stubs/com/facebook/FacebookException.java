// Stand-in for the Facebook SDK 4.x (com.facebook.FacebookException): plain replacement so the project's code runs; not the real SDK.
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
