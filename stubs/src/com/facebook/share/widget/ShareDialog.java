// Stand-in for the Facebook SDK's ShareDialog: shares through the Facebook screen (FacebookActivity).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data == null) {
                callback.onError(new FacebookException("share failed"));
            } else {
                callback.onSuccess(new Result(data.getStringExtra("postId")));
            }
        });
    }

    /**
     * Takes plain strings, where the SDK's show takes a ShareContent object built from such
     * fields.
     */
    public void show(String quote, String imagePath, String contentUrl) {
        Intent intent = new Intent(activity, FacebookActivity.class).putExtra("action", "share");
        intent.putExtra("quote", quote).putExtra("image", imagePath).putExtra("url", contentUrl);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static class Result {
        private final String postId;

        Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
