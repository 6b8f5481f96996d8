// Stand-in for the QQ SDK's UserInfo: the profile of the QQ user the token was issued to (AuthActivity).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.AuthActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Answered at once from in-process sessions, not over the network as the QQ SDK does.
     */
    public void getUserInfo(IUiListener listener) {
        String[] user = AuthActivity.userOfToken(token.getAccessToken());
        if (user == null || !user[0].equals(token.getOpenId())) {
            listener.onError(new UiError(100030, "token invalid", null));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("nickname", user[1]));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
    }
}
