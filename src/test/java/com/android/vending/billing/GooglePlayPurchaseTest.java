/*
 * Runs Google Play purchases end to end: the game asks the helper, GooglePlayActivity fires the
 * buy intent sender, a PurchaseActivity answers it, and that answer returns to the purchase
 * screen. InAppBillingService's paid key decides the outcome. Null means unpaid. The private half
 * of the pair given to the rig means a valid signature, and any other key means a forged one. The
 * tests check the screen's result code, the rows in the GooglePlay table, the owned purchases and
 * the submits the rig recorded.
 */
package com.android.vending.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.util.Base64;

import com.norlavex.socialization.AGSRig;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.google.play.GooglePlayActivity;
import com.norlavex.socialization.google.play.IabDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import passport.PassportServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest {

    private static final int REQUEST = 1001;
    private KeyPair keys;
    private AGSRig rig;

    @Before
    public void setUp() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // Each test gets a fresh RSA pair; only its public half, in Base64 without line breaks,
        // goes to the platform as its Google key.
        keys = generator.generateKeyPair();
        InAppBillingService.setPaid(null);
        InAppBillingService.owned.clear();
        rig = new AGSRig().init("EGLS_PAY_CHANNEL", 2, "EGLS_SERVER_TYPE", 2,
                "CHANNEL_GOOGLE_PUBLIC_KEY", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        // Binding to the com.android.vending component now returns InAppBillingService's binder,
        // so the helper talks to that service.
        shadowOf(rig.game.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending",
                InAppBillingService.class.getName()), Robolectric.buildService(InAppBillingService.class).create().get().onBind(null));
        // Empties the table so that rows() counts only this test's purchases.
        new IabDBManager(rig.game).tableDelete("GooglePlay", null, null);
    }

    /** The platform's request, up to the Play Store's purchase dialog; returns the purchase screen, still open. */
    private GooglePlayActivity buy(String sku, String order) throws Exception {
        AGSManager.getGooglePlayHelper().requestPurchase(rig.game, sku, order, REQUEST);
        // Waits until the game has started an activity for a result before taking that activity.
        AGSRig.await(() -> shadowOf(rig.game).peekNextStartedActivityForResult() != null);
        GooglePlayActivity purchase = AGSRig.next(rig.game);
        // Running the main looper's pending work lets the purchase screen issue its intent sender,
        // which send() then fires to open the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(purchase).getLastIntentSenderRequest().send();
        return purchase;
    }

    /** The Play Store's dialog answers the purchase screen. */
    private void playAnswers(GooglePlayActivity purchase) throws Exception {
        // Builds the dialog from the intent that send() started, then reads its result after
        // setup.
        Activity dialog = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(rig.game.getApplication()).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentSenderRequest request = shadowOf(purchase).getLastIntentSenderRequest();
        // Delivers the dialog's result to the purchase screen under the intent sender's request
        // code.
        AGSRig.deliver(purchase, request.requestCode, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        AGSRig.await(purchase::isFinishing);
    }

    private int rows() {
        try (Cursor cursor = new IabDBManager(rig.game).tableSelectAll("GooglePlay")) {
            return cursor.getCount();
        }
    }

    @After
    public void tearDown() {
        // Stops the passport server that the paid tests use through AGSRig.
        PassportServer.stop();
    }

    @Test
    public void unpaidPurchaseEndsWithAnErrorAndNothingStored() throws Exception {
        GooglePlayActivity purchase = buy("tkp.tw.an.60twd", "EGLS-1");
        playAnswers(purchase);
        // An unpaid purchase ends the screen with result code 1 and leaves no row and no submit.
        assertEquals(1, shadowOf(purchase).getResultCode());
        assertEquals(0, rows());
        assertTrue(rig.submits.isEmpty());
    }

    @Test
    public void paidPurchaseIsConsumedStoredNotifiedAndSubmitted() throws Exception {
        InAppBillingService.setPaid(keys.getPrivate());
        AGSRig.passport();
        String order = AGSRig.order("google", "tkp.tw.an.60twd");
        GooglePlayActivity purchase = buy("tkp.tw.an.60twd", order);
        playAnswers(purchase);
        // A paid purchase ends with code 0 and status success. It is consumed, so nothing stays
        // owned, and one row is kept until the order is submitted.
        assertEquals(0, shadowOf(purchase).getResultCode());
        Intent result = shadowOf(purchase).getResultIntent();
        assertEquals("success", result.getStringExtra("status"));
        assertTrue(InAppBillingService.owned.isEmpty());
        assertEquals(1, rows());

        // The game forwards the screen's result to the helper. Afterwards the submits hold this
        // order once, its state reads paid, and the row is gone.
        AGSManager.getGooglePlayHelper().onActivityResult(REQUEST, shadowOf(purchase).getResultCode(), result);
        AGSRig.await(() -> !rig.submits.isEmpty());
        assertEquals("[3:" + order + "]", rig.submits.toString());
        assertEquals("paid", AGSRig.state(order));
        assertEquals(0, rows());
    }

    @Test
    public void aPurchaseWithAForgedSignatureIsRefused() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // The purchase is signed with a key whose public half the platform never received, so it
        // is refused like an unpaid one.
        InAppBillingService.setPaid(generator.generateKeyPair().getPrivate());
        GooglePlayActivity purchase = buy("tkp.tw.an.60twd", "EGLS-3");
        playAnswers(purchase);
        assertEquals(1, shadowOf(purchase).getResultCode());
        assertEquals(0, rows());
    }

    @Test
    public void unfinishedPurchaseIsConsumedAndNotifiedWhenTheGameStartsAgain() throws Exception {
        InAppBillingService.setPaid(keys.getPrivate());
        AGSRig.passport();
        String order = AGSRig.order("google", "tkp.tw.an.150twd");
        // The dialog completes the payment, but its result never reaches the purchase screen, so
        // the purchase stays owned and unconsumed.
        buy("tkp.tw.an.150twd", order);
        Robolectric.buildActivity(PurchaseActivity.class, shadowOf(rig.game.getApplication()).getNextStartedActivity()).setup();
        assertEquals(1, InAppBillingService.owned.size());

        // Initializes the rig again with no settings before the check, as on a fresh start of the
        // game.
        rig.init();
        AGSManager.getGooglePlayHelper().checkUnFinishedPurchase();
        AGSRig.await(() -> !rig.submits.isEmpty());
        assertEquals("[3:" + order + "]", rig.submits.toString());
        assertTrue(InAppBillingService.owned.isEmpty());
        assertEquals("paid", AGSRig.state(order));
        // A second check, followed by settling, adds no submit, so the purchase is not submitted
        // twice.
        AGSManager.getGooglePlayHelper().checkUnFinishedPurchase();
        AGSRig.settle();
        assertEquals(1, rig.submits.size());
    }
}
