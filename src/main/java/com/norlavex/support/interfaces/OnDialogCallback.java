/*
 * Callback that receives the dialog and the which value of the chosen button or item.
 */
package com.norlavex.support.interfaces;

import android.content.DialogInterface;

public interface OnDialogCallback {

    void dialogCallBack(DialogInterface dialog, int which);

}
