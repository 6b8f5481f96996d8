/*
 * Wraps Facebook SDK login, the friend list, game requests and sharing behind one singleton. The
 * public request methods store their callback in a field, then start FacebookPortraitActivity with
 * an "action" extra. That activity calls back into startLogin or startGameInvitation, or shows a
 * share dialog. All of these register on the one shared CallbackManager, which gets SDK results
 * only when the activity forwards them through onActivityResult. checkState must run first,
 * because every request returns silently while isReady is false. Logins end in onSignedIn, which
 * caches a FacebookUser and notifies the stored sign-in callback.
 */
package com.norlavex.socialization.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.GameRequestDialog;
import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.socialization.interfaces.OnAGSResponseCallback;
import com.norlavex.support.utils.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook login, friends, game requests and share. The Facebook screens run in FacebookPortraitActivity,
 * whose results come back through onActivityResult. Response codes are AGS_RESULT_SHARE_* (0 ok, 1 cancel, 2 error).
 */
public class FacebookHelper {

    /**
     * Lazily created singleton; getInstance is synchronized, so concurrent first calls still share
     * one instance.
     */
    private static FacebookHelper instance = null;

    /**
     * Set only by checkState; every request method returns without any callback while it is false.
     */
    private boolean checkState = false;

    private String facebookAppId;

    private FacebookUser facebookUser;

    /**
     * Each requestLogin call overwrites this, so only the most recent caller hears the login
     * outcome.
     */
    private FacebookSignInCallback facebookSignInCallback;

    /**
     * Overwritten by each requestGameInvitation call; respondInvitation drops results while it is
     * null.
     */
    private OnAGSResponseCallback invitationCallback;

    /**
     * One manager shared by login, game requests and the share dialog, so one forwarded activity
     * result reaches whichever of them is waiting.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    private FacebookHelper() {
    }

    public static synchronized FacebookHelper getInstance() {
        if (instance == null)
            instance = new FacebookHelper();

        return instance;
    }

    /**
     * Reads the Facebook app id from the application's meta-data. An absent or empty value leaves
     * the helper not ready, and calling this again re-evaluates the value.
     */
    public void checkState(Activity activity) {
        facebookAppId = AppUtil.getAppMeta(activity).getString("com.facebook.sdk.ApplicationId", null);
        if (TextUtils.isEmpty(facebookAppId)) {
            checkState = false;
            AGSTester.printDebug("[FacebookHelper - checkState():resultCode = " + AGSGlobal.AGS_RESULT_INIT_FACEBOOK_WITHOUT_APPID + "]");
        } else {
            checkState = true;
            AGSTester.printDebug("[FacebookHelper - checkState():resultCode = " + AGSGlobal.AGS_RESULT_INIT_FACEBOOK_SUCCESS + "]");
        }
    }

    public boolean isReady() {
        return checkState;
    }

    public FacebookUser getFacebookUser() {
        return facebookUser;
    }

    /**
     * Nothing happens, and no callback runs, when the helper is not ready or the activity is null.
     */
    public void requestLogin(Activity activity, boolean isSwitch, FacebookSignInCallback callback) {
        if (!isReady() || activity == null)
            return;

        // Stored before the token shortcut below, so the synchronous onSignedIn call still reaches
        // this caller.
        facebookSignInCallback = callback;
        if (isSwitch) {
            // Logging out clears the current token, so the check below fails and the login screen
            // opens instead of reusing the old account.
            LoginManager.getInstance().logOut();
            facebookUser = null;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An existing token signs in at once, with no UI and no activity started.
        if (accessToken != null) {
            onSignedIn(accessToken);
            return;
        }
        activity.startActivity(new Intent(activity, FacebookPortraitActivity.class).putExtra("action", "login"));
    }

    public void getUserFriends(Activity activity, final OnAGSResponseCallback callback) {
        // Nothing happens without a callback. Without a token, the caller gets the cancel code
        // with a null response instead of a request.
        if (!isReady() || callback == null)
            return;

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            callback.onResponse(AGSGlobal.AGS_RESULT_SHARE_CANCEL, null);
            return;
        }
        GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, FacebookException error) {
                // Runs later on the SDK's callback. An error passes its message, while success
                // passes the friend array serialized as a JSON string.
                if (error != null) {
                    callback.onResponse(AGSGlobal.AGS_RESULT_SHARE_ERROR, error.getMessage());
                } else {
                    callback.onResponse(AGSGlobal.AGS_RESULT_SHARE_SUCCESS, objects.toString());
                }
            }
        }).executeAsync();
    }

    public void requestGameInvitation(Activity activity, String title, String message, OnAGSResponseCallback callback) {
        if (!isReady() || activity == null)
            return;

        invitationCallback = callback;
        Intent intent = new Intent(activity, FacebookPortraitActivity.class).putExtra("action", "invite");
        activity.startActivity(intent.putExtra("contentTitle", title).putExtra("contentText", message));
    }

    /**
     * No "action" extra is set, so the activity takes its share branch. The result goes to
     * AGSHelper.onAGSShareCallback rather than to any parameter of this method.
     */
    public void requestShare(Activity activity, String title, String filePath, String content, String url) {
        if (!isReady() || activity == null)
            return;

        AGSTester.printDebug("[FacebookHelper - requestShare():title = " + title + "]");
        Intent intent = new Intent(activity, FacebookPortraitActivity.class);
        intent.putExtra("contentTitle", title);
        intent.putExtra("contentText", content);
        intent.putExtra("contentImage", filePath);
        intent.putExtra("contentUrl", url);
        activity.startActivity(intent);
    }

    /**
     * Must be fed from the host activity's onActivityResult, or the login, invite and share
     * callbacks never fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /** Starts the Facebook login screen from FacebookPortraitActivity. */
    void startLogin(Activity activity) {
        // A successful login takes the same onSignedIn path as the token shortcut. Cancel and
        // error reach the stored callback only if one is set.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onSignedIn(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                AGSTester.printDebug("[FacebookHelper - login:onCancel()]");
                if (facebookSignInCallback != null)
                    facebookSignInCallback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                AGSTester.printDebug("[FacebookHelper - login:onError():" + error.getMessage() + "]");
                if (facebookSignInCallback != null)
                    facebookSignInCallback.onError();
            }
        });
        // The user_friends permission asked for here is what getUserFriends' friends request
        // relies on.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
    }

    /** Starts the Facebook game request screen from FacebookPortraitActivity. */
    void startGameInvitation(Activity activity, String title, String message) {
        GameRequestDialog dialog = new GameRequestDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                try {
                    // Builds a response such as {"requestId":"r","to":["a","b"]}; a JSON failure
                    // is reported with the error code instead.
                    JSONObject response = new JSONObject().put("requestId", result.getRequestId()).put("to", new JSONArray(result.getRequestRecipients()));
                    respondInvitation(AGSGlobal.AGS_RESULT_SHARE_SUCCESS, response.toString());
                } catch (JSONException e) {
                    respondInvitation(AGSGlobal.AGS_RESULT_SHARE_ERROR, e.getMessage());
                }
            }

            @Override
            public void onCancel() {
                respondInvitation(AGSGlobal.AGS_RESULT_SHARE_CANCEL, null);
            }

            @Override
            public void onError(FacebookException error) {
                respondInvitation(AGSGlobal.AGS_RESULT_SHARE_ERROR, error.getMessage());
            }
        });
        dialog.show(title, message);
    }

    /**
     * Package-private so FacebookPortraitActivity can register its share dialog on the same
     * manager.
     */
    CallbackManager getCallbackManager() {
        return callbackManager;
    }

    private void respondInvitation(int code, Object response) {
        if (invitationCallback != null)
            invitationCallback.onResponse(code, response);
    }

    private void onSignedIn(AccessToken accessToken) {
        Profile profile = Profile.getCurrentProfile();
        // When no profile is loaded yet, the name is empty both in the cached user and in the
        // callback.
        String name = profile != null ? profile.getName() : "";
        facebookUser = new FacebookUser(accessToken.getUserId(), name, accessToken.getToken());
        AGSTester.printDebug("[FacebookHelper - onSignedIn():userId = " + accessToken.getUserId() + "]");
        if (facebookSignInCallback != null)
            facebookSignInCallback.onSuccess(accessToken.getToken(), accessToken.getUserId(), name);
    }

    public interface FacebookSignInCallback {

        void onSuccess(String token, String userId, String name);
        void onError();
        void onCancel();

    }

}
