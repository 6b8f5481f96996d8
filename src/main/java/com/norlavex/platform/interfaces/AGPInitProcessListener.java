/*
 * Listener that receives an SDK init outcome as an int state and a message.
 */
package com.norlavex.platform.interfaces;

public interface AGPInitProcessListener {

    void onInitSDK(int state, String message);

}
