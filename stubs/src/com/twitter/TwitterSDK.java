// Stand-in for the Twitter share library (sign-in service): posts only for the user a run or test has set, else answers cancel.
package com.twitter;

import android.app.Activity;

public class TwitterSDK {
    private static String user;
    private static OnTwitterPostListener listener;
    private static int posts;

    /** The Twitter user who signs in when a post is made; null = nobody (sign-in cancelled). */
    public static void setUser(String screenName) {
        user = screenName;
    }

    public static void sdkInitialize(Activity activity, String consumerKey, String consumerSecret, String callbackUrl, OnTwitterPostListener postListener) {
        listener = postListener;
    }

    public static void post(String title, String content, String imagePath, String url) {
        if (user == null) {
            System.out.println("[Twitter] no user: cancelled");
            listener.onPost(1, null);
            return;
        }
        System.out.println("[Twitter] @" + user + " posts: " + title + " " + content + (imagePath != null ? " [" + imagePath + "]" : "") + (url != null ? " " + url : ""));
        listener.onPost(0, "https://twitter.com/" + user + "/status/" + (++posts));
    }
}
