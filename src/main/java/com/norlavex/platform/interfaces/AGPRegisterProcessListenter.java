/*
 * A single callback carrying an integer result code and a message.
 */
package com.norlavex.platform.interfaces;

public interface AGPRegisterProcessListenter {

    void onRegisterProcess(int resultCode, String message);

}
