/*
 * Robolectric tests for the OneStore purchase helper reached through AGSManager, with IapPlugin
 * set unpaid or paid and a passport server started only where a test needs it. setUp gives each
 * test a fresh AGSRig and an unpaid IapPlugin, and tearDown stops the passport server, so neither
 * a server nor the paid state carries over to the next test. Results are read from rig.submits,
 * and the passport's view of an order is read from AGSRig.state. The second test writes a row
 * directly through OneStoreDBManager and reads it back.
 */
package com.skplanet.dodo;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import com.norlavex.socialization.AGSRig;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.onestore.OneStoreDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import passport.PassportServer;

@RunWith(RobolectricTestRunner.class)
public class OneStorePurchaseTest {

    private AGSRig rig;

    @Before
    public void setUp() {
        IapPlugin.setPaid(false);
        rig = new AGSRig().init("EGLS_PAY_CHANNEL", 4, "EGLS_SERVER_TYPE", 2, "CHANNEL_ONESTORE_APP_ID", "OA00712345", "EGLS_PAY_IS_SANDBOX", true);
    }

    @After
    public void tearDown() {
        PassportServer.stop();
    }

    @Test
    public void unpaidIsCancelledAndPaidIsNotifiedAndSubmitted() throws Exception {
        // The passport has not been started yet and IapPlugin is unpaid, so this request ends with
        // the single submit 4.
        AGSManager.getOneStoreHelper().requestPurchase(rig.game, "EGLS-11", "tkp.kr.gem60");
        assertEquals("[4]", rig.submits.toString());

        IapPlugin.setPaid(true);
        AGSRig.passport();
        String order = AGSRig.order("oneStore", "tkp.kr.gem60");
        AGSManager.getOneStoreHelper().requestPurchase(rig.game, order, "tkp.kr.gem60");
        // The paid path completes asynchronously, so the test waits for the third submit before it
        // compares the whole list.
        AGSRig.await(() -> rig.submits.size() == 3);
        assertEquals("[4, 1, 3:" + order + "]", rig.submits.toString());
        assertEquals("paid", AGSRig.state(order));
    }

    @Test
    public void aStoredOrderKeepsItsExtraFields() {
        OneStoreDBManager db = new OneStoreDBManager(rig.game);
        ContentValues order = new ContentValues();
        for (String field : new String[] {"txid", "receipt", "time", "orderId", "appId", "sandbox"}) {
            order.put(field, "1");
        }
        order.put("extra_5", "gems");
        db.tableReplace("OneStore", null, order);
        // Reads back the extra_5 column next to the six fields the loop fills, so a write that
        // kept only those six would fail here.
        try (Cursor row = db.tableSelect("OneStore")) {
            row.moveToFirst();
            assertEquals("gems", row.getString(row.getColumnIndex("extra_5")));
        }
        db.closeDB();
    }
}
