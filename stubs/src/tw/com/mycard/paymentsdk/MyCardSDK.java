// Stand-in for the MyCard payment SDK: starts its payment screen (PSDKActivity) for request 9999.
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;

public class MyCardSDK {
    private final Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    public void StartPayActivityForResult(boolean isSandbox, String[] authCodes) {
        Intent intent = new Intent(activity, PSDKActivity.class);
        intent.putExtra("authCode", authCodes[0]);
        intent.putExtra("sandbox", isSandbox);
        activity.startActivityForResult(intent, 9999);
    }
}
