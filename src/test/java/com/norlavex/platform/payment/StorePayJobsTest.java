/*
 * Tests the store pay channels 2 to 5: each pays once while the store stub does not pay, then
 * tells the stub to pay and pays again, and checks the passport's orders and what the game's
 * listener heard. setUp puts every stub back to not paying and empties Google's owned purchases,
 * because these stubs keep that state in static fields across tests. The RSA pair links the
 * manifest's public key with the private key the Google stub signs with.
 */
package com.norlavex.platform.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.gashpoint.gpclientsdk.SdkActivity;
import com.norlavex.platform.components.AGPManager;
import com.skplanet.dodo.IapPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Map;

import passport.PassportServer;
import tw.com.mycard.paymentsdk.PSDKActivity;

/** Store channels: the passport's order, the store's purchase (unpaid unless the test pays), the pay center's notify, the game's listener. */
@RunWith(RobolectricTestRunner.class)
public class StorePayJobsTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own key pair.
     */
    private final KeyPair keys;

    public StorePayJobsTest() throws Exception {
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    @Before
    public void setUp() {
        // No private key means the Google stub does not pay; the other stubs are reset to no trade
        // number and false.
        PayRig.paid(InAppBillingService.class, PrivateKey.class, null);
        // Clearing the owned map keeps a purchase left over from one test from being resent in the
        // next.
        ReflectionHelpers.<Map<?, ?>>getStaticField(InAppBillingService.class, "owned").clear();
        PayRig.paid(PSDKActivity.class, String.class, null);
        PayRig.paid(IapPlugin.class, boolean.class, false);
        PayRig.paid(SdkActivity.class, boolean.class, false);
    }

    @After
    public void tearDown() {
        PassportServer.stop();
    }

    private PayRig googlePlay() throws Exception {
        // The public key goes into the manifest meta-data as Base64 without line breaks, so
        // purchases signed with the private key check out.
        return new PayRig("EGLS_PAY_CHANNEL", "2", "CHANNEL_GOOGLE_PUBLIC_KEY", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP)).google();
    }

    @Test
    public void googlePlayPaysThePassportsOrderAndTellsTheGameItsId() throws Exception {
        PayRig rig = googlePlay();
        PassportServer.startPaycenter();
        // With no key the first purchase is not paid and the listener hears "cancel".
        rig.pay("30", "tkp.tw.an.30twd", "Gems").until(() -> rig.results.size() == 1, 5);
        PayRig.paid(InAppBillingService.class, PrivateKey.class, keys.getPrivate());
        rig.pay("150", "tkp.tw.an.150twd", "Gems").until(() -> rig.results.size() == 2, 5);
        assertEquals("30 unpaid;150 paid", rig.orders());
        // The finish result carries the id of the second order the passport recorded, the one that
        // was paid.
        assertEquals("[cancel, finish " + rig.records().get(1)[0] + "]", rig.results.toString());
    }

    @Test
    public void aPurchaseTheGameDidNotFinishIsSentAgainWhenTheGameIsEntered() throws Exception {
        PayRig rig = googlePlay();
        PassportServer.startPaycenter();
        rig.pay("150", "tkp.tw.an.150twd", "Gems").until(() -> rig.results.size() == 1, 5);
        // the Play Store charged the order after all, and the game was gone before it heard: the purchase stays owned
        PayRig.paid(InAppBillingService.class, PrivateKey.class, keys.getPrivate());
        // Binding the billing service directly lets the test buy behind the SDK's back.
        IInAppBillingService play = IInAppBillingService.Stub.asInterface(Robolectric.buildService(InAppBillingService.class).create().get().onBind(null));
        // The passport's order id is passed as the developer payload, so the later purchase can be
        // tied to that order.
        PendingIntent buy = play.getBuyIntent(3, "com.ralritra.tkp.gp", "tkp.tw.an.150twd", "inapp", rig.records().get(0)[0]).getParcelable("BUY_INTENT");
        // Running the purchase screen from the saved intent makes the store own the purchase while
        // the game never hears of it, so the order stays unpaid.
        Robolectric.buildActivity(PurchaseActivity.class, shadowOf(buy).getSavedIntent()).setup();
        assertEquals("150 unpaid", rig.orders());

        // Entering the game makes the SDK send the owned purchase again, which marks the order
        // paid.
        AGPManager.onEnterGame();
        rig.until(() -> rig.orders().equals("150 paid"), 5);
        assertEquals("150 paid", rig.orders());
    }

    @Test
    public void myCardPaysWhenTheTestPays() throws Exception {
        PayRig rig = new PayRig("EGLS_PAY_CHANNEL", "3").google();
        PassportServer.startPaycenter();
        rig.pay("30", "tkp.tw.an.30twd", "Gems").until(() -> rig.results.size() == 1, 5);
        // MyCard reports its own trade number, so "finish" carries that number instead of the
        // order id.
        PayRig.paid(PSDKActivity.class, String.class, "MC-TRADE-1");
        rig.pay("150", "tkp.tw.an.150twd", "Gems").until(() -> rig.results.size() == 2, 5);
        // An unpaid MyCard attempt is reported as "error", not "cancel" as in the other channels.
        assertEquals("[error, finish MC-TRADE-1]", rig.results.toString());
        assertEquals("30 unpaid;150 paid", rig.orders());
    }

    @Test
    public void oneStorePaysWhenTheTestPays() throws Exception {
        // OneStore needs its app id in the meta-data before its channel can pay.
        PayRig rig = new PayRig("EGLS_PAY_CHANNEL", "4", "CHANNEL_ONESTORE_APP_ID", "OA00712345").google();
        PassportServer.startPaycenter();
        rig.pay("30", "tkp.tw.an.30twd", "Gems").until(() -> rig.results.size() == 1, 5);
        PayRig.paid(IapPlugin.class, boolean.class, true);
        rig.pay("150", "tkp.tw.an.150twd", "Gems").until(() -> rig.results.size() == 2, 5);
        assertEquals("30 unpaid;150 paid", rig.orders());
        assertEquals("[cancel, finish " + rig.records().get(1)[0] + "]", rig.results.toString());
    }

    @Test
    public void gashPaysWhenTheTestPays() throws Exception {
        PayRig rig = new PayRig("EGLS_PAY_CHANNEL", "5").google();
        // The pay center is not started here, so only the listener's results are checked, not the
        // passport's orders.
        rig.pay("30", "tkp.tw.an.30twd", "Gems").until(() -> rig.results.size() == 1, 5);
        PayRig.paid(SdkActivity.class, boolean.class, true);
        rig.pay("150", "tkp.tw.an.150twd", "Gems").until(() -> rig.results.size() == 2, 5);
        assertEquals("[cancel, finish " + rig.records().get(1)[0] + "]", rig.results.toString());
    }
}
