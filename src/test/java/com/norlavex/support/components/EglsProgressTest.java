/*
 * Drives EglsProgress dialogs inside a Robolectric activity and reads their views back by resource
 * name through ResUtil. The first test shows a non-cancelable dialog with the figure hidden and
 * samples the ripple view by drawing it into bitmaps. It then shows the same dialog again with new
 * texts. The others check the percent figure against the max, and check that two dialogs on one
 * activity keep separate figures. The main looper is idled after show or setProgress so work
 * posted to it lands before the asserts.
 */
package com.norlavex.support.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norlavex.support.anim.view.RippleProgressView;
import com.norlavex.support.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EglsProgressTest {

    @Test
    public void blockingProgressShowsMessageOverTheRippleUntilDismissed() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        EglsProgress progress = new EglsProgress(game);
        progress.setMax(1);
        progress.setCancelable(false);
        progress.setVisibleProgress(false);
        progress.setMessage("Signing in");
        progress.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(progress.isShowing());
        assertFalse(shadowOf(progress).isCancelable());
        // setVisibleProgress(false) hides the percent figure with INVISIBLE, while a title that
        // was never set is GONE.
        assertEquals(View.INVISIBLE, progress.findViewById(ResUtil.getId(game, "textProgress")).getVisibility());
        assertEquals(View.GONE, progress.findViewById(ResUtil.getId(game, "title")).getVisibility());
        assertEquals("Signing in", text(progress, "message"));

        RippleProgressView ripple = progress.findViewById(ResUtil.getId(game, "rippleBackground"));
        // The sample point is at three quarters of the width and half the height; each frame()
        // call draws the view once into a fresh bitmap.
        int x = ripple.getWidth() * 3 / 4, y = ripple.getHeight() / 2;
        // Only draws happen between the two samples, so the test expects the point to be fully
        // transparent on the first frame and white on the twentieth (1 + 18 + 1 draws); the mask
        // drops alpha so only the colour is compared.
        assertEquals(0, frame(ripple).getPixel(x, y));
        for (int i = 0; i < 18; i++) {
            frame(ripple);
        }
        assertEquals(0xFFFFFF, frame(ripple).getPixel(x, y) & 0xFFFFFF);

        progress.dismiss();
        assertFalse(progress.isShowing());
        // The same dialog is reused after dismiss: an empty message hides the message view with
        // GONE, while the new title shows.
        progress.setTitle("Account");
        progress.setMessage("");
        progress.show();
        assertTrue(progress.isShowing());
        assertEquals("Account", text(progress, "title"));
        assertEquals(View.GONE, progress.findViewById(ResUtil.getId(game, "message")).getVisibility());
        progress.dismiss();
    }

    @Test
    public void progressFigureShowsValuesUpToMax() {
        EglsProgress progress = new EglsProgress(Robolectric.buildActivity(Activity.class).setup().get());
        progress.setMax(100);
        progress.show();
        // With max 100, a progress of 42 set after show is drawn as "42%".
        progress.setProgress(42);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42%", text(progress, "textProgress"));
        // 142 is above the max of 100, and the figure still reads "42%": the out-of-range value
        // leaves it as it was instead of showing 100%.
        progress.setProgress(142);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42%", text(progress, "textProgress"));
        progress.dismiss();
    }

    @Test
    public void eachOfTwoDialogsShowsItsOwnProgress() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        EglsProgress first = new EglsProgress(game), second = new EglsProgress(game);
        first.setMax(100);
        first.show();
        second.show();
        // Only the first dialog gets a max and a progress; the second, shown on the same activity,
        // must not show the first one's figure.
        first.setProgress(42);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42%", text(first, "textProgress"));
        assertFalse("42%".equals(text(second, "textProgress")));
        first.dismiss();
        second.dismiss();
    }

    /**
     * Renders the view at its laid-out size into an ARGB_8888 bitmap; a view with zero width or
     * height would make createBitmap throw.
     */
    private static Bitmap frame(View view) {
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return frame;
    }

    /**
     * Looks the view up by resource name in the dialog's own context and returns its current text.
     */
    private static String text(EglsProgress progress, String id) {
        return ((TextView) progress.findViewById(ResUtil.getId(progress.getContext(), id))).getText().toString();
    }
}
