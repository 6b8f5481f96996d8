// Stand-in for the Facebook SDK's screen (sign-in service): logs in, shares and sends game requests only for the user set with setUser,
// else answers cancel. Results: RESULT_OK with the extras each dialog reads.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class FacebookActivity extends Activity {
    private static String userId;
    private static String userName;
    private static String[] userFriends = {};
    private static int posts;

    /** The Facebook user who signs in when asked, with friends as "id:name"; null userId = nobody (cancel). */
    public static void setUser(String id, String name, String... friends) {
        userId = id;
        userName = name;
        userFriends = friends;
    }

    /** The signed-in user's friends as [{id, name}], or null for a stale token. */
    static JSONArray friendsOf(AccessToken token) throws JSONException {
        if (token == null || !token.getUserId().equals(userId)) {
            return null;
        }
        JSONArray friends = new JSONArray();
        for (String friend : userFriends) {
            String[] idName = friend.split(":", 2);
            friends.put(new JSONObject().put("id", idName[0]).put("name", idName[idName.length - 1]));
        }
        return friends;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra("action");
        if (userId == null) {
            System.out.println("[Facebook] no user: " + action + " cancelled");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        if ("login".equals(action)) {
            System.out.println("[Facebook] signed in " + userId);
            result.putExtra("token", "EAA" + UUID.randomUUID().toString().replace("-", "")).putExtra("userId", userId).putExtra("name", userName);
        } else if ("share".equals(action)) {
            System.out.println("[Facebook] " + userName + " shares " + getIntent().getExtras());
            result.putExtra("postId", userId + "_" + (++posts));
        } else {
            System.out.println("[Facebook] " + userName + " invites friends: " + getIntent().getStringExtra("title") + " / " + getIntent().getStringExtra("message"));
            StringBuilder to = new StringBuilder();
            for (String friend : userFriends) {
                to.append(to.length() > 0 ? "," : "").append(friend.split(":", 2)[0]);
            }
            result.putExtra("requestId", "req" + System.nanoTime()).putExtra("to", to.toString());
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
