/*
 * Lays out the auto-scale text views and EglsFloateLayout on a Robolectric activity at fixed
 * sizes, then checks how text size and position respond. The text views start from a 30 px size
 * given through an attribute set and shrink for text too wide for 200 px. The floating layout gets
 * touch events either directly or through its parent. Those checks cover the drag threshold,
 * clamping to the screen and which edge the layout sits on.
 */
package com.norlavex.support.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private static final String FIT = "Signed in on another device";
    private static final String LONG = "Your account was signed in on another device just now, please sign in again";
    private Activity game;
    private AttributeSet attrs;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // textSize gives the 30 px starting size; contentDescription carries a resource name as
        // plain text.
        attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.contentDescription, "egls_support_min_text_size")
                .addAttribute(android.R.attr.textSize, "30px").build();
    }

    @Test
    public void autoScaleTextViewsShrinkTextToFitOneLine() {
        TextView minSize = new EglsAutoScaleMinSizeTextView(game, attrs);
        TextView single = new EglsAutoScaleSingleTextView(game, attrs);
        for (TextView view : new TextView[]{minSize, single}) {
            view.setText("OK");
            // The view is placed after the short text is set, so layout happens with "OK", which
            // fits and keeps 30 px.
            place(view, 200);
            assertEquals(30f, view.getTextSize(), 0f);
            view.setText(FIT);
            // FIT shrinks the text until it measures no wider than 200 px, but not as far as 10
            // px.
            assertTrue(view.getTextSize() < 30f && view.getTextSize() > 10f);
            assertTrue(view.getPaint().measureText(FIT) <= 200);
            view.setText(LONG);
        }
        // With LONG the min-size view stops at 10 px, while the single view goes below it so the
        // whole text still measures within 200 px.
        assertEquals(10f, minSize.getTextSize(), 0f);
        assertTrue(single.getTextSize() < 10f);
        assertTrue(single.getPaint().measureText(LONG) <= 200);
    }

    @Test
    public void floateLayoutDragsWithinTheScreenAndTellsItsEdge() {
        EglsFloateLayout icon = new EglsFloateLayout(game);
        place(icon, 50);
        // getScreenWidth is the limit the drag is clamped to below.
        int screen = icon.getScreenWidth();
        assertTrue(screen > 100);

        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        // A 10 px move from the down point is not yet a drag; a 70 px move is.
        touch(icon, MotionEvent.ACTION_MOVE, 20, 10);
        assertFalse(icon.isMoving());
        touch(icon, MotionEvent.ACTION_MOVE, 80, 10);
        assertTrue(icon.isMoving());
        // The drag is detected, but moving is off by default, so x stays 0.
        assertEquals(0f, icon.getX(), 0f);

        icon.setEnableMove(true);
        // The touch offset from the down at (10, 10) is kept: x = screen + 500 - 10 is clamped to
        // screen - 50, the last place the 50 px view fits, and y = 30 - 10 = 20.
        touch(icon, MotionEvent.ACTION_MOVE, screen + 500, 30);
        assertEquals(screen - 50, icon.getX(), 0f);
        assertEquals(20f, icon.getY(), 0f);
        assertTrue(icon.isOnRight());
        touch(icon, MotionEvent.ACTION_UP, screen + 500, 30);
        assertFalse(icon.isMoving());

        // The float menu snaps the icon half off the edge with setX; a tap on it lies inside it.
        icon.setX(screen - 25);
        // Offsets are the event point minus the view's position: (screen - 5) - (screen - 25) = 20
        // and 25 - 20 = 5.
        touch(icon, MotionEvent.ACTION_DOWN, screen - 5, 25);
        assertEquals(20f, icon.getOffsetTouchX(), 0f);
        assertEquals(5f, icon.getOffsetTouchY(), 0f);
        // Dragging far to the left clamps x to 0, and the layout then reports the left edge.
        touch(icon, MotionEvent.ACTION_MOVE, -500, 25);
        assertEquals(0f, icon.getX(), 0f);
        assertTrue(icon.isOnLeft());
    }

    @Test
    public void floateLayoutInAPlainParentFollowsTheWholeDrag() {
        EglsFloateLayout icon = new EglsFloateLayout(game);
        place(icon, 50);
        icon.setEnableMove(true);
        View parent = (View) icon.getParent();
        // Events go through the parent's dispatch rather than straight to onTouchEvent; the single
        // 100 px move both starts the drag and moves the view by 110 - 10 = 100.
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 110, 10, 0));
        assertTrue(icon.isMoving());
        assertEquals(100f, icon.getX(), 0f);
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 110, 10, 0));
        assertFalse(icon.isMoving());
    }

    /**
     * Adds the view to the activity, then measures and lays it out at once at width x 50, so its
     * size is set without waiting for a layout pass.
     */
    private void place(View view, int width) {
        game.addContentView(view, new FrameLayout.LayoutParams(width, 50));
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 50);
    }

    /**
     * Calls onTouchEvent directly, so the coordinates reach the view without being translated by
     * any parent.
     */
    private static void touch(View view, int action, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
