// Stand-in for the MyCard payment screen (billing service): answers unpaid unless a test in this package sets paid.
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class PSDKActivity extends Activity {
    /** The game server's trade number of the order paid for; null = unpaid. */
    static String paidTradeSeq;

    static void setPaid(String facTradeSeq) {
        paidTradeSeq = facTradeSeq;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authCode = getIntent().getStringExtra("authCode");
        System.out.println("[MyCard] pay authCode " + authCode + (paidTradeSeq != null ? ": paid" : ": not paid"));
        JSONObject result = new JSONObject();
        try {
            result.put("returnCode", "1");
            result.put("returnMsg", paidTradeSeq != null ? "OK" : "not paid");
            result.put("payResult", paidTradeSeq != null ? "3" : "0");
            if (paidTradeSeq != null) {
                result.put("facTradeSeq", paidTradeSeq);
                result.put("myCardTradeNO", "MC" + System.currentTimeMillis());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(RESULT_OK, new Intent().putExtra(Config.PaySDK_Result, result.toString()));
        // Finishes at once, unlike MyCard's screen, which waits for the user to pay.
        finish();
    }
}
