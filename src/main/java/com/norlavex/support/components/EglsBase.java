/*
 * Holds process-wide SDK state in static fields and sets it up in two steps. On its first call,
 * init records which SDK parts are included and captures the game activity, package name, app
 * label, EGLS app id and channel SDK name and version. It then registers a layout listener that
 * broadcasts window sizes, and on a first run on Android 6 or later it opens
 * EglsPermissionActivity instead of calling onInitOK itself. loadPropFiles must come after init,
 * since it uses packageName, gameActivity and the two maps init creates. It resolves storage
 * directories and loads the shared egls.prop and the per-package player.prop into those maps.
 */
package com.norlavex.support.components;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.view.ViewTreeObserver;

import com.norlavex.support.activities.EglsPermissionActivity;
import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Key;
import com.norlavex.support.base.Meta;
import com.norlavex.support.interfaces.OnEglsBaseListener;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.utils.ViewUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class EglsBase {
    public static String packageName = null;                                //包名
    public static String labelName = null;                                  //名称
    public static Activity gameActivity = null;                             //游戏主Activity
    public static String eglsAppId = null;                                  //EGLS平台APPID
    public static String sdkName = null;                                    //SDK名称
    public static String sdkVersion = null;                                 //SDK版本号
    /**
     * Highest mode number passed to init so far; it only grows across calls.
     */
    public static int sdkMode = 0;                                          //SDK模式(AGM、AGS、AGP)
    public static boolean isIncludeAGM = false;                             //是否包含AGM
    public static boolean isIncludeAGS = false;                             //是否包含AGS
    public static boolean isIncludeAGP = false;                             //是否包含AGP
    /**
     * Set by the first init call. Later calls skip all setup and only replace the listener and
     * call onInitOK.
     */
    public static boolean isInitOK = false;                                 //是否初始化成功
    public static boolean isLoadPropFile = false;                           //是否已经载入文件
    public static OnEglsBaseListener onEglsBaseListener = null;             //EglsBase监听接口
    /*目录、文件相关*/
    public static String sdRootDir = "";                                    //存储卡的根目录
    public static String externalFileDir = "";                              //可以被其他应用读取，但读写权限只对自己的应用开放
    public static String externalCacheDir = "";                             //可以被其他应用读取，并可以被其他应用删除
    public static String internalFileDir = "";                              //文件目录
    public static String internalCacheDir = "";                             //缓存目录
    public static String soType = null;                                     //SO库类型(armeabi、armeabi-v7a、arm64-v8a)
    public static File sysPropFile = null;                                  //系统配置文件
    public static HashMap<String, String> sysPropData = null;               //系统配置文件配置项集合
    public static File gamePropFile = null;                                 //游戏配置文件(包名加密文件夹内)
    public static HashMap<String, String> gamePropData = null;              //游戏配置文件配置项集合
    /*权限相关*/
    public static String permissionContent = "";                            //权限申请描述

    /*初始化*/
    public static void init(Activity activity, int mode, OnEglsBaseListener listener) {
        LogUtil.debug("EglsBase -> init()");
        // Mode flags accumulate over calls and are never cleared: init(AGM) followed by init(AGP)
        // leaves all three flags true and sdkMode at 3. An unknown mode sets no flag but can still
        // raise sdkMode.
        switch (mode) {
            case Constants.MODE_SDK_AGM: isIncludeAGM = true; break;
            case Constants.MODE_SDK_AGS: isIncludeAGS = true; break;
            case Constants.MODE_SDK_AGP: {
                isIncludeAGS = true;
                isIncludeAGP = true;
            } break;
        }
        if (mode > sdkMode) {
            sdkMode = mode;
        }
        // The listener is replaced on every call, so only the latest one receives onInitOK.
        onEglsBaseListener = listener;
        if (!isInitOK) {
            gameActivity = activity;
            packageName = gameActivity.getPackageName();
            labelName = gameActivity.getPackageManager().getApplicationLabel(gameActivity.getApplicationInfo()).toString();
            sysPropData = new HashMap<>();
            gamePropData = new HashMap<>();
            try {
                // getString yields the empty default when the meta-data is missing or was parsed
                // as a number, so a numeric id such as 1001 is read again with getInt and becomes
                // "1001". A missing entry ends as "0", and any exception gives "unknown".
                eglsAppId = AppUtil.getAppMeta(gameActivity).getString(Meta.EGLS_APP_ID, "");
                if (FormatUtil.isEmpty(eglsAppId)) {
                    eglsAppId = "" + AppUtil.getAppMeta(gameActivity).getInt(Meta.EGLS_APP_ID, 0);
                }
            } catch (Exception e) {
                eglsAppId = "unknown";
            }
            try {
                // Name and version come from string resources looked up by name. If the lookup or
                // read fails, fixed defaults are used.
                sdkName = gameActivity.getString(ResUtil.getStringId(gameActivity, "channel_sdk_name"));
            } catch (Exception e) {
                sdkName = "unknown";
            }
            try {
                sdkVersion = gameActivity.getString(ResUtil.getStringId(gameActivity, "channel_sdk_version"));
            } catch (Exception e) {
                sdkVersion = "1.0.0";
            }
            // The listener stays registered, so a broadcast goes out on every global layout pass
            // of the root view, not only when sizes change.
            ViewUtil.getRoot(gameActivity).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect rect = new Rect();
                    ViewUtil.getRoot(gameActivity).getWindowVisibleDisplayFrame(rect);
                    // Display size is the visible frame, while root size is the root view's own
                    // size. With a frame from top 0 to bottom 700, the display height is 700 even
                    // if the root view is taller.
                    int windowDisplayWidth = rect.right - rect.left;
                    int windowDisplayHeight = rect.bottom - rect.top;
                    int windowRootWidth = ViewUtil.getRoot(gameActivity).getWidth();
                    int windowRootHeight = ViewUtil.getRoot(gameActivity).getHeight();
                    Intent intent = new Intent(Constants.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED);
                    intent.putExtra(Key.WINDOW_ROOT_WIDTH, windowRootWidth);
                    intent.putExtra(Key.WINDOW_ROOT_HEIGHT, windowRootHeight);
                    intent.putExtra(Key.WINDOW_DISPALY_WIDTH, windowDisplayWidth);
                    intent.putExtra(Key.WINDOW_DISPALY_HEIGHT, windowDisplayHeight);
                    gameActivity.sendBroadcast(intent);
                }
            });
            // The flag is set before the first-run branch, so any init call made while the
            // permission activity is showing takes the already-initialized path.
            isInitOK = true;
            if (AppUtil.isFirstRun(activity)) {
                int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
                int currentApiVersion = Build.VERSION.SDK_INT;
                // The permission activity is opened only when both the app's target SDK and the
                // device are at API 23 (M) or higher, and this branch does not call onInitOK
                // itself.
                if (targetSdkVersion >= Build.VERSION_CODES.M && currentApiVersion >= Build.VERSION_CODES.M) {
                    activity.startActivity(new Intent(activity, EglsPermissionActivity.class));
                } else {
                    if (onEglsBaseListener != null) {
                        onEglsBaseListener.onInitOK();
                    }
                }
            } else {
                if (onEglsBaseListener != null) {
                    onEglsBaseListener.onInitOK();
                }
            }
        } else {
            if (onEglsBaseListener != null) {
                onEglsBaseListener.onInitOK();
            }
        }
    }
    /*初始化各个目录*/
    private static void initDir() {
        // When external storage is not mounted, sdRootDir is empty and externalFileDir becomes the
        // root-relative path /Android/data/<package>/files.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdRootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            sdRootDir = "";
        }
        // This path is built from strings rather than asked from the context, unlike the cache and
        // internal directories below.
        externalFileDir = sdRootDir + File.separator + "Android" + File.separator + "data" + File.separator + packageName  + File.separator + "files";
        //外部存储不可用时没有外部缓存目录
        File externalCacheFile = gameActivity.getApplicationContext().getExternalCacheDir();
        externalCacheDir = externalCacheFile != null ? externalCacheFile.getAbsolutePath() : "";
        internalFileDir = gameActivity.getApplicationContext().getFilesDir().getAbsolutePath();
        internalCacheDir = gameActivity.getApplicationContext().getCacheDir().getAbsolutePath();
        LogUtil.debug("EglsBase -> initDir():sdRootDir = " + sdRootDir);
        LogUtil.debug("EglsBase -> initDir():externalFileDir = " + externalFileDir);
        LogUtil.debug("EglsBase -> initDir():externalCacheDir = " + externalCacheDir);
        LogUtil.debug("EglsBase -> initDir():internalFileDir = " + internalFileDir);
        LogUtil.debug("EglsBase -> initDir():internalCacheDir = " + internalCacheDir);
    }
    /*加载配置文件*/
    public static void loadPropFiles() {
        // Runs once: isLoadPropFile is set at the end even if creating or reading a file failed,
        // so there is no retry.
        if (!isLoadPropFile) {
            initDir();
            //系统配置文件
            String sysPropDirStr = sdRootDir + File.separator + "EGLS";
            File sysPropDir = new File(sysPropDirStr);
            if (sysPropDir != null && !sysPropDir.exists()) {
                sysPropDir.mkdirs();
            }
            String eglsPropFilePath = sysPropDir.getAbsolutePath() + File.separator + "egls.prop";
            sysPropFile = new File(eglsPropFilePath);
            if (sysPropFile != null && !sysPropFile.exists()) {
                // A failed create is only printed; the exists and isFile check below then skips
                // loading and leaves the map empty.
                try {
                    sysPropFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (sysPropFile.exists() && sysPropFile.isFile()) {
                FileUtil.loadPropFile(sysPropFile, sysPropData);
            }
            //游戏配置文件
            String gamePropDirStr = sysPropDir.getAbsolutePath() + File.separator + AppUtil.enCode(packageName);
            File gamePropDir = new File(gamePropDirStr);
            if (gamePropDir != null && !gamePropDir.exists()) {
                gamePropDir.mkdirs();
            }
            String playerPropFilePath = gamePropDir.getAbsolutePath() + File.separator + "player.prop";
            gamePropFile = new File(playerPropFilePath);
            if (gamePropFile != null && !gamePropFile.exists()) {
                try {
                    gamePropFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (gamePropFile.exists() && gamePropFile.isFile()) {
                FileUtil.loadPropFile(gamePropFile, gamePropData);
            }
            isLoadPropFile = true;
        }
    }
}
