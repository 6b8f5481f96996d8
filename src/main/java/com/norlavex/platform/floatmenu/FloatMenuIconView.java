/*
 * A draggable floating icon that reports taps and docks itself at the screen edges. onTouchEvent
 * records a press on ACTION_DOWN, cancels it once the base layout reports a drag, and on ACTION_UP
 * runs snapToEdge before firing the click listener. snapToEdge half-hides the icon at 50% alpha
 * when it rests within 8 pixels of the left or right edge. A tap on a half-hidden icon brings it
 * fully back on screen. savePosition and loadPosition persist the x and y coordinates as text in
 * the shared EglsBase.gamePropData map and its file.
 */
package com.norlavex.platform.floatmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norlavex.platform.components.DebugLog;
import com.norlavex.platform.interfaces.AGPFloateMenuIconClickListener;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.views.EglsFloateLayout;

/**
 * 浮标图标视图
 */
public class FloatMenuIconView extends EglsFloateLayout {

    private View rootView;

    private int measuredWidth;
    private int measuredHeight;
    /**
     * True from an ACTION_DOWN inside the icon until a drag or release; it decides whether
     * ACTION_UP counts as a click.
     */
    private boolean pressed = false;
    /**
     * Tracks whether the icon currently sits half off screen, so the next press restores it
     * instead of hiding it again.
     */
    private boolean hiddenAtEdge = false;

    private ImageView iconImage;
    private ImageView iconBgImage;

    private AGPFloateMenuIconClickListener clickListener;

    public FloatMenuIconView (Context context) {
        super (context);

        this.rootView = inflate (
                context,
                ResUtil.getLayoutId (context, "egls_agp_floatemenu_icon_layout"),
                this);

        this.iconImage = (ImageView) this.rootView.findViewById (ResUtil.getId (context, "iv_floatemenu_icon_img"));

        this.iconBgImage = (ImageView) this.rootView.findViewById (ResUtil.getId (context, "iv_floatemenu_icon_bg"));

        // Seeded from a dimension resource so edge math has a width before the first measure;
        // onMeasure later overwrites it.
        this.measuredWidth = context.getResources ().getDimensionPixelSize (
                ResUtil.getDimenId (context, "egls_support_always_dp_36"));

        this.setLayoutParams (getParams ());
        this.setEnableMove (true);
    }

    /**
     * Relies on isOnLeft and isOnRight from the base layout; when neither holds, position and
     * alpha are left unchanged.
     */
    private void snapToEdge () {

        if (pressed) {
            // A press on a half-hidden icon slides it fully back inside the screen at full
            // opacity.
            if (hiddenAtEdge) {
                if (isOnLeft ()) {
                    this.setX (0f);
                    this.setAlpha (1.0f);
                } else if (isOnRight ()) {
                    this.setX (getScreenWidth () - getDisplayWidth ());
                    this.setAlpha (1.0f);
                }
                hiddenAtEdge = false;
            } else {
                if (isOnLeft ()) {
                    // Example with width 72: x = 5 is within 8 pixels, so x becomes -36, half the
                    // icon off the left edge; integer division makes a width of 73 also give -36.
                    if (getX () <= 8) {
                        this.setX (-getDisplayWidth () / 2);
                        this.setAlpha (0.5f);
                        hiddenAtEdge = true;
                    } else {
                        this.setAlpha (1.0f);
                        hiddenAtEdge = false;
                    }
                } else if (isOnRight ()) {
                    // Example with screen 1080 and width 72: x = 1003 leaves 1080 - 1003 - 72 = 5
                    // pixels, so x becomes 1080 - 36 = 1044.
                    if (getScreenWidth () - getX () - getDisplayWidth () <= 8) {
                        this.setX (getScreenWidth () - getDisplayWidth () / 2);
                        this.setAlpha (0.5f);
                        hiddenAtEdge = true;
                    } else {
                        this.setAlpha (1.0f);
                        hiddenAtEdge = false;
                    }
                }
            }
        } else {
            // With no press active, the same edge rule applies as in the pressed-but-visible case
            // above.
            if (isOnLeft ()) {
                if (getX () <= 8) {
                    this.setX (-getDisplayWidth () / 2);
                    this.setAlpha (0.5f);
                    hiddenAtEdge = true;
                } else {
                    this.setAlpha (1.0f);
                    hiddenAtEdge = false;
                }
            } else if (isOnRight ()) {
                if (getScreenWidth () - getX () - getDisplayWidth () <= 8) {
                    this.setX (getScreenWidth () - getDisplayWidth () / 2);
                    this.setAlpha (0.5f);
                    hiddenAtEdge = true;
                } else {
                    this.setAlpha (1.0f);
                    hiddenAtEdge = false;
                }
            }
        }
    }

    private FrameLayout.LayoutParams getParams () {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams (
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    public void hideBackground () {

        iconBgImage.setVisibility (View.GONE);
    }

    /**
     * Clears the press before snapping so snapToEdge takes the edge-hide path, not the restore
     * path.
     */
    public void onRelease () {

        pressed = false;
        hideBackground ();
        setEnableMove (true);
        snapToEdge ();
    }

    /**
     * Stores the coordinates as float text such as "12.5"; when the map is null nothing is saved.
     */
    public void savePosition () {

        if (EglsBase.gamePropData != null) {
            DebugLog.log ("AGPFloateMenuIcon -> savePoint():desX = " + getX ());
            DebugLog.log ("AGPFloateMenuIcon -> savePoint():desY = " + getY ());
            EglsBase.gamePropData.put ("left", getX () + "");
            EglsBase.gamePropData.put ("top", getY () + "");
            FileUtil.savePropFile (EglsBase.gamePropFile, EglsBase.gamePropData);
        }
    }

    /**
     * Reloads the file into the shared map first, then applies the position only if the map has
     * any entries.
     */
    public void loadPosition () {

        FileUtil.loadPropFile (
                EglsBase.gamePropFile,
                EglsBase.gamePropData);

        if (EglsBase.gamePropData != null
                && EglsBase.gamePropData.size () > 0) {

            String savedX = EglsBase.gamePropData.get ("left");
            String savedY = EglsBase.gamePropData.get ("top");

            // A missing coordinate defaults to 0, the top-left corner.
            if (FormatUtil.isEmpty (savedX)) {
                savedX = "0";
            }
            if (FormatUtil.isEmpty (savedY)) {
                savedY = "0";
            }

            // A stored value that isn't a float makes Float.parseFloat throw NumberFormatException
            // out of this method.
            float desX = Float.parseFloat (savedX);
            float desY = Float.parseFloat (savedY);

            DebugLog.log ("AGPFloateMenuIcon -> loadPoint():desX = " + desX);
            DebugLog.log ("AGPFloateMenuIcon -> loadPoint():desY = " + desY);

            this.setX (desX);
            this.setY (desY);

            // Snapping here lets a position saved near an edge come back half-hidden.
            snapToEdge ();
        }
    }

    public int getDisplayHeight () {

        return this.measuredHeight;
    }

    public int getDisplayWidth () {

        return this.measuredWidth;
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure (widthMeasureSpec, heightMeasureSpec);
        this.measuredWidth = this.getMeasuredWidth ();
        this.measuredHeight = this.getMeasuredHeight ();
    }

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        super.onTouchEvent (event);
        if (event != null) {
            switch (event.getAction ()) {
                case MotionEvent.ACTION_DOWN:

                    // Counts as a press only when the touch offsets from the base layout fall
                    // within the measured size.
                    if (getOffsetTouchX () <= this.measuredWidth
                            && getOffsetTouchY () <= this.measuredHeight) {
                        pressed = true;
                    } else {
                        pressed = false;
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // Snaps while pressed is still set, so a tap on a half-hidden icon restores it
                    // before the listener runs.
                    snapToEdge ();
                    if (pressed) {
                        pressed = false;
                        if (clickListener != null) {
                            clickListener.onClick ();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once the base layout reports a drag, the release is no longer treated as a
                    // click.
                    if (isMoving ()) {
                        pressed = false;
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * The listener may be null; ACTION_UP then skips the callback.
     */
    public void setAGPFloateMenuIconClickListener (AGPFloateMenuIconClickListener listener) {

        this.clickListener = listener;
    }

    public void setBackground (String drawableName) {

        iconBgImage.setVisibility (View.VISIBLE);
        iconBgImage.setBackgroundResource (ResUtil.getDrawableId (EglsBase.gameActivity, drawableName));
    }
}
