// Stand-in for the Facebook SDK's GameRequestDialog: invites the user's friends through the Facebook screen (FacebookActivity).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Arrays;
import java.util.List;

public class GameRequestDialog {
    public static final int REQUEST_CODE = 64213;
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra("requestId") == null) {
                callback.onError(new FacebookException("game request failed"));
            } else {
                String to = data.getStringExtra("to");
                callback.onSuccess(new Result(data.getStringExtra("requestId"), to.isEmpty() ? Arrays.<String>asList() : Arrays.asList(to.split(","))));
            }
        });
    }

    /**
     * Takes a title and a message, where the SDK's show takes a GameRequestContent.
     */
    public void show(String title, String message) {
        Intent intent = new Intent(activity, FacebookActivity.class).putExtra("action", "apprequests");
        activity.startActivityForResult(intent.putExtra("title", title).putExtra("message", message), REQUEST_CODE);
    }

    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
