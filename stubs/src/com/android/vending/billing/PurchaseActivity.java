// Stand-in for the Play Store's purchase dialog (billing service): unpaid = the user cancels; paid = a signed purchase.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.Signature;
import java.util.UUID;

public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String sku = request.getStringExtra("sku");
        if (InAppBillingService.signer == null) {
            System.out.println("[Play Store] " + sku + ": not paid");
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
            finish();
            return;
        }
        try {
            String token = UUID.randomUUID().toString();
            String data = new JSONObject().put("orderId", "GPA." + System.nanoTime()).put("packageName", request.getStringExtra("packageName"))
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", request.getStringExtra("developerPayload")).put("purchaseToken", token).toString();
            Signature signature = Signature.getInstance("SHA1withRSA");
            // Signs with the key a test passed to setPaid, while the Play Store signs with the
            // private half of the app's license key.
            signature.initSign(InAppBillingService.signer);
            signature.update(data.getBytes("UTF-8"));
            String signed = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            InAppBillingService.owned.put(sku, new String[] {data, signed, token});
            System.out.println("[Play Store] " + sku + ": paid");
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signed));
        } catch (Exception e) {
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
        }
        finish();
    }
}
