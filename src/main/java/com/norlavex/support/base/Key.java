/*
 * Names string keys for game role and server data, window size extras, stored flags, a property
 * key and notification content fields.
 */
package com.norlavex.support.base;

public class Key {
    /*EGLS数据字段*/
    public static final String EGLS_ORDER_ID = "eglsOrderId";
    public static final String SERVER_ID = "serverId";
    public static final String SERVER_NAME = "serverName";
    public static final String ROLE_ID = "roleId";
    public static final String ROLE_NAME = "roleName";
    public static final String ROLE_LEVEL = "roleLevel";
    public static final String ROLE_BALANCE = "roleBalance";
    public static final String VIP_LEVEL = "vipLevel";
    /*窗口宽高相关*/
    public static final String WINDOW_ROOT_WIDTH = "windowRootWidth";
    /**
     * EglsBase's layout listener puts these four keys on the
     * ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED broadcast: the root pair holds the root view's size
     * and the display pair the visible frame's size. The identifiers spell DISPALY but the values
     * spell Display, and only the values matter to a receiver.
     */
    public static final String WINDOW_ROOT_HEIGHT = "windowRootHeight";
    public static final String WINDOW_DISPALY_WIDTH = "windowDisplayWidth";
    public static final String WINDOW_DISPALY_HEIGHT = "windowDisplayHeight";
    /*是否首次运行游戏*/
    public static final String IS_FIRST_RUN = "isFirstRun";
    /*是否拒绝了悬浮窗权限*/
    public static final String IS_REFUSED_DRAW_OVERLAYS = "isRefusedDrawOverlays";
    /*egls.prop属性相关*/
    public static final String PROP_LOG_PRINT = "OpenGodModeForGoodGuy";
    /*状态栏通知相关*/
    public static final String CONTENT_IMAGE = "contentImage";
    public static final String CONTENT_TITLE = "contentTitle";
    public static final String CONTENT_TEXT = "contentText";
    public static final String CONTENT_URL = "contentUrl";
}
