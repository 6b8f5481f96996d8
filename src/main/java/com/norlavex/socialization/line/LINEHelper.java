package com.norlavex.socialization.line;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.ResUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LINEHelper {

    private static LINEHelper instance = null;

    private boolean checkState = false;

    private LINEHelper() {}

    /**
     * Looks up the LINE package by name. The lookup throws NameNotFoundException when LINE is not
     * installed, and that is mapped to false.
     */
    private boolean checkInstallation(Activity activity) {
        boolean bInstall = false;

        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo("jp.naver.line.android", 0);
            if (null != packageInfo)
                bInstall = true;

        } catch (PackageManager.NameNotFoundException e) {
            bInstall = false;
        }

        return bInstall;
    }

    public static synchronized LINEHelper getInstance() {
        if (instance == null)
            instance = new LINEHelper();

        return instance;
    }

    private void shareImage(Activity activity, String imgPath) {
        if (null == imgPath)
            imgPath = "";

        File file = new File(imgPath);
        // A null path has become "" above, which names no existing file. Missing and non-file
        // paths both return here with no callback.
        if (!file.exists() || !file.isFile())
            return;

        try {
            // Any exception from starting the intent is caught below, and the success callback is
            // then skipped.
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("line://msg/image/" + imgPath)));

            if (AGSHelper.onAGSShareCallback != null)
                AGSHelper.onAGSShareCallback.onShare(AGSGlobal.AGS_TYPE_SHARE_LINE, AGSGlobal.AGS_RESULT_SHARE_SUCCESS, "");
        }
        catch (Exception e) {
           e.printStackTrace();
        }
    }

    private void shareText(Activity activity, String subject) {
        try {
            if (null == subject)
                subject = "";

            // The text is URL-encoded as UTF-8, so "hi there" becomes hi+there. Only the encoding
            // exception is caught, so a failure to start the activity reaches the caller.
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("line://msg/text/" + URLEncoder.encode(subject, "utf-8"))));

            if (AGSHelper.onAGSShareCallback != null)
                AGSHelper.onAGSShareCallback.onShare(AGSGlobal.AGS_TYPE_SHARE_LINE, AGSGlobal.AGS_RESULT_SHARE_SUCCESS, "");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void checkState(Activity activity) {
        checkState = true;
        AGSTester.printDebug("[LINEHelper - checkState():resultCode = 0]");
    }

    public boolean isReady() {
        return checkState;
    }

    public void requestShare(Activity activity, String title, String messageText, String messagePath, String messageImage) {
        if (isReady()) {
            AGSTester.printDebug("[LINEHelper - requestShare():title = " + title + "]");
            AGSTester.printDebug("[LINEHelper - requestShare():content = " + messageText + "]");
            AGSTester.printDebug("[LINEHelper - requestShare():filePath = " + messagePath + "]");
            AGSTester.printDebug("[LINEHelper - requestShare():url = " + messageImage + "]");

            if (!checkInstallation(activity)) {
                Toast.makeText(activity, activity.getString(ResUtil.getStringId(activity, "egls_share_ln_uninstalled")), Toast.LENGTH_SHORT).show();
                return;
            }

            // Text is shared only when neither a path nor an image is given. Otherwise an image is
            // shared, preferring the path, and the text is not sent. For example, text "hi", path
            // null and image "/a.png" shares /a.png, and all three null shares nothing.
            if (messageText != null && messagePath == null && messageImage == null)
                shareText(activity, messageText);
            else if (messagePath != null && messageImage == null)
                shareImage(activity, messagePath);
            else if (messageImage != null)
                shareImage(activity, messagePath != null ? messagePath : messageImage);
        }
    }

}
