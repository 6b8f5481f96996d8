/*
 * Opens DialogUtil dialogs on a Robolectric activity, finds the newest one through ShadowDialog,
 * and checks its texts, hidden buttons, cancelability and which callback a button click reaches.
 * Each callback built by record writes its name and button code to calls and dismisses the dialog.
 */
package com.norlavex.support.utils;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.norlavex.support.interfaces.OnDialogCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    /**
     * Filled by record in click order; JUnit builds a fresh test instance for each test, so the
     * list starts empty each time.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private OnDialogCallback record(String name) {
        // Dismisses the dialog from inside the callback, so after a click the dialog is closed
        // whether or not DialogUtil closes it itself.
        return (dialog, which) -> {
            calls.add(name + " " + which);
            dialog.dismiss();
        };
    }

    @Test
    public void oneButtonDialogShowsItsTextsAndCallsBack() {
        DialogUtil.showDialog(game, "Exit", "Leave the game?", "Leave", record("leave"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Exit", text(dialog, "title"));
        assertEquals("Leave the game?", text(dialog, "message"));
        assertEquals("Leave", text(dialog, "positiveButton"));
        // With only one button text the negative button is GONE, and the dialog can't be cancelled
        // with back or an outside touch.
        assertEquals(View.GONE, dialog.findViewById(ResUtil.getId(game, "negativeButton")).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.findViewById(ResUtil.getId(game, "positiveButton")).performClick();
        // The positive click reaches the callback with which equal to BUTTON_POSITIVE.
        assertEquals("[leave " + BUTTON_POSITIVE + "]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void twoButtonDialogUsesDefaultTextsAndCallsEachBack() {
        // The title, message and positive text are null and the negative text is empty: the title
        // shows "", and both the null and the empty text fall back to "OK" and "Cancel".
        DialogUtil.showDialog(game, null, null, null, record("ok"), "", record("cancel"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("", text(dialog, "title"));
        assertEquals("OK", text(dialog, "positiveButton"));
        assertEquals("Cancel", text(dialog, "negativeButton"));

        // The negative click reaches only the second callback, with BUTTON_NEGATIVE.
        dialog.findViewById(ResUtil.getId(game, "negativeButton")).performClick();
        assertEquals("[cancel " + BUTTON_NEGATIVE + "]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    private String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(ResUtil.getId(game, id))).getText().toString();
    }
}
