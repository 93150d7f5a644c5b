// Stand-in for the Facebook SDK 4.x (internal helper, no SDK counterpart): the Facebook side in memory (granted permissions, friends, posts, photos, app requests) and what a test asks for (cancel, declined permission, Graph error, deferred app link); not the real SDK.
package com.facebook.internal;

import android.net.Uri;

import com.facebook.AccessToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class StandInGraphStore {
    private static final Map<String, Set<String>> grantsByApp = new HashMap<String, Set<String>>();
    private static final Map<String, String> friends = new LinkedHashMap<String, String>();
    private static final Map<String, List<String>> postsByUser = new HashMap<String, List<String>>();
    private static final Map<String, List<byte[]>> photosByAlbum = new HashMap<String, List<byte[]>>();
    private static final Map<String, JSONObject> appRequests = new LinkedHashMap<String, JSONObject>();
    private static final Set<String> declineNext = new HashSet<String>();
    private static boolean cancelNext;
    private static Integer errorNext;
    private static Uri deferredAppLink;
    private static long counter = 0;
    private static long person = 0;

    private StandInGraphStore() {
    }

    // A new person on Facebook, with nothing granted, posted or sent yet
    public static synchronized void reset() {
        person++;
        grantsByApp.clear();
        friends.clear();
        postsByUser.clear();
        photosByAlbum.clear();
        appRequests.clear();
        declineNext.clear();
        cancelNext = false;
        errorNext = null;
        deferredAppLink = null;
    }

    // What a test asks for: the next login is cancelled / declines these permissions; the next Graph request fails with this code.
    public static synchronized void cancelNextLogin() {
        cancelNext = true;
    }

    public static synchronized void declineNextLogin(String... permissions) {
        declineNext.addAll(Arrays.asList(permissions));
    }

    public static synchronized void failNextRequest(int errorCode) {
        errorNext = errorCode;
    }

    public static synchronized void setDeferredAppLink(Uri targetUri) {
        deferredAppLink = targetUri;
    }

    public static synchronized void addFriend(String id, String name) {
        friends.put(id, name);
    }

    public static synchronized List<byte[]> photos(String albumId) {
        return new ArrayList<byte[]>(photosByAlbum.getOrDefault(albumId, new ArrayList<byte[]>()));
    }

    public static synchronized boolean takeCancel() {
        boolean cancel = cancelNext;
        cancelNext = false;
        return cancel;
    }

    public static synchronized Integer takeError() {
        Integer code = errorNext;
        errorNext = null;
        return code;
    }

    public static synchronized Uri deferredAppLink() {
        return deferredAppLink;
    }

    // The user's id, stable per app id (Facebook ids are app-scoped)
    public static synchronized String userId(String appId) {
        return String.valueOf(100000000000000L + ((appId + "#" + person).hashCode() & 0x7fffffffL));
    }

    // Facebook keeps what a user granted an app: earlier grants plus the asked permissions, less the declined ones.
    public static synchronized List<String> grant(String appId, Collection<String> asked) {
        Set<String> granted = grantsByApp.get(appId);
        if (granted == null) {
            granted = new LinkedHashSet<String>();
            grantsByApp.put(appId, granted);
        }
        if (asked != null) {
            granted.addAll(asked);
        }
        granted.removeAll(declineNext);
        declineNext.clear();
        return new ArrayList<String>(granted);
    }

    public static synchronized String addPost(String userId, String message) {
        List<String> posts = postsByUser.get(userId);
        if (posts == null) {
            posts = new ArrayList<String>();
            postsByUser.put(userId, posts);
        }
        posts.add(message == null ? "" : message);
        return userId + "_" + (++counter);
    }

    public static synchronized String addPhoto(String albumId, byte[] photo) {
        List<byte[]> photos = photosByAlbum.get(albumId);
        if (photos == null) {
            photos = new ArrayList<byte[]>();
            photosByAlbum.put(albumId, photos);
        }
        photos.add(photo);
        return String.valueOf(++counter);
    }

    // Post id for shares, from the current user when there is one.
    public static synchronized String newPostId() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        long n = ++counter;
        return token != null ? token.getUserId() + "_" + n : String.valueOf(n);
    }

    public static synchronized String friendsJson() {
        JSONArray data = new JSONArray();
        try {
            // Every added friend is listed, and total_count equals that count. The Graph API's
            // /me/friends lists only friends who also use the app, while its total_count counts
            // all of the person's friends.
            for (Map.Entry<String, String> friend : friends.entrySet()) {
                data.put(new JSONObject().put("id", friend.getKey()).put("name", friend.getValue()));
            }
            return new JSONObject().put("data", data)
                    .put("summary", new JSONObject().put("total_count", friends.size())).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // A game request from the user to every friend: one request object "<request id>_<friend id>" each.
    public static synchronized String sendAppRequest(String fromId) {
        String requestId = String.valueOf(1000000000000000L + (++counter));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            for (Map.Entry<String, String> friend : friends.entrySet()) {
                String id = requestId + "_" + friend.getKey();
                JSONObject request = new JSONObject();
                request.put("id", id);
                request.put("to", new JSONObject().put("id", friend.getKey()).put("name", friend.getValue()));
                // The sender's name is left empty here, while Graph app request objects give both
                // the sender's id and name.
                request.put("from", new JSONObject().put("id", fromId).put("name", ""));
                request.put("created_time", format.format(new Date()));
                appRequests.put(id, request);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return requestId;
    }

    public static synchronized String appRequestsJson() {
        JSONArray data = new JSONArray();
        for (JSONObject request : appRequests.values()) {
            data.put(request);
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
