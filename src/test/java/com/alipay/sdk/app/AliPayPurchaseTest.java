/*
 * Drives the platform's Alipay purchase three times against PayTask's paid flag and checks, in
 * order, the answers that the listener collects.
 */
package com.alipay.sdk.app;

import static org.junit.Assert.assertEquals;

import com.norlavex.socialization.AGSRig;
import com.norlavex.socialization.components.AGSManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AliPayPurchaseTest {

    /**
     * A concurrent list, because answers may be added off the test thread while await reads its
     * size.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private AGSRig rig;

    @Before
    public void setUp() {
        // Resets PayTask to unpaid so that each test starts from the same state.
        PayTask.setPaid(false);
        rig = new AGSRig().init("alipay_app_id", "2021000123456789");
    }

    @Test
    public void payAnswersTheAlipayStatus() throws Exception {
        AGSManager.getAliPayHelper().requestPurchase(rig.game, "app_id=2021000123456789&biz_content=EGLS-21", results::add);
        // Waiting for the first answer before the flag changes keeps the first request unpaid.
        AGSRig.await(() -> results.size() == 1);
        PayTask.setPaid(true);
        AGSManager.getAliPayHelper().requestPurchase(rig.game, "app_id=2021000123456789&biz_content=EGLS-22", results::add);
        AGSRig.await(() -> results.size() == 2);
        rig.init("alipay_app_id", null);
        AGSManager.getAliPayHelper().requestPurchase(rig.game, "app_id=2021000123456789&biz_content=EGLS-23", results::add);
        // No wait comes before this check, so the third request, made after the re-init with a
        // null value, must answer before requestPurchase returns.
        assertEquals("[6001, 9000, 1]", results.toString());
    }
}
