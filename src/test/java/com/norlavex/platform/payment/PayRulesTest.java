/*
 * Robolectric tests of which carrier buttons the channel pay screen shows for an amount on the CN
 * server with pay channel 1, and that product mode hides all four and leaves Alipay. offered()
 * turns the screen into a short string that each case compares with its expected offers. tearDown
 * turns product mode off and stops the passport, since both are static and outlive a test.
 */
package com.norlavex.platform.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;

import com.norlavex.platform.components.AGPManager;
import com.ralritra.tkp.gp.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import passport.PassportServer;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    @After
    public void tearDown() {
        // Product mode is set through a static call, so it is switched back here or the next test
        // would start with only Alipay.
        AGPManager.setProductMode(false);
        PassportServer.stop();
    }

    /** The carriers that offer the amount, by their button's image: "mutj" for all four, "-" for one that does not. */
    private static String offered(PayRig rig) {
        StringBuilder offers = new StringBuilder();
        String[][] carriers = {{"mobile", "ts_09"}, {"unicom", "ts_10"}, {"telecom", "ts_07"}, {"jcard", "ts_06"}};
        for (String[] carrier : carriers) {
            ImageButton button = (ImageButton) rig.s.find("ib_payment_" + carrier[0]);
            int offer = rig.s.top().getResources().getIdentifier(carrier[1], "drawable", rig.s.top().getPackageName());
            // A hidden button adds nothing, a shown one adds its carrier's first letter when its
            // image is the offer image and '-' otherwise; so "10" gives "-u-j", and with every
            // button hidden the result is "".
            offers.append(button.getVisibility() != View.VISIBLE ? "" : shadowOf(button.getDrawable()).getCreatedFromResId() == offer ? carrier[0].charAt(0) : '-');
        }
        return offers.toString();
    }

    @Test
    public void eachCarrierOffersTheAmountsOfItsPriceListAndProductModeOnlyAlipay() throws Exception {
        PayRig rig = new PayRig("EGLS_SERVER_TYPE", "1", "EGLS_PAY_CHANNEL", "1").register();
        // Each row is an amount as the game sends it and the offers expected: "30.0" must count as
        // 30 and match all four, while "30.5" matches no price list and shows four '-'.
        String[][] amounts = {{"1", "---j"}, {"10", "-u-j"}, {"20", "mut-"}, {"30.0", "mutj"}, {"500", "m--j"}, {"30.5", "----"}};
        for (String[] amount : amounts) {
            rig.pay(amount[0], "tkp.cn." + amount[0], "Gems");
            assertEquals(amount[0], amount[1], offered(rig));
            // Closing the screen after each amount lets the next pay call open a fresh one.
            rig.s.step("tap ib_payment_close");
        }
        AGPManager.setProductMode(true);
        rig.pay("30", "tkp.cn.30", "Gems");
        // Product mode hides every carrier button, so offered() yields the empty string.
        assertEquals("", offered(rig));
        assertEquals(View.VISIBLE, rig.s.find("ib_payment_alipay").getVisibility());
    }

    @Test
    public void noPayChannelOpensNoPayScreen() throws Exception {
        PayRig rig = new PayRig("EGLS_PAY_CHANNEL", "0").google();
        // The condition never holds, so this only lets the pay call run up to its limit; channel 0
        // must leave the game on top and report nothing to the listener.
        rig.pay("30", "tkp.tw.an.30twd", "Gems").until(() -> false, 1);
        assertTrue(rig.s.top() instanceof UnityPlayerActivity);
        assertEquals("[]", rig.results.toString());
    }
}
