// Stand-in for the ONE store IAP SDK (billing service): answers unpaid unless a test in this package sets paid.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class IapPlugin {
    static boolean paid;
    /** Purchases made while paid: {productId, tid, txid, receipt}. */
    static final List<String[]> purchases = new ArrayList<>();
    private static int requests;

    private final String mode;

    private IapPlugin(String mode) {
        this.mode = mode;
    }

    static void setPaid(boolean state) {
        paid = state;
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin(mode);
    }

    /**
     * Answers through the callback before returning, with no payment screen, and the outcome rests
     * only on the static paid flag; the ONE store SDK shows its payment flow and answers later.
     */
    public Bundle sendPaymentRequest(String appId, String pid, String pName, String tid, String bpInfo, RequestCallback callback) {
        String reqId = "req" + (++requests);
        System.out.println("[ONE store " + mode + "] pay " + pid + " for order " + tid + (paid ? ": paid" : ": not paid"));
        if (paid) {
            String[] purchase = {pid, tid, "TX" + System.nanoTime(), "receipt-" + appId + "-" + tid};
            purchases.add(purchase);
            callback.onResponse(new IapResponse(result("0000", purchase)));
        } else {
            callback.onResponse(new IapResponse(result("9100", null)));
        }
        Bundle bundle = new Bundle();
        bundle.putString("req.id", reqId);
        return bundle;
    }

    public String sendCommandPurchaseHistory(RequestCallback callback, ProcessType type, String appId, String... pids) {
        String reqId = "req" + (++requests);
        for (int i = purchases.size() - 1; i >= 0; i--) {
            for (String pid : pids) {
                if (purchases.get(i)[0].equals(pid)) {
                    callback.onResponse(new IapResponse(result("0000", purchases.get(i))));
                    return reqId;
                }
            }
        }
        callback.onError(reqId, "9300", "no purchase of " + String.join(",", pids));
        return reqId;
    }

    private static String result(String code, String[] purchase) {
        return "{\"result\":{\"code\":\"" + code + "\""
                + (purchase == null ? ",\"message\":\"not paid\"" : ",\"txid\":\"" + purchase[2] + "\",\"receipt\":\"" + purchase[3] + "\"")
                + "}}";
    }

    public interface RequestCallback {
        void onResponse(IapResponse data);

        void onError(String reqId, String errCode, String errMsg);
    }
}
