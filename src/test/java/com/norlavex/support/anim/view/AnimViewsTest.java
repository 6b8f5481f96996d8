package com.norlavex.support.anim.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimViewsTest {

    private final int[] finished = {0};
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void energySplashBallsFlyInAsWhiteBallsAndThenReportTheEnd() {
        EnergySplashView splash = new EnergySplashView(game);
        splash.setOnAnimFinishListener(() -> finished[0]++);
        splash.setProgress(100);
        size(splash, 300, 200);
        Bitmap first = frame(splash);
        assertEquals(0, finished[0]);
        for (int i = 0; i < 29; i++) {
            frame(splash);
        }
        Bitmap last = frame(splash);
        assertEquals(1, finished[0]);
        assertFalse(first.sameAs(last));
        assertEquals(Color.WHITE, last.getPixel(150, 100) | 0xFF000000);
        splash.stop();
    }

    @Test
    public void fanSplashLeavesSpiralOutAndProgressEndsIt() {
        FanSplashView splash = new FanSplashView(game);
        splash.setOnAnimFinishListener(() -> finished[0]++);
        size(splash, 300, 300);
        Bitmap first = frame(splash);
        Bitmap later = first;
        for (int i = 0; i < 20; i++) {
            later = frame(splash);
        }
        assertFalse(first.sameAs(later));
        assertEquals(0, finished[0]);
        splash.setProgress(120);
        frame(splash);
        frame(splash);
        assertEquals(1, finished[0]);
        splash.stop();
    }

    @Test
    public void rippleRingsGrowAroundTheCentreInTheirColourAndShowTheResult() {
        RippleProgressView ripple = new RippleProgressView(game);
        ripple.setRippleGreen(0);
        ripple.setRippleBlue(0);
        size(ripple, 160, 160);
        for (int i = 0; i < 20; i++) {
            frame(ripple);
        }
        Bitmap rings = frame(ripple);
        assertEquals(Color.RED, rings.getPixel(120, 80) | 0xFF000000);
        assertEquals(Color.RED, rings.getPixel(40, 80) | 0xFF000000);
        assertEquals(Color.RED, rings.getPixel(80, 40) | 0xFF000000);

        ripple.finish();
        int mark = frame(ripple).getPixel(80, 80);
        assertTrue(Color.green(mark) > 2 * Color.red(mark));
        ripple.error();
        mark = frame(ripple).getPixel(80, 80);
        assertTrue(Color.red(mark) > 2 * Color.green(mark));
        ripple.stop();
    }

    private static void size(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static Bitmap frame(View view) {
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return frame;
    }
}
