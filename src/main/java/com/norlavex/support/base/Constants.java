/*
 * Groups shared SDK constants: version numbers, the time pattern for analytics events, payment
 * channel and server region enums, native library ABI names, SDK mode numbers, broadcast action
 * strings, a permission request code, video status codes and app status strings. EglsBase uses the
 * mode numbers to decide which SDK parts are included, and it sends the window-change action with
 * size extras named in Key.
 */
package com.norlavex.support.base;

public class Constants {
    /*-------------------------------------------------------------------------------------------------------------------------------------------*/
    /*版本号*/
    public static final String SDK_VERSION = "4.3.29";
    /**
     * SDK_MAIN_VERSION and SDK_SUB_VERSION repeat the first two dot-separated parts of SDK_VERSION
     * (4 and 3 from 4.3.29), so all three must change together.
     */
    public static final int SDK_MAIN_VERSION = 4;
    public static final int SDK_SUB_VERSION = 3;
    /*EGLS分析工具使用的事件时间格式*/
    public static String TYPE_FORMAT_EGLS_TIME = "yyyyMMdd_HHmmss";
    /*支付渠道*/
    public enum PayChannel {
        NONE,       //未使用
        EGLS,       //EGLS服务器
        GooglePlay, //GooglePlay
        MyCard,     //MyCard
        OneStore,   //OneStore
        Gash        //Gash
    }
    /*区服*/
    public enum ServerType {
        DEFAULT,    //默认
        cn,         //国服
        tw,         //台服
        kr,         //韩服
        jp,         //日服
        us,         //美服(欧服、国际服)
        ru,         //俄罗斯
        th,         //泰国
        vn,         //越南
        id          //印尼
    }
    /*SO库类型*/
    public static final String TYPE_SO_DEFAULT = "default";
    public static final String TYPE_SO_ARMEABI = "armeabi";
    public static final String TYPE_SO_ARMEABI_V7A = "armeabi-v7a";
    public static final String TYPE_SO_ARM64_V8A = "arm64-v8a";
    public static final String TYPE_SO_X86 = "x86";
    public static final String TYPE_SO_X86_64 = "x86_64";
    /*EGLS支持的SDK版本*/
    public static final int MODE_SDK_AGM = 1;
    public static final int MODE_SDK_AGS = 2;
    public static final int MODE_SDK_AGP = 3;
    /*广播相关*/
    public static final String ACTION_RECEIVER_NOTIFICATION_CLICKED = "com.norlavex.support.ACTION_RECEIVER_NOTIFICATION_CLICKED";
    public static final String ACTION_RECEIVER_NOTIFICATION_CANCEL = "com.norlavex.support.ACTION_RECEIVER_NOTIFICATION_CANCEL";
    public static final String ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED = "com.norlavex.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED";
    /*权限申请*/
    public final static int CODE_REQUEST_PERMISSON = 86868;
    /*视频播放相关*/
    public static final int STATUS_VIDEO_PREPARE = 0;
    public static final int STATUS_VIDEO_START = 1;
    public static final int STATUS_VIDEO_PAUSE = 2;
    public static final int STATUS_VIDEO_RESUME = 3;
    public static final int STATUS_VIDEO_STOP = 4;
    public static final int STATUS_VIDEO_COMPLETED = 5;
    /**
     * Release is -1, outside the 0 to 5 run of the playback states above, so a range check on
     * those states does not match it.
     */
    public static final int STATUS_VIDEO_RELEASE = -1;
    /*游戏状态*/
    public static final String STATUS_APP_GOVERNMENT = "GOVERNMENT";    //收费不审核
    public static final String STATUS_APP_REVIEW = "REVIEW";            //审核版本
    public static final String STATUS_APP_BETA = "BETA";                //BETA版本
    public static final String STATUS_APP_RELEASE = "RELEASE";          //收费并审核
    /*-------------------------------------------------------------------------------------------------------------------------------------------*/
}
