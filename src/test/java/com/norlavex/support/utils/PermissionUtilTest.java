/*
 * Drives PermissionUtil through a permission request on a Robolectric activity, passing
 * onRequestPermissionsResult by hand the result the system would deliver after its prompt. A grant
 * reaches onActive. A refusal opens a "Notice" dialog whose message and buttons depend on whether
 * the system would show a rationale and on the static necessary flag. Its buttons lead to
 * onContinue or onClosed. The callback writes each call to calls so order and arguments can be
 * compared.
 */
package com.norlavex.support.utils;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.norlavex.support.interfaces.OnPermissionCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    private final List<String> calls = new ArrayList<>();
    private final OnPermissionCallback callback = new OnPermissionCallback() {
        public void onActive(Activity a, String p) { calls.add("active " + p); }
        // onClosed records only the never flag, so its checks read "closed true" or "closed
        // false".
        public void onClosed(Activity a, String p, boolean never) { calls.add("closed " + never); }
        public void onContinue(Activity a, String p) { calls.add("continue " + p); }
    };
    private Activity game;

    @Before
    public void setUp() {
        // The necessary flag is static; resetting it before each test stops a test that sets it
        // from changing the next one.
        PermissionUtil.setNecessary(false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void requestAsksTheSystemAndReportsTheGrant() {
        PermissionUtil.request(game, WRITE_EXTERNAL_STORAGE, callback);
        // The request goes to the system with request code 86868, the code each result below is
        // passed back with; nothing is reported before the result arrives.
        assertEquals(86868, shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, calls.size());

        // The grant result calls onActive once. The permission is then granted in the shadow as
        // well, so a second request reports onActive straight away without a new result.
        PermissionUtil.onRequestPermissionsResult(game, 86868, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PERMISSION_GRANTED});
        shadowOf(game.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        PermissionUtil.request(game, WRITE_EXTERNAL_STORAGE, callback);
        assertEquals("[active " + WRITE_EXTERNAL_STORAGE + ", active " + WRITE_EXTERNAL_STORAGE + "]", calls.toString());
        assertEquals(PERMISSION_GRANTED, PermissionUtil.check(game, WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void refusalExplainsAndLetsTheUserCloseOrAskAgain() {
        // With a rationale wanted, the refusal is one the user may be asked about again.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        PermissionUtil.request(game, WRITE_EXTERNAL_STORAGE, callback);
        Dialog dialog = refuse();
        assertEquals("Without the storage permission the game cannot save its data.", text(dialog, "message"));
        // The negative button calls onContinue with the permission and closes the dialog.
        click(dialog, "negativeButton");
        assertEquals("[continue " + WRITE_EXTERNAL_STORAGE + "]", calls.toString());
        assertFalse(dialog.isShowing());

        // No new request is made here, because a refusal result alone opens the dialog again. When
        // necessary, the buttons read Close and Ask again, and Close calls onClosed with never
        // false.
        PermissionUtil.setNecessary(true);
        dialog = refuse();
        assertEquals("The game cannot run without this permission.", text(dialog, "message"));
        assertEquals("Close", text(dialog, "positiveButton"));
        assertEquals("Ask again", text(dialog, "negativeButton"));
        click(dialog, "positiveButton");
        assertEquals("closed false", calls.get(1));
    }

    @Test
    public void dontAskAgainEndsInOnClosedAndNecessarySaysTheGameCloses() {
        // No rationale was set, so the refusal counts as don't-ask-again and only the positive
        // button shows.
        PermissionUtil.request(game, WRITE_EXTERNAL_STORAGE, callback);
        Dialog dialog = refuse();
        assertEquals(View.GONE, dialog.findViewById(ResUtil.getId(game, "negativeButton")).getVisibility());
        assertEquals("The permission was refused and will not be asked again. You can allow it in the system settings.", text(dialog, "message"));
        click(dialog, "positiveButton");

        PermissionUtil.setNecessary(true);
        assertEquals(true, PermissionUtil.isNecessary());
        dialog = refuse();
        assertEquals("A permission the game needs was refused and will not be asked again. The game will close; allow it in the system settings to play.", text(dialog, "message"));
        // Both the plain and the necessary case end in onClosed with never true; only the message
        // differs.
        click(dialog, "positiveButton");
        assertEquals("[closed true, closed true]", calls.toString());
    }

    @Test
    public void aRequestTheSystemCancelsIsDropped() {
        PermissionUtil.request(game, WRITE_EXTERNAL_STORAGE, callback);
        ShadowDialog.reset();
        // Empty arrays, as when the system cancels the prompt, give no callback and no dialog; the
        // reset just before makes a null latest dialog mean none was opened.
        PermissionUtil.onRequestPermissionsResult(game, 86868, new String[0], new int[0]);
        assertEquals(0, calls.size());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    private Dialog refuse() {
        // Clearing ShadowDialog first makes the dialog read below the one this refusal opened.
        ShadowDialog.reset();
        PermissionUtil.onRequestPermissionsResult(game, 86868, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Notice", text(dialog, "title"));
        return dialog;
    }

    private void click(Dialog dialog, String id) {
        dialog.findViewById(ResUtil.getId(game, id)).performClick();
    }

    private String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(ResUtil.getId(game, id))).getText().toString();
    }
}
