/*
 * Renders the animated views off-screen by giving them a size and drawing them into bitmaps, then
 * checks pixels, finish callbacks and drawing threads. Each frame call draws once into a new
 * bitmap, so tests step an animation forward by calling it repeatedly. The last test drives
 * DurationAnimation and ProgressAnimation on Circle objects directly.
 */
package com.norlavex.support.anim.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.norlavex.support.anim.bean.Circle;
import com.norlavex.support.anim.components.DurationAnimation;
import com.norlavex.support.anim.components.FrameAnimation;
import com.norlavex.support.anim.components.ProgressAnimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AnimViewsTest {

    /**
     * Single-element array so the finish lambdas can increment it.
     */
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
        // Progress is set before sizing. finished stays 0 after the first frame and is 1 after 31
        // frames.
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
        // ORing in full alpha compares only the colour; the centre ends white.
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
        // Progress past 100 ends the animation within two frames.
        splash.setProgress(120);
        frame(splash);
        frame(splash);
        assertEquals(1, finished[0]);
        splash.stop();
    }

    @Test
    public void rippleRingsGrowAroundTheCentreInTheirColourAndShowTheResult() {
        RippleProgressView ripple = new RippleProgressView(game);
        // With green and blue at 0, the rings draw in red.
        ripple.setRippleGreen(0);
        ripple.setRippleBlue(0);
        size(ripple, 160, 160);
        for (int i = 0; i < 20; i++) {
            frame(ripple);
        }
        Bitmap rings = frame(ripple);
        // After 21 frames, the points 40 pixels right of, left of and above the centre all lie on
        // a ring.
        assertEquals(Color.RED, rings.getPixel(120, 80) | 0xFF000000);
        assertEquals(Color.RED, rings.getPixel(40, 80) | 0xFF000000);
        assertEquals(Color.RED, rings.getPixel(80, 40) | 0xFF000000);

        ripple.finish();
        // After finish the centre mark is green-dominant, and after error it is red-dominant.
        int mark = frame(ripple).getPixel(80, 80);
        assertTrue(Color.green(mark) > 2 * Color.red(mark));
        ripple.error();
        mark = frame(ripple).getPixel(80, 80);
        assertTrue(Color.red(mark) > 2 * Color.green(mark));
        ripple.stop();
    }

    @Test
    public void aStopAndAnAtOnceRedrawLeaveOneDrawingThread() throws Exception {
        RippleProgressView ripple = new RippleProgressView(game);
        size(ripple, 160, 160);
        // Threads already drawing before this test are set aside so that only threads started here
        // are counted.
        Set<Thread> before = drawingThreads();
        frame(ripple);
        Canvas canvas = new Canvas(Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888));
        ripple.stop();
        ripple.draw(canvas);
        // The short sleep gives a restarted thread time to show up in the stack dump.
        Thread.sleep(100);
        Set<Thread> drawing = drawingThreads();
        drawing.removeAll(before);
        assertEquals(1, drawing.size());
        ripple.stop();
    }

    @Test
    public void circlesDrawOnPastTheirLastFrameAndToNothingAndMoveStraightDown() throws Exception {
        Bitmap leaf = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        // Both a one-shot and a repeating frame animation must let a scale-to-0 animation reach
        // its end, or the while loop never exits.
        for (boolean repeat : new boolean[] {false, true}) {
            DurationAnimation shrink = new DurationAnimation(new Circle(20, 20, 8, 255, 255, 255, 255,
                    new FrameAnimation(new Bitmap[] {leaf}, new int[] {0}, repeat))).setFrame(4).setToScale(0);
            shrink.prepare(0);
            while (!shrink.isFinished()) {
                shrink.play(canvas, new Paint());
                Thread.sleep(2);
            }
        }

        Circle ball = new Circle(10, 0, 4, 255, 255, 255, 255);
        DurationAnimation fall = new DurationAnimation(ball).setFrame(10).setToY(100);
        fall.prepare(0);
        for (int i = 0; i < 5; i++) {
            fall.play(canvas, new Paint());
        }
        // Five of ten frames on the way from y 0 to y 100 give y 50.
        assertEquals(50f, fall.getNextY(), 0f);
        ProgressAnimation rise = new ProgressAnimation(ball).setToY(100);
        rise.prepare(0);
        // ProgressAnimation places the circle by progress, so 50 gives the middle of 0 to 100.
        assertEquals(50f, rise.getNextY(50), 0f);
    }

    /**
     * Collects every thread with a stack frame from AnimView or a class whose name starts with it,
     * so nested classes are included.
     */
    private static Set<Thread> drawingThreads() {
        Set<Thread> threads = new HashSet<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(AnimView.class.getName())) {
                    threads.add(thread);
                }
            }
        });
        return threads;
    }

    /**
     * Exact measuring and layout give the view its size without attaching it to a window.
     */
    private static void size(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static Bitmap frame(View view) {
        // A new bitmap for each frame keeps earlier frames unchanged so they can be compared.
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return frame;
    }
}
