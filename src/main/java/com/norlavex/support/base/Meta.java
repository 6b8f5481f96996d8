/*
 * Lists the names of manifest meta-data entries the SDK reads for game settings and for
 * third-party login, payment and analytics channels. EglsBase.init reads EGLS_APP_ID, first as a
 * string and then as an integer.
 */
package com.norlavex.support.base;

public class Meta {
    /*EGLS游戏相关*/
    public static final String EGLS_APP_ID = "EGLS_APP_ID";
    /**
     * Values are matched exactly and are not uniform: some are upper case, while this one and the
     * other lower-case, underscore-separated values must appear in the manifest in that form.
     */
    public static final String EGLS_GAME_TYPE = "game_type";
    public static final String EGLS_MAIN_ACTIVITY_NAME = "EGLS_MAIN_ACTIVITY_NAME";
    public static final String EGLS_PAY_CHANNEL = "EGLS_PAY_CHANNEL";
    public static final String EGLS_PAY_IS_SANDBOX = "EGLS_PAY_IS_SANDBOX";
    public static final String EGLS_SERVER_TYPE = "EGLS_SERVER_TYPE";
    public static final String EGLS_DEBUG_MODE = "EGLS_DEBUG_MODE";
    public static final String EGLS_PAY_OTHER_PARAM = "EGLS_PAY_OTHER_PARAM";
    public static final String EGLS_USE_SDK_EXIT_METHOD = "use_sdk_exit_method";
    public static final String EGLS_IS_CLOSE_ROTATION = "EGLS_IS_CLOSE_ROTATION";
    public static final String EGLS_IS_SUPPORT_RIGHT_STICK = "EGLS_IS_SUPPORT_RIGHT_STICK";
    public static final String EGLS_LIMIT_SIZE = "EGLS_LIMIT_SIZE";
    public static final String EGLS_FPS_LIMIT = "EGLS_FPS_LIMIT";
    public static final String EGLS_GL_VERSION = "EGLS_GL_VERSION";
    public static final String EGLS_IS_UPDATE_APK = "is_update_apk";
    public static final String EGLS_USE_SDK_VERSION = "EGLS_USE_SDK_VERSION";
    /*渠道相关*/
    public static final String CHANNEL_WEIBO_APP_KEY = "wb_app_key";
    public static final String CHANNEL_WECHAT_APP_ID = "wx_app_id";
    public static final String CHANNEL_WECHAT_SECRET = "wx_secret";
    public static final String CHANNEL_ALIPAY_APP_ID = "alipay_app_id";
    public static final String CHANNEL_QQ_APP_ID = "qq_app_id";
    public static final String CHANNEL_TWITTER_APP_KEY = "twitter_app_key";
    public static final String CHANNEL_TWITTER_APP_SECRET = "twitter_app_secret";
    public static final String CHANNEL_TWITTER_CALLBACK_URL = "twitter_callback_url";
    public static final String CHANNEL_SERVER_CLIENT_ID = "CHANNEL_SERVER_CLIENT_ID";
    /**
     * The Facebook and Google Play Games entries use the meta-data names those libraries define,
     * so these two values cannot be renamed.
     */
    public static final String CHANNEL_FACEBOOK_APP_ID = "com.facebook.sdk.ApplicationId";
    public static final String CHANNEL_NAVER_LOGIN_CLIENT_ID = "naver_login_client_id";
    public static final String CHANNEL_NAVER_LOGIN_CLIENT_SECRET = "naver_login_client_secret";
    public static final String CHANNEL_NAVER_CAFE_ID = "naver_cafe_id";
    public static final String CHANNEL_GMS_GAMES_APP_ID = "com.google.android.gms.games.APP_ID";
    public static final String CHANNEL_GOOGLE_PUBLIC_KEY = "CHANNEL_GOOGLE_PUBLIC_KEY";
    public static final String CHANNEL_ONESTORE_APP_ID = "CHANNEL_ONESTORE_APP_ID";
    public static final String CHANNEL_AF_DEV_KEY = "CHANNEL_AF_DEV_KEY";
    /**
     * The CNANNEL spelling is in the value as well as the identifier, so the manifest entry must
     * use that spelling too.
     */
    public static final String CNANNEL_PERMISSION_USER_FRIEND = "CNANNEL_PERMISSION_USER_FRIEND";
}
