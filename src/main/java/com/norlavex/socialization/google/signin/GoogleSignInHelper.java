/*
 * Holds app-wide Google sign-in settings and opens the sign-in screen. checkState must run first:
 * it reads the server client id from the app metadata and marks the helper ready only when that id
 * is non-empty. requestLogin then passes the caller's callback through a static field and starts
 * GoogleSignInActivity with the login mode and logout flag as intent extras. That activity reads
 * its result target from the callback stored last.
 */
package com.norlavex.socialization.google.signin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.AppUtil;

public class GoogleSignInHelper {

    public static final int LOGIN_MODE_NORMAL = 0;
    public static final int LOGIN_MODE_IMMEDIATENESS = 1;

    private static GoogleSignInHelper instance = null;

    private boolean checkState = false;

    private String webClientId;

    public static GoogleSignInCallback googleSignInCallback;

    private GoogleSignInHelper() {
    }

    public static synchronized GoogleSignInHelper getInstance() {
        if (instance == null)
            instance = new GoogleSignInHelper();

        return instance;
    }

    public void checkState(Activity activity) {
        // A missing key yields null, which isEmpty also treats as not ready.
        webClientId = AppUtil.getAppMeta(activity).getString("CHANNEL_SERVER_CLIENT_ID", null);
        if (TextUtils.isEmpty(webClientId)) {
            checkState = false;
            AGSTester.printDebug("[GoogleSignInHelper - checkState():resultCode = 1]");
        }
        else {
            checkState = true;
            AGSTester.printDebug("[GoogleSignInHelper - checkState():resultCode = 0]");
        }
    }

    public String getWebClientId() {
        return webClientId;
    }

    public boolean isReady() {
        return checkState;
    }

    public void requestLogin(Activity activity, int loginMode, boolean isNeedLogout, GoogleSignInCallback googleSignInCallback) {
        if (isReady()) {
            // The callback is stored even when activity is null, and it replaces any earlier one.
            // When the helper is not ready the request is dropped and this method never calls the
            // callback.
            GoogleSignInHelper.googleSignInCallback = googleSignInCallback;
            if (null != activity) {
                Intent intent = new Intent(activity, GoogleSignInActivity.class);
                intent.putExtra("loginMode", loginMode);
                intent.putExtra("isNeedLogout", isNeedLogout);
                activity.startActivity(intent);
            }
        }
    }

    public interface GoogleSignInCallback {

        void onSuccess(String authCode, String email, String name);
        void onCancel();
        void onError();

    }

}
