/*
 * Listener that is given a playback status as a plain int.
 */
package com.norlavex.support.interfaces;

public interface OnVideoPlayListener {

    void onStatus(int status);

}
