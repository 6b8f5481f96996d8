/*
 * Checks two settings-driven rules. The first is which payment helpers report ready for a given
 * server type, pay channel and keys. The second is that a prop file on external storage turns
 * debug printing on. Each rig.init call applies new settings, and ready() condenses the state of
 * the four helpers into one character each.
 */
package com.norlavex.socialization.components;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.norlavex.socialization.AGSRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AGSHelperRulesTest {

    /**
     * Letters in the fixed order G, M, O, C; a dash marks a helper that is not ready.
     */
    private static String ready() {
        return "" + (AGSManager.getGooglePlayHelper().isReady() ? "G" : "-") + (AGSManager.getMyCardHelper().isReady() ? "M" : "-")
                + (AGSManager.getOneStoreHelper().isReady() ? "O" : "-") + (AGSManager.getGashHelper().isReady() ? "C" : "-");
    }

    @Test
    public void eachStoreIsReadyOnlyOnItsPayChannelWithItsSettings() {
        // With only a OneStore app id set, Google Play alone is ready under the default server
        // type and pay channel.
        AGSRig rig = new AGSRig().init("CHANNEL_ONESTORE_APP_ID", "OA00712345");
        assertEquals("G---", ready());
        rig.init("EGLS_SERVER_TYPE", -1);
        assertEquals("----", ready());
        // Server type 2 with an empty Google public key leaves no helper ready.
        rig.init("EGLS_SERVER_TYPE", 2, "CHANNEL_GOOGLE_PUBLIC_KEY", "");
        assertEquals("----", ready());
        String order = "";
        // Pay channels 3, 4 and 5 each make exactly one store ready: M, then O, then C.
        for (int channel = 3; channel <= 5; channel++) {
            rig.init("EGLS_PAY_CHANNEL", channel);
            order += ready();
        }
        assertEquals("-M--" + "--O-" + "---C", order);
        // Channel 4 also needs its OneStore app id; clearing it leaves nothing ready.
        rig.init("EGLS_PAY_CHANNEL", 4, "CHANNEL_ONESTORE_APP_ID", null);
        assertEquals("----", ready());
    }

    @Test
    public void theSystemPropSwitchTurnsTheDebugPrintOn() throws Exception {
        AGSTester.setPrint(false);
        // Without the prop file, printing stays off, so "hidden" must not reach the log.
        new AGSRig().init();
        AGSTester.printDebug("hidden");
        File dir = new File(Environment.getExternalStorageDirectory(), "EGLS");
        // The prop file is read on init, so it has to be written before the second rig is built.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "egls.prop"))) {
            out.write((AGSGlobal.SDK_PROP_NAME_LOG_PRINT + "=true\n").getBytes());
        }
        new AGSRig().init();
        AGSTester.printDebug("shown");
        String printed = "";
        // Only the two test messages are collected, so other logs under the same tag do not change
        // the result.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EGLS AGS SDK")) {
            printed += item.msg.equals("hidden") || item.msg.equals("shown") ? item.msg : "";
        }
        assertEquals("shown", printed);
        // Resets the print switch so later tests start with printing off.
        AGSTester.setPrint(false);
    }
}
