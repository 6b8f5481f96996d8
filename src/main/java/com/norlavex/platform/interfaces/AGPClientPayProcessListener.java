/*
 * Callbacks for a client payment that was cancelled, finished or failed.
 */
package com.norlavex.platform.interfaces;

public interface AGPClientPayProcessListener {

    void onClientPayCancel();

    void onClientPayFinish(String callbackInfo);

    void onClientPayError();

}
