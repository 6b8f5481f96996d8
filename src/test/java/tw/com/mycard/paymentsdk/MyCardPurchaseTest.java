/*
 * Robolectric tests for the MyCard purchase helper, where pay() starts a purchase, takes the
 * activity the helper opened and forwards that activity's result to the helper's onActivityResult
 * itself. setUp resets PSDKActivity's paid value to null and each test sets it as needed. tearDown
 * stops the passport server.
 */
package tw.com.mycard.paymentsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.norlavex.socialization.AGSRig;
import com.norlavex.socialization.components.AGSManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import passport.PassportServer;

@RunWith(RobolectricTestRunner.class)
public class MyCardPurchaseTest {

    private AGSRig rig;

    @Before
    public void setUp() {
        PSDKActivity.setPaid(null);
        rig = new AGSRig().init("EGLS_PAY_CHANNEL", 3, "EGLS_SERVER_TYPE", 2);
    }

    /** The platform's request and its forwarding of MyCard's answer (request 9999, result -1). */
    private void pay(String authCode) throws Exception {
        AGSManager.getMyCardHelper().requestPurchase(rig.game, authCode);
        Activity myCard = AGSRig.next(rig.game);
        assertEquals(-1, shadowOf(myCard).getResultCode());
        AGSManager.getMyCardHelper().onActivityResult(rig.game, 9999, -1, shadowOf(myCard).getResultIntent());
    }

    @After
    public void tearDown() {
        PassportServer.stop();
    }

    @Test
    public void unpaidFailsAndPaidIsNotifiedAndSubmitted() throws Exception {
        pay("AUTH-1");
        assertEquals("[5]", rig.submits.toString());

        AGSRig.passport();
        String authCode = AGSRig.order("myCard", "tkp.tw.an.60twd");
        // The expected submit carries this value given to setPaid, not the auth code the passport
        // issued.
        PSDKActivity.setPaid("EGLS-7");
        pay(authCode);
        AGSRig.await(() -> rig.submits.size() == 2);
        assertEquals("[5, 3:EGLS-7]", rig.submits.toString());
    }

    @Test
    public void aNotifyThePassportRefusesIsSubmittedAsFailed() throws Exception {
        AGSRig.passport();
        PSDKActivity.setPaid("EGLS-8");
        pay("AUTH-UNKNOWN");
        // Waits only for the first submit. An auth code the passport did not issue leaves the same
        // single 5 as the unpaid case, although PSDKActivity was paid.
        AGSRig.await(() -> !rig.submits.isEmpty());
        assertEquals("[5]", rig.submits.toString());
    }
}
