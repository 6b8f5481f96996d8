package com.norlavex.platform.interfaces;

import android.content.DialogInterface;

public interface AGPDialogCallBack {

    void dialogCallBack(DialogInterface dialogInf, int action);

}
