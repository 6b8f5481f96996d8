package com.igaworks;

import android.app.Activity;
import android.content.Context;

import com.igaworks.interfaces.DeferredLinkListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IGAWorks analytics SDK's common part (com.igaworks): keeps what it is given in
 * memory and prints it. The other IGAW stand-ins record through keep().
 */
public class IgawCommon {

    public static final List<String> calls = new ArrayList<>();
    public static String userId;
    public static DeferredLinkListener deferredLinkListener;

    public static void keep(String call) {
        calls.add(call);
        System.out.println("IGAW " + call);
    }

    public static void setUserId(Context context, String id) {
        userId = id;
        keep("setUserId " + id);
    }

    public static void startSession(Activity activity) {
        keep("startSession " + activity.getClass().getSimpleName());
    }

    public static void endSession() {
        keep("endSession");
    }

    public static void setDeferredLinkListener(Activity activity, DeferredLinkListener listener) {
        deferredLinkListener = listener;
        keep("setDeferredLinkListener");
    }

    public static void protectSessionTracking(Activity activity) {
        keep("protectSessionTracking");
    }
}
