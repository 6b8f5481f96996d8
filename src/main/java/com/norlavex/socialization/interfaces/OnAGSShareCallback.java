/*
 * Callback that reports a share's type, result code and result text.
 */
package com.norlavex.socialization.interfaces;

public interface OnAGSShareCallback {

    void onShare(int shareType, int shareCode, String result);

}
