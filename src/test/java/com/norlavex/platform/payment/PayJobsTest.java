/*
 * These tests run the EGLS pay panel for server type 1 through PayRig. PayRig starts the passport
 * and game, logs a player in and records what the game's pay listener hears. Tests tap a channel
 * and poll with rig.until, then check listener results, toasts, dialogs, the activity on top and
 * the passport's order records. The last test covers the pay call refusing incomplete orders and a
 * guest before any channel opens.
 */
package com.norlavex.platform.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norlavex.platform.account.AGPGuestBindActivity;
import com.norlavex.platform.net.AGPBrowserAcitivity;
import com.norlavex.support.components.EglsDialog;
import com.ralritra.tkp.gp.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import passport.PassportServer;

/** The EGLS channel's panel (CN server): Alipay, Alipay on the web, carrier cards; and the refusals before any channel. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @Before
    public void setUp() {
        // PayTask's paid flag is set false through its static setPaid, so every test starts with
        // Alipay not paying.
        PayRig.paid(PayTask.class, boolean.class, false);
    }

    @After
    public void tearDown() {
        // Stops the server that PayRig's field started for this test.
        PassportServer.stop();
    }

    @Test
    public void alipayPaysTheOrderStringFromThePassport() throws Exception {
        PayRig rig = new PayRig("EGLS_SERVER_TYPE", "1", "EGLS_PAY_CHANNEL", "1", "alipay_app_id", "app2021000123").register();
        // The unpaid attempt gives "error"; after the flag flips, the second gives "finish" with
        // an empty order id, hence "finish " with a trailing space.
        rig.pay("30", "tkp.cn.30", "Gems").s.step("tap ib_payment_alipay");
        rig.until(() -> rig.results.size() == 1, 5);
        PayRig.paid(PayTask.class, boolean.class, true);
        rig.pay("30", "tkp.cn.30", "Gems").s.step("tap ib_payment_alipay");
        rig.until(() -> rig.results.size() == 2, 5);
        assertEquals("[error, finish ]", rig.results.toString());
        // Both orders stay unpaid on the passport, because the app reports nothing to it here.
        assertEquals("30 unpaid;30 unpaid", rig.orders()); // Alipay's own server tells the passport
        assertTrue(rig.s.top() instanceof UnityPlayerActivity);
    }

    @Test
    public void withoutTheAlipaySdkAlipayOpensItsWebPageInTheBrowser() throws Exception {
        PayRig rig = new PayRig("EGLS_SERVER_TYPE", "1", "EGLS_PAY_CHANNEL", "1").register();
        rig.pay("30", "tkp.cn.30", "Gems").s.step("tap ib_payment_alipay");
        rig.until(() -> rig.s.top() instanceof AGPBrowserAcitivity, 5);
        // With no alipay_app_id meta-data, the loaded pay-center URL has an empty app_id, an
        // EG-numbered order, amount 30 and the product id as subject.
        String url = shadowOf((WebView) rig.s.find("wv_browser")).getLastLoadedUrl();
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/paycenter/alipay/web\\?app_id=&out_trade_no=EG\\d+&total_amount=30&subject=tkp\\.cn\\.30"));
        assertEquals("30 unpaid", rig.orders());
    }

    @Test
    public void carrierCardsTakeOnlyTheirAmountsAndSendTheCardToThePassport() throws Exception {
        PayRig rig = new PayRig("EGLS_SERVER_TYPE", "1", "EGLS_PAY_CHANNEL", "1").register();
        rig.pay("1", "tkp.cn.1", "Gems").s.step("tap ib_payment_mobile");
        // The mobile card refuses amount 1 with a toast and leaves the panel open, so another card
        // can be tapped.
        assertEquals("This card does not offer this amount. Please choose another way to pay.", ShadowToast.getTextOfLatestToast());
        rig.s.step("tap ib_payment_jcard");
        assertEquals("Amount to pay: 1 元", ((TextView) rig.s.find("tv_cardpay_tip")).getText().toString());
        // "12x" is not all digits; the passport rejects it, and the password typed here stays in
        // place for the second submit.
        rig.s.step("type et_cardpay_number 12x");
        rig.s.step("type et_cardpay_password 7654321");
        rig.s.step("tap btn_cardpay_submit");
        rig.until(() -> rig.s.dialog() instanceof EglsDialog, 5);
        assertEquals("Invalid card number or password.", ((TextView) rig.s.find("message")).getText().toString());
        rig.s.step("tap positiveButton");
        rig.s.step("type et_cardpay_number 1234567");
        rig.s.step("tap btn_cardpay_submit");
        rig.until(() -> rig.s.dialog() instanceof EglsDialog, 5);
        assertTrue(((TextView) rig.s.find("message")).getText().toString().endsWith("submitted, the card is being checked."));
        rig.s.step("tap positiveButton");
        rig.until(() -> rig.s.top() instanceof UnityPlayerActivity, 5);
        assertTrue(rig.s.top() instanceof UnityPlayerActivity);
        // A submitted card order is recorded by the passport as "checking", not paid.
        assertEquals("1 checking", rig.orders());
    }

    @Test
    public void aCardOrAlipayWebOrderThatFailsLeavesNoSpinner() throws Exception {
        PayRig rig = new PayRig("EGLS_SERVER_TYPE", "1", "EGLS_PAY_CHANNEL", "1").register();
        rig.pay("30", "tkp.cn.30", "Gems").s.step("tap ib_payment_jcard");
        rig.s.step("type et_cardpay_number 1234567");
        rig.s.step("type et_cardpay_password 7654321");
        // Stopping the server just before submitting makes the card request fail, and the loading
        // dialog must still close.
        PassportServer.stop();
        rig.s.step("tap btn_cardpay_submit");
        rig.until(() -> rig.s.dialog() == null, 5);
        assertNull(rig.s.dialog());
        assertEquals("Network error. Please try again.", ShadowToast.getTextOfLatestToast());
        rig.s.step("tap ib_cardpay_close");
        // The restarted server has lost the session, so the Alipay order is refused with a request
        // to log in again and again leaves no dialog.
        PassportServer.start(rig.port); // up again, without the player's session
        rig.pay("30", "tkp.cn.30", "Gems").s.step("tap ib_payment_alipay");
        rig.until(() -> rig.s.dialog() == null, 5);
        assertNull(rig.s.dialog());
        assertEquals("Please log in again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payRefusesAnEmptyProductNameOrPriceAndSendsAGuestToBindFirst() throws Exception {
        PayRig rig = new PayRig().guest();
        // Each row leaves one of amount, product id and name empty, and each is refused with the
        // same toast.
        String[][] refused = {{"", "tkp.tw.an.30twd", "Gems"}, {"30", "", "Gems"}, {"30", "tkp.tw.an.30twd", ""}};
        for (String[] call : refused) {
            rig.pay(call[0], call[1], call[2]);
            assertEquals("Payment failed: the order information is missing or invalid.", ShadowToast.getTextOfLatestToast());
            // Resetting between calls makes sure each toast checked came from that call.
            ShadowToast.reset();
        }
        assertTrue(rig.s.top() instanceof UnityPlayerActivity);
        rig.pay("30", "tkp.tw.an.30twd", "Gems");
        // A complete order from a guest opens the bind screen instead of a channel, and the
        // listener hears nothing.
        assertTrue(rig.s.top() instanceof AGPGuestBindActivity);
        assertEquals("[]", rig.results.toString());
    }
}
