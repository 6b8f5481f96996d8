// Stand-in for the Naver Cafe SDK (sign-in service): opens no screen, prints what it would show; posts only for the user a run or test has set.
package com.naver.glink.android.sdk;

import android.app.Activity;

public class Glink {
    private static String user;
    private static int cafeId;
    private static OnPostedArticleListener listener;
    private static int articles;

    /** The Naver user who signs in to write; null = nobody (writing is cancelled). */
    public static void setUser(String naverId) {
        user = naverId;
    }

    /**
     * Keeps only the cafe id and ignores clientId and clientSecret, which the SDK uses to sign in
     * with Naver.
     */
    public static void init(Activity activity, String clientId, String clientSecret, int id) {
        cafeId = id;
    }

    public static void setOnPostedArticleListener(OnPostedArticleListener postedArticleListener) {
        listener = postedArticleListener;
    }

    public static void syncGameUserId(Activity activity, String gameUserId) {
        System.out.println("[Naver Cafe " + cafeId + "] game user " + gameUserId);
    }

    /**
     * Empty here; the SDK turns its video recording option on or off.
     */
    public static void setUseVideoRecord(Activity activity, boolean use) {
    }

    public static void setUseScreenshot(Activity activity, boolean use) {
    }

    public static void startHome(Activity activity) {
        System.out.println("[Naver Cafe " + cafeId + "] home");
    }

    public static void startNotice(Activity activity) {
        System.out.println("[Naver Cafe " + cafeId + "] notices");
    }

    public static void startEvent(Activity activity) {
        System.out.println("[Naver Cafe " + cafeId + "] events");
    }

    public static void startMenu(Activity activity) {
        System.out.println("[Naver Cafe " + cafeId + "] menu");
    }

    public static void startProfile(Activity activity) {
        System.out.println("[Naver Cafe " + cafeId + "] profile");
    }

    public static void startWrite(Activity activity) {
        startImageWrite(activity, null);
    }

    public static void startImageWrite(Activity activity, String imageUri) {
        if (user == null) {
            System.out.println("[Naver Cafe " + cafeId + "] no user: writing cancelled");
            return;
        }
        System.out.println("[Naver Cafe " + cafeId + "] " + user + " posts an article" + (imageUri != null && imageUri.length() > 0 ? " with " + imageUri : ""));
        if (listener != null) {
            listener.onPostedArticle(++articles, 0, 0);
        }
    }

    public interface OnPostedArticleListener {
        void onPostedArticle(int articleId, int boardType, int boardId);
    }
}
