/*
 * Static Android helpers that encrypt text with DES in CBC mode into an upper-case hex string and
 * decrypt it back, read the app's own info, manifest metadata, label and version, build a launcher
 * intent for another installed package, measure the screen and status bar, and keep a first-run
 * flag. enCode and deCode use the same key, transformation and fixed IV, so deCode only recovers
 * strings that enCode produced, and byte2String and b2hForByte are the matching hex writer and
 * reader they rely on. isFirstRun stores its flag through FileUtil's shared preferences, so its
 * answer changes after the first call. Most lookups catch their own failures and fall back to a
 * default value or null.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.view.WindowManager;

import com.norlavex.support.base.Key;

import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class AppUtil {

    /**
     * Egls sdk的公钥
     */
    private static final String SDK_PUBLIC_KEY = "";

    /**
     * 加密算法
     */
    private static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";

    /**
     * 将16进制字符的字节数组转换为字节数组
     */
    private static byte[] b2hForByte(byte[] b) {
        // Each pair of ASCII hex characters becomes one byte, so input of odd length cannot be
        // paired. For example "0AFF" gives {0x0A, (byte) 0xFF}.
        if (b.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        byte[] b2 = new byte[b.length / 2];
        for (int n = 0; n < b.length; n += 2) {
            String item = new String(b, n, 2);
            // Integer.parseInt with radix 16 accepts either letter case and throws
            // NumberFormatException on a non-hex pair. "FF" parses to 255, which the cast wraps to
            // -1.
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }

    /**
     * 字节数组转化为16进制字符串
     */
    private static String byte2String(byte[] b) {
        StringBuilder result = new StringBuilder();
        // A null array skips the loop and yields an empty string.
        for (int i = 0; b != null && i < b.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as "ff"
            // and is not sign-extended to eight digits.
            String temp = Integer.toHexString(b[i] & 0xFF);
            // A single digit gets a leading zero so that every byte takes exactly two characters
            // (10 becomes "0a"), which is the fixed width b2hForByte expects when it splits the
            // text back into pairs.
            if (temp.length() == 1) {
                result.append('0');
            }
            result.append(temp);
        }
        return result.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * 对称解密算法
     */
    public static String deCode(String text) {
        // The result starts as the input, so a failure in key setup, hex parsing or decryption
        // returns the input text unchanged rather than null.
        String result = text;
        if (text == null) {
            result = null;
        } else {
            try {
                DESKeySpec desKeySpec = new DESKeySpec(SDK_PUBLIC_KEY.getBytes());
                SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
                SecretKey secretKey = factory.generateSecret(desKeySpec);
                Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
                // DES works on 8-byte blocks and CBC needs an IV of that length. enCode uses the
                // same IV, which is required for a round trip.
                IvParameterSpec ivSpec = new IvParameterSpec("12345678".getBytes());
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
                // The text is first read back from hex into cipher bytes. The plain bytes are then
                // decoded with the platform default charset, matching enCode's getBytes() only
                // when both calls run under the same default.
                result = new String(cipher.doFinal(b2hForByte(text.getBytes())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 对称加密算法
     */
    public static String enCode(String text) {
        String result = text;
        if (text == null) {
            result = null;
        } else if ("".equals(text)) {
            result = "";
        } else if ("null".equals(text)) {
            result = null;
        } else {
            try {
                DESKeySpec desKeySpec = new DESKeySpec(SDK_PUBLIC_KEY.getBytes());
                SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
                SecretKey secretKey = factory.generateSecret(desKeySpec);
                Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
                IvParameterSpec ivSpec = new IvParameterSpec("12345678".getBytes());
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
                // PKCS5 padding rounds the plain bytes up to a multiple of 8 and always adds at
                // least one byte. A 5-byte input gives 8 cipher bytes and 16 hex characters, and
                // an 8-byte input gives 16 bytes and 32 characters.
                result = byte2String(cipher.doFinal(text.getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取应用信息(名称、图标、包名等)
     */
    public static ApplicationInfo getAppInfo(Activity activity) {
        // A null activity yields null. getLabel relies on this path failing inside its try block.
        if (activity != null) {
            return activity.getApplicationInfo();
        }
        return null;
    }

    /**
     * 获取应用程序信息
     */
    public static Bundle getAppMeta(Activity activity) {
        if (activity != null) {
            try {
                // GET_META_DATA is needed for the returned ApplicationInfo to carry the manifest's
                // meta-data Bundle. The result is still null when the manifest declares no
                // meta-data.
                ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(
                        activity.getApplication().getPackageName(), PackageManager.GET_META_DATA);
                return appInfo.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取应用名称
     */
    public static String getLabel(Activity activity) {
        String label = "";
        try {
            // A null activity makes getAppInfo return null, and the dereference then throws. A
            // labelRes of 0, used when the label is a plain string, makes getString throw. Both
            // are caught, and the label stays "".
            label = activity.getString(getAppInfo(activity).labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * 获得应用的启动实例
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // ends in the null return.
            PackageInfo packageInfo = context
                    .getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(packageName, 0);
            //获取应用程序PackageName
            Intent packageNameIntent = new Intent(
                    Intent.ACTION_MAIN, null);
            // The query matches only MAIN/LAUNCHER activities inside the given package.
            packageNameIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            packageNameIntent.setPackage(packageInfo.packageName);
            List<ResolveInfo> activityList = context
                    .getApplicationContext()
                    .getPackageManager()
                    .queryIntentActivities(packageNameIntent, 0);
            // When a package has several launcher activities, the one the package manager lists
            // first is used.
            ResolveInfo resolveInfo = activityList.isEmpty() ? null : activityList.iterator().next();
            if (resolveInfo != null) {
                String launchPackageName = resolveInfo.activityInfo.packageName;
                String launchClassName = resolveInfo.activityInfo.name;
                LogUtil.debug("AppUtil -> launchApp():launchPackageName = " + launchPackageName);
                LogUtil.debug("AppUtil -> launchApp():launchClassName = " + launchClassName);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK is needed because the caller may start this intent from a non-Activity
                // context such as the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //设置ComponentName参数1: packageName参数2: 启动的Activity完整的名字
                ComponentName componentName = new ComponentName(launchPackageName, launchClassName);
                intent.setComponent(componentName);
                return intent;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Null means the package is missing or has no launcher activity.
        return null;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        int result;
        //获取屏幕信息
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // getRealSize exists from API 17 and reports the full display size including system bars.
        // Older releases fall back to the deprecated getHeight.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            result = point.y;
        } else {
            result = windowManager.getDefaultDisplay().getHeight();
        }
        return result;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        int result;
        //获取屏幕信息
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The width follows the current rotation, so it swaps with getScreenHeight when the device
        // turns.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            result = point.x;
        } else {
            result = windowManager.getDefaultDisplay().getWidth();
        }
        return result;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result;
        // The platform's own status_bar_height dimen is looked up by name. getIdentifier returns 0
        // when it is absent, which gives a height of 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = context.getResources().getDimensionPixelSize(resId);
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * 获取应用程序VersionCode
     */
    public static int getVersionCode(Activity activity) {
        // 1 is returned if the package lookup fails.
        int versionCode = 1;
        try {
            PackageInfo packageInfo = activity
                    .getPackageManager()
                    .getPackageInfo(activity.getApplication().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取应用程序VersionName
     */
    public static String getVersionName(Activity activity) {
        // "" is returned if the lookup fails, and the manifest's versionName can itself be null.
        String versionName = "";
        try {
            PackageInfo packageInfo = activity
                    .getPackageManager()
                    .getPackageInfo(activity.getApplication().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 判断是否首次运行,首次调用后记录为已运行
     */
    public static boolean isFirstRun(Activity activity) {
        // The flag is stored as a string. A missing key reads as "true", and parseBoolean treats
        // anything other than a case-insensitive "true" as false.
        boolean result = Boolean.parseBoolean(FileUtil.getSPString(activity, Key.IS_FIRST_RUN, "true"));
        if (result) {
            // Writing "false" here means only the very first call ever returns true, including a
            // second call in the same session.
            FileUtil.setSPString(activity, Key.IS_FIRST_RUN, "false");
        }
        return result;
    }
}
