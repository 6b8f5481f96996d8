/*
 * Runs the runtime permission flow for one permission at a time and reports its outcome through an
 * OnPermissionCallback kept in a static field. request() stores that callback and reports onActive
 * at once when no runtime check applies or the permission is already held. Otherwise
 * SYSTEM_ALERT_WINDOW is checked with Settings.canDrawOverlays and, if missing, offered through a
 * dialog leading to the overlay settings screen, while any other permission goes to the system
 * prompt. The host activity must forward onActivityResult and onRequestPermissionsResult here,
 * where grants report onActive and denials lead to dialogs whose buttons report onClosed or
 * onContinue. The static isNecessary flag, set through setNecessary, switches dialogs to stricter
 * texts and keeps a stored overlay refusal from skipping the dialog.
 */
package com.norlavex.support.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Key;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.interfaces.OnDialogCallback;
import com.norlavex.support.interfaces.OnPermissionCallback;

/**
 * @class PermissionUtil
 * @category 工具
 * @scope public
 * @description 权限(android.permission)
 * @method static check() 权限检查
 * @method static isNecessary() 是否必要权限
 * @method static isNeedCheck() 是否需要权限检查
 * @method static isRefusedDrawOverlays() 是否拒绝悬浮权限
 * @method static onActivityResult() 活动返回
 * @method static onRequestPermissionsResult() 权限请求结果
 * @method static request() 权限请求
 * @method static setNecessary() 设置必要权限
 * @method static showPermissionWarningDialog() 显示权限警告对话框
 */
public class PermissionUtil
{
    //定义
    private static boolean isNecessary = false;    //是否必要权限
    /**
     * Replaced on every request() call; all result handlers and dialog buttons report to whichever
     * callback was stored last, and a null callback makes them skip reporting.
     */
    private static OnPermissionCallback mOnPermissionCallback = null;    //权限回调接口

    /**
     * @method check
     * @param activity
     * 活动
     * @param permissionName
     * 权限名称
     * @description 权限检查
     */
    public static int check(Activity activity, String permissionName)
    {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        // Activity.checkSelfPermission exists only from API 23, and request() calls this only
        // after isNeedCheck has returned true.
        return activity.checkSelfPermission(permissionName);
    }

    /**
     * @method isNecessary
     * @description 是否必要权限
     */
    public static boolean isNecessary()
    {
        return isNecessary;
    }

    /**
     * @method isNeedCheck
     * @param activity
     * 活动
     * @description 是否需要权限检查
     */
    public static boolean isNeedCheck(Activity activity)
    {
        int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;

        // Runtime checks apply only when both the device and the app target API 23 or higher; for
        // example a device on API 29 running an app targeting 22 gives false, and request() then
        // reports onActive at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M)
        {
            return true;
        }

        return false;
    }

    /**
     * @method isRefusedDrawOverlays
     * @description 是否拒绝悬浮权限
     */
    private static boolean isRefusedDrawOverlays()
    {
        // FileUtil.loadPropFile is called on each check before gamePropData is read; a null or
        // empty map means no recorded refusal.
        FileUtil.loadPropFile(EglsBase.gamePropFile, EglsBase.gamePropData);

        if (EglsBase.gamePropData != null && EglsBase.gamePropData.size() > 0)
        {
            String temp = EglsBase.gamePropData.get(Key.IS_REFUSED_DRAW_OVERLAYS);

            // Parsing with Boolean.parseBoolean means only "true" in any letter case yields true;
            // "yes" or "1" yield false.
            return FormatUtil.isEmpty(temp) ? false : Boolean.parseBoolean(temp);
        }
        else
        {
            return false;
        }
    }

    /**
     * @method onActivityResult
     * @param activity
     * 活动
     * @param requestCode
     * 请求代码
     * @param resultCode
     * 结果代码
     * @param data
     * 返回数据
     * @description 活动返回
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // CODE_REQUEST_PERMISSON is the request code shared by the overlay settings intent and
            // requestPermissions; both result handlers match on it alone.
            case Constants.CODE_REQUEST_PERMISSON:
                LogUtil.debug("PermissionUtil -> onActivityResult():requestCode = " + requestCode);
                LogUtil.debug("PermissionUtil -> onActivityResult():resultCode = " + resultCode);

                if (mOnPermissionCallback != null)
                {
                    // resultCode and data are not examined: returning from the overlay settings
                    // screen reports onActive for SYSTEM_ALERT_WINDOW whatever the user chose
                    // there.
                    mOnPermissionCallback.onActive(activity, Manifest.permission.SYSTEM_ALERT_WINDOW);
                }
        }
    }

    /**
     * @method onRequestPermissionsResult
     * @param activity
     * 活动
     * @param requestCode
     * 请求代码
     * @param permissions
     * 权限集合
     * @param grantResults
     * 允许结果集合
     * @description 权限请求结果
     */
    public static void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case Constants.CODE_REQUEST_PERMISSON:
                // Only the first permission is handled, as request() asks for exactly one. A
                // request the system cancels comes back with empty arrays and is dropped.
                if (permissions.length == 0)
                {
                    break;
                }
                final String permissionName = permissions[0];
                LogUtil.debug("PermissionUtil -> onRequestPermissionsResult():permissionName = " + permissionName);

                // The length check guards against an empty grantResults; any value other than
                // PERMISSION_GRANTED counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (mOnPermissionCallback != null)
                    {
                        mOnPermissionCallback.onActive(activity, permissionName);
                    }
                }
                else
                {
                    // A true rationale result means the system may still prompt again, so the
                    // warning dialog offers onClosed or onContinue.
                    if (activity.shouldShowRequestPermissionRationale(permissionName))
                    {
                        showPermissionWarningDialog(activity, permissionName);
                    }
                    else
                    {
                        // Otherwise no rationale is due, as after a denial with the ask-again
                        // option turned off, and a single-button notice ends the flow with
                        // onClosed; isNecessary picks the text resource whose name ends in
                        // "_exit".
                        String text = null;

                        if (isNecessary)
                        {
                            text = activity.getString(ResUtil.getStringId(activity, "egls_support_permission_nolonger_exit"));
                        }
                        else
                        {
                            text = activity.getString(ResUtil.getStringId(activity, "egls_support_permission_nolonger"));
                        }

                        DialogUtil.showDialog(activity, activity.getString(ResUtil.getStringId(activity, "egls_support_dialog_text_1")), text, null, new OnDialogCallback()
                        {
                            public void dialogCallBack(DialogInterface dialogInterface, int index)
                            {
                                if (mOnPermissionCallback != null)
                                {
                                    // This path and the stored overlay refusal in request() pass
                                    // true; the close button of showPermissionWarningDialog passes
                                    // false.
                                    mOnPermissionCallback.onClosed(activity, permissionName, true);
                                }

                                dialogInterface.dismiss();
                            }
                        });
                    }
                }
        }
    }

    /**
     * @method request
     * @param activity
     * 活动
     * @param permissionName
     * 权限名称
     * @param onPermissionCallback
     * 权限回调接口
     * @description 权限请求
     */
    public static void request(final Activity activity, final String permissionName, final OnPermissionCallback onPermissionCallback)
    {
        LogUtil.debug("PermissionUtil -> request():permissionName = " + permissionName);
        // Stored before any branch so that the result handlers and dialog buttons reached later
        // report to this callback.
        mOnPermissionCallback = onPermissionCallback;

        // The && short-circuits, so checkSelfPermission is not reached on devices or targets below
        // API 23, where the permission counts as granted.
        if (isNeedCheck(activity) && check(activity, permissionName) != PackageManager.PERMISSION_GRANTED)
        {
            // The overlay permission is not requested through requestPermissions;
            // Settings.canDrawOverlays decides whether it is already held.
            if (permissionName.equals(Manifest.permission.SYSTEM_ALERT_WINDOW))
            {
                if (Settings.canDrawOverlays(activity))
                {
                    if (mOnPermissionCallback != null)
                    {
                        mOnPermissionCallback.onActive(activity, permissionName);
                    }
                }
                else
                {
                    // The dialog is skipped only when a refusal is recorded, a callback is set and
                    // the permission is not necessary; with a null callback the dialog is shown
                    // even if a refusal is recorded.
                    if (isRefusedDrawOverlays() && mOnPermissionCallback != null && !isNecessary)
                    {
                        mOnPermissionCallback.onClosed(activity, permissionName, true);
                    }
                    else
                    {
                        String dialogTitle = activity.getString(ResUtil.getStringId(activity, "egls_support_dialog_text_1"));
                        String dialogContent = activity.getString(ResUtil.getStringId(activity, "egls_support_permission_request_systemalertwindow"));
                        String dialogButxtLeft = activity.getString(ResUtil.getStringId(activity, "egls_support_dialog_text_2"));
                        String dialogButxtRight = activity.getString(ResUtil.getStringId(activity, "egls_support_dialog_text_3"));

                        DialogUtil.showDialog(activity, dialogTitle, dialogContent, dialogButxtLeft, new OnDialogCallback()
                        {
                            public void dialogCallBack(DialogInterface dialogInterface, int index)
                            {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                // The package: URI opens the overlay settings page for this app
                                // only.
                                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                // The result comes back through onActivityResult with code CODE_REQUEST_PERMISSON;
                                // the host activity must forward it to this class.
                                activity.startActivityForResult(intent, Constants.CODE_REQUEST_PERMISSON);

                                dialogInterface.dismiss();
                            }
                        }, dialogButxtRight, new OnDialogCallback()
                        {
                            public void dialogCallBack(DialogInterface dialogInterface, int index)
                            {
                                dialogInterface.dismiss();
                                // Declining the settings screen leads to the warning dialog rather
                                // than reporting onClosed directly.
                                showPermissionWarningDialog(activity, permissionName);
                            }
                        });
                    }
                }
            }
            else
            {
                String[] permissions = {permissionName};
                // The result comes back through onRequestPermissionsResult with code CODE_REQUEST_PERMISSON; the
                // host activity must forward it to this class.
                activity.requestPermissions(permissions, Constants.CODE_REQUEST_PERMISSON);
            }
        }
        else
        {
            // Reached when no runtime check applies or checkSelfPermission already reports the
            // permission granted.
            if (mOnPermissionCallback != null)
            {
                mOnPermissionCallback.onActive(activity, permissionName);
            }
        }
    }

    /**
     * @method setNecessary
     * @param isNecessary
     * 是否必要
     * @description 设置必要权限
     */
    public static void setNecessary(boolean isNecessary)
    {
        // Read when dialogs are built and in the overlay branch of request(), so it should be set
        // before request() to affect that request.
        PermissionUtil.isNecessary = isNecessary;
    }

    /**
     * @method showPermissionWarningDialog
     * @param activity
     * 活动
     * @param permissionName
     * 权限名称
     * @description 显示权限警告对话框
     */
    private static void showPermissionWarningDialog(final Activity activity, final String permissionName)
    {
        String dialogTitle = activity.getString(ResUtil.getStringId(activity, "egls_support_dialog_text_1"));
        String dialogContent = null;
        String dialogButxtLeft = null;
        String dialogButxtRight = null;

        // For a necessary permission the text does not depend on which permission it is, and the
        // buttons use the close and request labels.
        if (isNecessary)
        {
            dialogContent = activity.getString(ResUtil.getStringId(activity, "egls_support_permission_warning_nec_perms"));
            dialogButxtLeft = activity.getString(ResUtil.getStringId(activity, "egls_support_permission_dialog_close"));
            dialogButxtRight = activity.getString(ResUtil.getStringId(activity, "egls_support_permission_dialog_request"));
        }
        else
        {
            // Three permissions get their own warning text; any other permission falls back to the
            // generic one.
            if (permissionName.equals(Manifest.permission.GET_ACCOUNTS))
            {
                dialogContent = activity.getString(ResUtil.getStringId(activity, "egls_support_permission_warning_getaccounts"));
            }
            else if (permissionName.equals(Manifest.permission.SYSTEM_ALERT_WINDOW))
            {
                dialogContent = activity.getString(ResUtil.getStringId(activity, "egls_support_permission_warning_systemalertwindow"));
            }
            else if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                dialogContent = activity.getString(ResUtil.getStringId(activity, "egls_support_permission_warning_writeexternalstorage"));
            }
            else
            {
                dialogContent = activity.getString(ResUtil.getStringId(activity, "egls_support_permission_warning"));
            }

            dialogButxtLeft = activity.getString(ResUtil.getStringId(activity, "egls_support_dialog_text_2"));
            dialogButxtRight = activity.getString(ResUtil.getStringId(activity, "egls_support_dialog_text_3"));
        }

        OnDialogCallback leftDialogCallback = new OnDialogCallback()
        {
            public void dialogCallBack(DialogInterface dialogInterface, int index)
            {
                if (mOnPermissionCallback != null)
                {
                    // Passes false, unlike the permanent-denial notice and the stored overlay
                    // refusal, which pass true.
                    mOnPermissionCallback.onClosed(activity, permissionName, false);
                }

                dialogInterface.dismiss();
            }
        };
        OnDialogCallback rightDialogCallback = new OnDialogCallback()
        {
            public void dialogCallBack(DialogInterface dialogInterface, int index)
            {
                if (mOnPermissionCallback != null)
                {
                    // onContinue only reports the choice; no new system prompt is started here, so
                    // any retry is left to the callback.
                    mOnPermissionCallback.onContinue(activity, permissionName);
                }

                dialogInterface.dismiss();
            }
        };

        // Each label is passed just before the callback it belongs with: the first label with
        // onClosed and the second with onContinue.
        DialogUtil.showDialog(activity, dialogTitle, dialogContent, dialogButxtLeft, leftDialogCallback, dialogButxtRight, rightDialogCallback);
    }
}
