// Stand-in for the Gash payment SDK's screen (billing service): answers unpaid unless a test in this package sets paid.
package com.gashpoint.gpclientsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SdkActivity extends Activity {
    static boolean paid;

    static void setPaid(boolean state) {
        paid = state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String coid = getIntent().getStringExtra("COID");
        System.out.println("[Gash] pay order " + coid + (paid ? ": paid" : ": not paid"));
        if (paid) {
            setResult(1, new Intent().putExtra("SDKRESULT", "{\"PAY_STATUS\":\"S\",\"PAY_RCODE\":\"0000\",\"COID\":\"" + coid + "\"}"));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
