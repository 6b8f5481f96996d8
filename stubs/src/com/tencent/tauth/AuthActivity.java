// Stand-in for the QQ SDK's login and share screen (sign-in service): signs in only the user set with setUser, else answers cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthActivity extends Activity {
    private static final Map<String, String[]> sessions = new HashMap<>();
    private static String userOpenId;
    private static String userNickname;

    /** The QQ user who signs in when asked; null openId = nobody (login is cancelled). */
    public static void setUser(String openId, String nickname) {
        userOpenId = openId;
        userNickname = nickname;
    }

    /** {openId, nickname} of the user a token was issued to, or null. */
    public static String[] userOfToken(String token) {
        return sessions.get(token);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle share = getIntent().getBundleExtra("share");
        if (userOpenId == null) {
            System.out.println("[QQ] no user: cancelled");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            JSONObject response = new JSONObject().put("ret", 0);
            if (share != null) {
                System.out.println("[QQ] " + userNickname + " shares " + share);
            } else {
                String token = UUID.randomUUID().toString().replace("-", "");
                sessions.put(token, new String[] {userOpenId, userNickname});
                response.put("openid", userOpenId).put("access_token", token).put("expires_in", "7776000");
                System.out.println("[QQ] signed in " + userOpenId);
            }
            setResult(RESULT_OK, new Intent().putExtra("key_response", response.toString()));
        } catch (JSONException e) {
            setResult(RESULT_OK, new Intent().putExtra("key_error_code", -4).putExtra("key_error_msg", e.getMessage()));
        }
        finish();
    }
}
