/*
 * Dialog result callback taking the dialog and an int action; it extends OnDialogCallback.
 */
package com.norlavex.platform.interfaces;

import android.content.DialogInterface;

import com.norlavex.support.interfaces.OnDialogCallback;

public interface AGPDialogCallBack extends OnDialogCallback {

    void dialogCallBack(DialogInterface dialogInf, int action);

}
