/*
 * Static entry point to the social, sign-in and payment modules, all held by the shared AGSHelper
 * singleton. Each getter hands back the module from that one instance, so every caller works on
 * the same module objects and their state. initSDK is the setup step: it loads system and game
 * properties, then runs checkState on every module with the caller's activity. openShare checks
 * the attachment path and starts AGSShareActivity with the share fields as intent extras.
 * onDestroy is the teardown step, ending the Google Games achievement session and disposing the
 * Google Play helper.
 */
package com.norlavex.socialization.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.socialization.alipay.AliPayHelper;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.facebook.FacebookUser;
import com.norlavex.socialization.gash.GashHelper;
import com.norlavex.socialization.google.games.GoogleGamesHelper;
import com.norlavex.socialization.google.play.GooglePlayHelper;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.norlavex.socialization.interfaces.OnAGSResponseCallback;
import com.norlavex.socialization.interfaces.OnAGSShareCallback;
import com.norlavex.socialization.mycard.MyCardHelper;
import com.norlavex.socialization.naver.NaverHelper;
import com.norlavex.socialization.onestore.OneStoreHelper;
import com.norlavex.socialization.performance.AGSShareActivity;
import com.norlavex.socialization.tencent.TencentHelper;
import com.norlavex.socialization.wechat.WeChatHelper;

import java.io.File;

/**
 * 社交管理类
 */
public class AGSManager {

    /**
     * 获取微信模块
     */
    public static WeChatHelper getWeChatHelper() {
        // Every getter looks up AGSHelper.getInstance() on each call and stores nothing here, so a
        // module swapped inside AGSHelper is seen at once.
        return AGSHelper.getInstance().getWeChatHelper();
    }

    /**
     * 获取Tencent模块
     */
    public static TencentHelper getTencentHelper() {
        return AGSHelper.getInstance().getTencentHelper();
    }

    /**
     * 获取Google Games模块
     */
    public static GoogleGamesHelper getGoogleGamesHelper() {
        return AGSHelper.getInstance().getGoogleGamesHelper();
    }

    /**
     * 获取Google Sign登录模块
     */
    public static GoogleSignInHelper getGoogleSignInHelper() {
        return AGSHelper.getInstance().getGoogleSignInHelper();
    }

    /**
     * Facebook模块
     */
    public static FacebookHelper getFacebookHelper() {
        return AGSHelper.getInstance().getFacebookHelper();
    }

    /**
     * 支付宝模块
     */
    public static AliPayHelper getAliPayHelper() {
        return AGSHelper.getInstance().getAliPayHelper();
    }

    /**
     * Google Play支付模块
     */
    public static GooglePlayHelper getGooglePlayHelper() {
        return AGSHelper.getInstance().getGooglePlayHelper();
    }

    /**
     * My Card支付模块
     */
    public static MyCardHelper getMyCardHelper() {
        return AGSHelper.getInstance().getMyCardHelper();
    }

    /**
     * Naver模块
     */
    public static NaverHelper getNaverHelper() {
        return AGSHelper.getInstance().getNaverHelper();
    }

    /**
     * One Store支付
     */
    public static OneStoreHelper getOneStoreHelper() {
        return AGSHelper.getInstance().getOneStoreHelper();
    }

    /**
     * Gash模块
     */
    public static GashHelper getGashHelper() {
        return AGSHelper.getInstance().getGashHelper();
    }

    /**
     * 初始化SDK
     */
    public static void initSDK(Activity activity) {
        // A null activity turns the whole call into a no-op, with no error. Properties load first,
        // then checkState runs on every module. WeiBo, LINE and Twitter are checked here even
        // though this class has no getters for them.
        if (activity != null) {
            AGSHelper.getInstance().initSystemProp(activity);
            AGSHelper.getInstance().initGameProp(activity);
            AGSHelper.getInstance().getWeChatHelper().checkState(activity);
            AGSHelper.getInstance().getTencentHelper().checkState(activity);
            AGSHelper.getInstance().getWeiBoHelper().checkState(activity);
            AGSHelper.getInstance().getGoogleGamesHelper().checkState(activity);
            AGSHelper.getInstance().getGoogleSignInHelper().checkState(activity);
            AGSHelper.getInstance().getFacebookHelper().checkState(activity);
            AGSHelper.getInstance().getLINEHelper().checkState(activity);
            AGSHelper.getInstance().getTwitterHelper().checkState(activity);
            AGSHelper.getInstance().getNaverHelper().checkState(activity);
            AGSHelper.getInstance().getAliPayHelper().checkState(activity);
            AGSHelper.getInstance().getGooglePlayHelper().checkState(activity);
            AGSHelper.getInstance().getMyCardHelper().checkState(activity);
            AGSHelper.getInstance().getOneStoreHelper().checkState(activity);
            AGSHelper.getInstance().getGashHelper().checkState(activity);
        }
    }

    /**
     * 获取Facebook用户
     */
    public static FacebookUser getFacebookUser() {
        // Returns whatever user the Facebook helper holds at the moment; this call starts no
        // login.
        return AGSHelper.getInstance().getFacebookHelper().getFacebookUser();
    }

    /**
     * 获取Facebook好友列表
     */
    public static void getFacebookUserFriends(Activity activity, OnAGSResponseCallback listener) {
        // The friend list comes back through the listener, not as a return value, so the caller
        // must not expect it when this method returns.
        AGSHelper.getInstance().getFacebookHelper().getUserFriends(activity, listener);
    }

    /**
     * 调用分享界面
     */
    public static void openShare(Activity activity, String title, String content, String fileAddress, String contentUrl) {
        // Only a non-empty path is checked. A path that is missing or names a directory, such as
        // "/sdcard/shot.png" after the file was deleted, becomes null and the share has no
        // attachment. An empty string is passed through unchanged.
        if (fileAddress != null && fileAddress.length() > 0) {
            File file = new File(fileAddress);
            if (!(file.exists() && file.isFile())) {
                fileAddress = null;
            }
        }
        // These four key names are the contract with the receiving activity, and renaming one here
        // without changing the reader breaks that field. Null values are stored as null extras
        // rather than left out.
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("content", content);
        data.putString("fileAddress", fileAddress);
        data.putString("contentUrl", contentUrl);
        Intent intent = new Intent();
        intent.setClass(activity, AGSShareActivity.class);
        intent.putExtras(data);
        // The activity is used for both setClass and startActivity, so it must be non-null here,
        // unlike initSDK, which checks for null.
        activity.startActivity(intent);
    }

    /**
     * 监听分享回调
     */
    public static void setOnAGSShareCallback(OnAGSShareCallback listener) {
        // The listener is stored on the shared AGSHelper, not passed in the share intent, so it
        // reaches the share flow through the singleton.
        AGSHelper.getInstance().setOnAGSShareCallback(listener);
    }

    /**
     * 设置分享界面显示的图标
     */
    public static void setVisibleShareChannel(boolean wechat, boolean qq, boolean weibo, boolean facebook,
                                              boolean line, boolean twitter, boolean naver) {
        // Each setter returns an object that takes the next call, which is what allows this chain.
        // The arguments map in order, so naver controls the Naver Cafe share icon.
        AGSHelper.getInstance().setOpenWechatShare(wechat).setOpenQQShare(qq).setOpenWeiboShare(weibo)
                .setOpenFacebookShare(facebook).setOpenLINEShare(line).setOpenTwitterShare(twitter)
                .setOpenNaverCafeShare(naver);
    }

    /**
     * 检测Google Play服务是否可用
     */
    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        return AGSHelper.getInstance().isGooglePlayServicesAvailable(activity);
    }

    /**
     * 销毁各个模块
     */
    public static void onDestroy() {
        // The achievement connection is closed only when it was both set up and signed in. The
        // Google Play helper is disposed on every call, whatever the achievement state.
        if (getGoogleGamesHelper().isInitAchievement() && getGoogleGamesHelper().isSignInAchievement()) {
            getGoogleGamesHelper().disconnectAchievement();
        }
        getGooglePlayHelper().disposeWhenFinished();
    }

}
