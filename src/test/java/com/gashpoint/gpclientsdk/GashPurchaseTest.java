/*
 * Drives the platform's Gash purchase through SdkActivity, whose paid flag decides the outcome,
 * and checks what the rig records as submits.
 */
package com.gashpoint.gpclientsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.socialization.AGSRig;
import com.norlavex.socialization.components.AGSManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GashPurchaseTest {

    private AGSRig rig;

    @Before
    public void setUp() {
        SdkActivity.setPaid(false);
        rig = new AGSRig().init("EGLS_PAY_CHANNEL", 5);
    }

    /** The platform's request and its forwarding of Gash's answer (request 1, result 1). */
    private void pay(String order) throws Exception {
        AGSManager.getGashHelper().requestPurchase(rig.game, order, "TOKEN");
        Activity gash = AGSRig.next(rig.game);
        // Only result code 1 is forwarded. The first test expects no submit at all for an unpaid
        // order, so an unpaid SdkActivity must end with another code.
        if (shadowOf(gash).getResultCode() == 1) {
            AGSManager.getGashHelper().onActivityResult(rig.game, 1, 1, shadowOf(gash).getResultIntent());
        }
    }

    @Test
    public void onlyAPaidOrderIsSubmittedWithItsId() throws Exception {
        pay("CP-1");
        assertEquals("[]", rig.submits.toString());
        SdkActivity.setPaid(true);
        pay("CP-2");
        // Only the paid order appears, recorded with its id as 3:CP-2.
        assertEquals("[3:CP-2]", rig.submits.toString());
    }

    @Test
    public void aResultThatIsNotPaidAndSucceededIsAFailure() {
        AGSManager.getGashHelper().onActivityResult(rig.game, 1, 1, new Intent().putExtra("SDKRESULT", "{\"PAY_STATUS\":\"S\",\"PAY_RCODE\":\"9001\"}"));
        AGSManager.getGashHelper().onActivityResult(rig.game, 1, 1, new Intent().putExtra("SDKRESULT", "not json"));
        AGSManager.getGashHelper().onActivityResult(rig.game, 2, 1, null);
        // Each failure adds one entry with no id: status S with another code, text that is not
        // JSON, and a different request code with no intent.
        assertEquals("[5, 5, 5]", rig.submits.toString());
    }
}
