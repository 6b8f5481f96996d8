// Stand-in for the QQ SDK's Tencent: login and share go through its screen (AuthActivity) for requests 11101 and 10103.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final String appId;
    private String accessToken;
    private String openId;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The listener is dropped here, so a listener hears the result only when the caller hands the
     * activity result to handleResultData; the QQ SDK keeps the login listener for that result.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent(activity, AuthActivity.class).putExtra("appId", appId).putExtra("scope", scope), 11101);
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String id) {
        openId = id;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public QQToken getQQToken() {
        return new QQToken(openId, accessToken);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(new Intent(activity, AuthActivity.class).putExtra("appId", appId).putExtra("share", params), 10103);
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null) {
            return false;
        }
        if (data.hasExtra("key_error_code")) {
            listener.onError(new UiError(data.getIntExtra("key_error_code", -1), data.getStringExtra("key_error_msg"), null));
            return true;
        }
        try {
            listener.onComplete(new JSONObject(data.getStringExtra("key_response")));
        } catch (JSONException | NullPointerException e) {
            listener.onError(new UiError(-4, "bad response", null));
        }
        return true;
    }
}
