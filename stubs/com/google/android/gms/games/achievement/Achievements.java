// Stand-in for Google Play services (com.google.android.gms.games.achievement.Achievements): plain replacement so the project's code runs; not the real library.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Achievements {
    private final List<String> calls = new ArrayList<String>();

    public Achievements() {
    }

    public void unlock(GoogleApiClient apiClient, String id) {
        record("unlock " + id);
    }

    public void reveal(GoogleApiClient apiClient, String id) {
        record("reveal " + id);
    }

    public void increment(GoogleApiClient apiClient, String id, int numSteps) {
        record("increment " + id + " " + numSteps);
    }

    public Intent getAchievementsIntent(GoogleApiClient apiClient) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }

    // Calls so far, oldest first, e.g. "unlock <id>" or "increment <id> <steps>".
    public synchronized List<String> getRecordedCalls() {
        return Collections.unmodifiableList(new ArrayList<String>(calls));
    }

    private synchronized void record(String call) {
        calls.add(call);
    }
}
