package com.igaworks.interfaces;

/**
 * Stand-in for the IGAWorks SDK's deferred deep link callback.
 */
public interface DeferredLinkListener {

    void onReceiveDeeplink(String deeplink);
}
