package com.norlavex.platform.interfaces;

public interface AGPLoginProcessListener {

    void onLoginCancel();

    void onLoginProcess(int state, String message, String uid, String token);

    void onTokenFailure();

}
