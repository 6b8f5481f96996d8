/*
 * Callback that delivers a response, tagged with an extension code, to the caller.
 */
package com.norlavex.socialization.interfaces;

public interface OnAGSResponseCallback {

    void onResponse(int extensionCode, Object response);

}
