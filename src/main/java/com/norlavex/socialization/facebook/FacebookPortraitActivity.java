/*
 * Routes on its "action" extra. Login and invite hand this activity to FacebookHelper, which opens
 * the SDK screen on it. Any other value builds a ShareDialog on the helper's CallbackManager.
 * onActivityResult forwards the result to the helper and then finishes, so each instance hosts one
 * SDK screen. Share outcomes go to AGSHelper.onAGSShareCallback, tagged with the Facebook share
 * type.
 */
package com.norlavex.socialization.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.ShareDialog;
import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;

/**
 * Hosts the Facebook screens (extra "action": login, invite; none = share) and finishes with their result.
 * Share extras: contentTitle, contentText, contentImage (a file path), contentUrl.
 */
public class FacebookPortraitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getStringExtra("action");
        if ("login".equals(action)) {
            FacebookHelper.getInstance().startLogin(this);
        } else if ("invite".equals(action)) {
            FacebookHelper.getInstance().startGameInvitation(this, intent.getStringExtra("contentTitle"), intent.getStringExtra("contentText"));
        } else {
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(FacebookHelper.getInstance().getCallbackManager(), new FacebookCallback<ShareDialog.Result>() {
                @Override
                public void onSuccess(ShareDialog.Result result) {
                    onShare(AGSGlobal.AGS_RESULT_SHARE_SUCCESS, result.getPostId());
                }

                @Override
                public void onCancel() {
                    // Cancel reports an empty string, while invitation cancel reports null.
                    onShare(AGSGlobal.AGS_RESULT_SHARE_CANCEL, "");
                }

                @Override
                public void onError(FacebookException error) {
                    onShare(AGSGlobal.AGS_RESULT_SHARE_ERROR, error.getMessage());
                }
            });
            String title = intent.getStringExtra("contentTitle");
            String text = intent.getStringExtra("contentText");
            // The quote joins the title and text with a newline: title "T" with text "X" gives
            // "T\nX", and title "T" with no text gives "T". If both are null the quote is null.
            String quote = text == null ? title : title == null ? text : title + "\n" + text;
            shareDialog.show(quote, intent.getStringExtra("contentImage"), intent.getStringExtra("contentUrl"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        // Finishes after any result, whether or not the SDK handled it, since the activity exists
        // only to host one screen.
        finish();
    }

    private void onShare(int code, String msg) {
        // Share results are dropped silently when no share callback is registered.
        if (AGSHelper.onAGSShareCallback != null)
            AGSHelper.onAGSShareCallback.onShare(AGSGlobal.AGS_TYPE_SHARE_FACEBOOK, code, msg);
    }

}
