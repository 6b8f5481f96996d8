/*
 * Callback that receives a submit result code together with its ContentValues.
 */
package com.norlavex.socialization.interfaces;

import android.content.ContentValues;

public interface OnAGSDataSubmitCallback {

    void onDataSubmit(int resultCode, ContentValues contentValues);

}
