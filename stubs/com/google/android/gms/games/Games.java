// Stand-in for Google Play services (com.google.android.gms.games.Games): plain replacement so the project's code runs; not the real library.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Achievements Achievements = new Achievements();

    private Games() {
    }

    /**
     * Package name here, unlike the games app id Play services returns.
     */
    public static String getAppId(GoogleApiClient apiClient) {
        return apiClient.getContext().getPackageName();
    }
}
