// Stand-in for the Facebook SDK 4.x (com.facebook.GraphRequest): plain replacement so the project's code runs; not the real SDK.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.StandInGraphStore;

import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        // The SDK sends the request over the network on a background thread and returns a task;
        // here the answer is computed on the main thread, and nothing is returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = answer();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    /**
     * Answers from StandInGraphStore instead of the Graph API. It handles only POST me/feed, POST
     * <album>/photos with source bytes, GET me/friends, GET me/apprequests and DELETE of a bare
     * id; anything else gets error 100.
     */
    private GraphResponse answer() {
        String path = graphPath == null ? "" : graphPath;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (accessToken == null) {
            return error(2500, "An active access token must be used to query information about the current user.");
        }
        Integer failure = StandInGraphStore.takeError();
        if (failure != null) {
            return error(failure, "(#" + failure + ") Error the test asked for");
        }
        String userId = accessToken.getUserId();

        if (httpMethod == HttpMethod.POST && path.equals("me/feed")) {
            String message = parameters == null ? null : parameters.getString("message");
            return ok("{\"id\":" + JSONObject.quote(StandInGraphStore.addPost(userId, message)) + "}");
        }
        if (httpMethod == HttpMethod.POST && path.endsWith("/photos") && parameters != null
                && parameters.getByteArray("source") != null) {
            String album = path.substring(0, path.length() - "/photos".length());
            String id = StandInGraphStore.addPhoto(album, parameters.getByteArray("source"));
            return ok("{\"id\":" + JSONObject.quote(id) + ",\"post_id\":" + JSONObject.quote(userId + "_" + id) + "}");
        }
        if (httpMethod == HttpMethod.GET && path.equals("me/friends")) {
            return ok(StandInGraphStore.friendsJson());
        }
        if (httpMethod == HttpMethod.GET && path.equals("me/apprequests")) {
            return ok(StandInGraphStore.appRequestsJson());
        }
        if (httpMethod == HttpMethod.DELETE && !path.isEmpty() && !path.contains("/")) {
            if (StandInGraphStore.deleteAppRequest(path)) {
                return ok("{\"success\":true}");
            }
            return error(100, "(#100) Unsupported delete request. Object with ID '" + path + "' does not exist");
        }
        return error(100, "(#100) Unknown path components: /" + path);
    }

    private static GraphResponse ok(String raw) {
        return new GraphResponse(raw, null);
    }

    private static GraphResponse error(int code, String message) {
        String raw = "{\"error\":{\"message\":" + JSONObject.quote(message) + ",\"code\":" + code + "}}";
        return new GraphResponse(raw, new FacebookRequestError(code, message));
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
