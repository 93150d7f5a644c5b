// Stand-in for the Facebook SDK 4.x (internal helper, no SDK counterpart): in-memory posts and app requests behind the stand-in Graph API; not the real SDK.
package com.facebook.internal;

import com.facebook.AccessToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class StandInGraphStore {
    private static final Map<String, String> lastPostByUser = new HashMap<String, String>();
    private static final Map<String, JSONObject> appRequests = new LinkedHashMap<String, JSONObject>();
    private static long counter = 0;

    private StandInGraphStore() {
    }

    // Returns the new post id, or null when the message repeats the user's last post.
    public static synchronized String addPost(String userId, String message) {
        String text = message == null ? "" : message;
        if (lastPostByUser.containsKey(userId) && lastPostByUser.get(userId).equals(text)) {
            return null;
        }
        lastPostByUser.put(userId, text);
        return userId + "_" + (++counter);
    }

    // Post id for shares, from the current user when there is one.
    public static synchronized String newPostId() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        long n = ++counter;
        return token != null ? token.getUserId() + "_" + n : String.valueOf(n);
    }

    public static synchronized String addAppRequest(String toId, String toName, String fromId, String fromName) {
        String id = String.valueOf(1000000000000000L + (++counter));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            JSONObject request = new JSONObject();
            request.put("id", id);
            request.put("to", new JSONObject().put("id", toId).put("name", toName));
            request.put("from", new JSONObject().put("id", fromId).put("name", fromName));
            request.put("created_time", format.format(new Date()));
            appRequests.put(id, request);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }

    public static synchronized String appRequestsJson() {
        JSONArray data = new JSONArray();
        Iterator<JSONObject> it = appRequests.values().iterator();
        while (it.hasNext()) {
            data.put(it.next());
        }
        try {
            return new JSONObject().put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized boolean deleteAppRequest(String id) {
        return appRequests.remove(id) != null;
    }
}
