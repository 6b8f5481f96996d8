// Stand-in for the Play Store's billing service (billing service): purchases answer unpaid unless a test in this package sets paid
// with the key that signs them; owned items are kept in memory until consumed.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends Service {
    /** Signs the purchases of a paying user; null = the user does not pay. */
    static PrivateKey signer;
    /** sku -> {purchase data, signature, token}. */
    static final Map<String, String[]> owned = new LinkedHashMap<>();

    static void setPaid(PrivateKey key) {
        signer = key;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
            }

            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle bundle = new Bundle();
                if (owned.containsKey(sku)) {
                    bundle.putInt("RESPONSE_CODE", 7);
                    return bundle;
                }
                Intent intent = new Intent(InAppBillingService.this, PurchaseActivity.class);
                intent.putExtra("sku", sku).putExtra("packageName", packageName).putExtra("developerPayload", developerPayload);
                bundle.putInt("RESPONSE_CODE", 0);
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                return bundle;
            }

            // Ignores type and continuation token and returns every owned item in one page without
            // INAPP_PURCHASE_ITEM_LIST, unlike the Play Store's service.
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> data = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                for (String[] purchase : owned.values()) {
                    data.add(purchase[0]);
                    signatures.add(purchase[1]);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", 0);
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return bundle;
            }

            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
                    if (purchase.getValue()[2].equals(purchaseToken)) {
                        owned.remove(purchase.getKey());
                        System.out.println("[Play Store] consumed " + purchase.getKey());
                        return 0;
                    }
                }
                return 8;
            }
        };
    }
}
