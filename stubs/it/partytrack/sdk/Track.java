// Stand-in for the PartyTrack SDK (it.partytrack.sdk.Track): plain replacement so the project's code runs; not the real SDK.
package it.partytrack.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Track {
    private static final List<String> calls = new ArrayList<String>();

    private Track() {
    }

    /**
     * Only records the call and ignores context; the real SDK reports to its tracking service.
     */
    public static void start(Context context, int appId, String appKey) {
        record("start " + appId + " " + appKey);
    }

    public static void payment(String itemName, float itemPrice, String currency, int itemNum) {
        record("payment " + itemName + " " + itemPrice + " " + currency + " " + itemNum);
    }

    public static void event(int eventId) {
        record("event " + eventId);
    }

    // Calls so far, oldest first, e.g. "event 3".
    public static List<String> getRecordedCalls() {
        synchronized (calls) {
            return Collections.unmodifiableList(new ArrayList<String>(calls));
        }
    }

    private static void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
    }
}
