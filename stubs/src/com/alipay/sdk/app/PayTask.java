// Stand-in for the Alipay SDK's PayTask (billing service): answers unpaid unless a test in this package sets paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    static boolean paid;

    public PayTask(Activity activity) {
    }

    static void setPaid(boolean state) {
        paid = state;
    }

    /**
     * Answers at once; showLoading is ignored, while the Alipay SDK uses it to show a loading
     * view.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        System.out.println("[Alipay] pay " + orderInfo + (paid ? ": paid" : ": not paid"));
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}" : "");
        result.put("memo", paid ? "" : "user cancelled");
        return result;
    }
}
