// Stand-in for the Facebook SDK's GraphRequest: the friends request, answered from the signed-in user's friends.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;

public class GraphRequest {
    private final AccessToken token;
    private final GraphJSONArrayCallback callback;

    private GraphRequest(AccessToken token, GraphJSONArrayCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, callback);
    }

    /**
     * Calls back before returning, whereas the SDK's executeAsync returns a task and calls back
     * later.
     */
    public void executeAsync() {
        try {
            JSONArray friends = FacebookActivity.friendsOf(token);
            callback.onCompleted(friends, friends == null ? new FacebookException("Error validating access token") : null);
        } catch (JSONException e) {
            callback.onCompleted(null, new FacebookException(e.getMessage()));
        }
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, FacebookException error);
    }
}
