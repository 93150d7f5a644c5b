// Stand-in for the Facebook SDK 4.x (com.facebook.login.LoginResult): plain replacement so the project's code runs; not the real SDK.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Only the token is kept; the SDK's result also lists recently granted and denied permissions.
 */
public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
