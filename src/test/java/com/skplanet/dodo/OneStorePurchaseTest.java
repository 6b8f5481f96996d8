package com.skplanet.dodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlavex.socialization.AGSRig;
import com.norlavex.socialization.components.AGSManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneStorePurchaseTest {

    private AGSRig rig;

    @Before
    public void setUp() {
        IapPlugin.setPaid(false);
        rig = new AGSRig().init("EGLS_PAY_CHANNEL", 4, "EGLS_SERVER_TYPE", 2, "CHANNEL_ONESTORE_APP_ID", "OA00712345", "EGLS_PAY_IS_SANDBOX", true);
    }

    @Test
    public void unpaidIsCancelledAndPaidIsNotifiedAndSubmitted() throws Exception {
        AGSManager.getOneStoreHelper().requestPurchase(rig.game, "EGLS-11", "tkp.kr.gem60");
        assertEquals("[4]", rig.submits.toString());

        IapPlugin.setPaid(true);
        try (AGSRig.Passport passport = new AGSRig.Passport()) {
            AGSManager.getOneStoreHelper().requestPurchase(rig.game, "EGLS-12", "tkp.kr.gem60");
            AGSRig.await(() -> rig.submits.size() == 3);
            assertEquals("[4, 1, 3:EGLS-12]", rig.submits.toString());
            String notify = passport.requests.get(0);
            assertTrue(notify, notify.startsWith("/paycenter/tstore/notify?txid=TX"));
            assertTrue(notify, notify.endsWith("&appId=OA00712345&sandbox=true&orderId=EGLS-12"));
        }
    }
}
