/*
 * Login outcome listener: a cancellation, a coded result with token and uid, or a token failure.
 */
package com.norlavex.platform.interfaces;

public interface AGPLoginProcessListener {

    void onLoginCancel();

    void onLoginProcess(int resultCode, String token, String uid, String accountTypeOrMessage);

    void onTokenFailure();

}
