// Stand-in for the Facebook SDK 4.x (com.facebook.AccessToken): plain replacement so the project's code runs; not the real SDK.
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AccessToken {
    private static volatile AccessToken currentAccessToken;

    // Plain fields so Gson can store and restore the token; expiry in epoch millis.
    private final String token;
    private final String applicationId;
    private final String userId;
    private final List<String> permissions;
    private final long expires;

    public AccessToken(String token, String applicationId, String userId,
                       Collection<String> permissions, long expires) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = permissions == null ? new ArrayList<String>() : new ArrayList<String>(permissions);
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * The SDK's setter also caches the token and notifies AccessTokenTracker instances; this one
     * only replaces the static field.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public Set<String> getPermissions() {
        if (permissions == null) {
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(new LinkedHashSet<String>(permissions));
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }
}
