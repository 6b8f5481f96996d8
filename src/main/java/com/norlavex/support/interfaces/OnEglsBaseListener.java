/*
 * Listener with a single argument-free callback, onInitOK, for a finished initialization.
 */
package com.norlavex.support.interfaces;

public interface OnEglsBaseListener {

    void onInitOK();

}
