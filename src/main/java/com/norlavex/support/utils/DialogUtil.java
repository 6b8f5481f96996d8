/*
 * Builds and shows a dialog with one or two buttons through the project's dialog builder, and
 * shows long toasts. The short showDialog overload delegates to the full one with no second
 * button. Each call replaces the builder and dialog held in static fields, so only the most recent
 * dialog stays referenced.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.norlavex.support.components.EglsDialog;
import com.norlavex.support.interfaces.OnDialogCallback;

public class DialogUtil {

    /**
     * Overwritten by every showDialog call and never cleared, so these fields hold the last dialog
     * built and its builder.
     */
    private static EglsDialog mEglsDialog = null;
    private static EglsDialog.Builder mBuilder = null;

    /**
     * 弹出对话框
     */
    public static void showDialog(
            final Context context,
            String title,
            String message,
            String button,
            final OnDialogCallback callback
    ) {
        showDialog(context, title, message, button, callback, null, null);
    }

    /**
     * 弹出对话框
     */
    public static void showDialog(
            final Context context,
            String title,
            String message,
            String button1Text,
            final OnDialogCallback button1CallBack,
            String button2Text,
            final OnDialogCallback button2CallBack
    ) {
        mBuilder = new EglsDialog.Builder(context);
        // Null title and message become "" before they reach the builder.
        if (title == null) {
            title = "";
        }
        mBuilder.setTitle(title);
        if (message == null) {
            message = "";
        }
        mBuilder.setMessage(message);
        // A button is added only when its callback is non-null. An empty label is replaced by a
        // string resource looked up by name, and if that lookup throws, the label stays as passed.
        if (button1CallBack != null) {
            if (FormatUtil.isEmpty(button1Text)) {
                try {
                    button1Text = context.getResources().getString(ResUtil.getStringId(context, "egls_support_dialog_text_2"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mBuilder.setPositiveButton(button1Text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (button1CallBack != null) {
                        button1CallBack.dialogCallBack(dialog, which);
                    }
                }
            });
        }
        if (button2CallBack != null) {
            if (FormatUtil.isEmpty(button2Text)) {
                try {
                    button2Text = context.getResources().getString(ResUtil.getStringId(context, "egls_support_dialog_text_3"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mBuilder.setNegativeButton(button2Text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (button2CallBack != null) {
                        button2CallBack.dialogCallBack(dialog, which);
                    }
                }
            });
        } else {
            // With no second button, the dialog is marked not cancelable, so it closes only
            // through the first button's handling.
            mBuilder.setCancelable(false);
        }
        // The builder inflates the layout named here.
        mEglsDialog = mBuilder.create("egls_support_dialog_layout");
        // The dialog is built first and shown only when a context was given.
        if (context != null) {
            mEglsDialog.show();
        }
    }

    /**
     * Toast信息
     */
    public static void toast(Activity activity, String tip) {
        // Uses LENGTH_LONG for every toast.
        Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
    }

}
