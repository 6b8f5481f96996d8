/*
 * A touch-draggable FrameLayout for a floating window. It reads the screen size once at
 * construction and uses it to keep the view on screen. In onTouchEvent, a press records the view's
 * position and the pointer's screen position. A move more than 16 pixels from the press point sets
 * the moving flag, and when setEnableMove(true) has been called it also places the view at its
 * press position plus the pointer's travel. Release clears the moving flag, and callers can read
 * it, the touch coordinates and which half of the screen the view is on.
 */
package com.norlavex.support.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.norlavex.support.utils.AppUtil;

/**
 * 类描述:
 * <p>悬浮窗的布局</p>
 */
public class EglsFloateLayout extends FrameLayout {

    // 当前触摸X坐标位置
    private float currentTouchX = 0;
    // 当前触摸Y坐标位置
    private float currentTouchY = 0;

    // 上个触摸X坐标位置
    private float lastTouchX = 0;
    // 上个触摸Y坐标位置
    private float lastTouchY = 0;

    // 触摸落在坐标相对于视图坐标X的差
    private float offsetTouchX = 0;
    // 触摸落在坐标相对于视图坐标Y的差
    private float offsetTouchY = 0;

    // 即将设置的X
    private float desX = 0;
    // 即将设置的Y
    private float desY = 0;

    // 初始X
    private float originalX;
    // 初始Y
    private float originalY;

    // 按下时触摸的屏幕X
    private float originalRawX;
    // 按下时触摸的屏幕Y
    private float originalRawY;

    // 屏幕的宽
    private int screenWidth;
    // 屏幕的高
    private int screenHeight;
    // 屏幕的状态栏的高
    private int statusBarHeight;

    // 是否处于移动状态
    private boolean isMoving = false;

    // 是否可以移动该布局
    private boolean isEnableMove = false;

    /**
     * Clickable; onTouchEvent takes the whole gesture, so the layout receives its moves and
     * release.
     */
    public EglsFloateLayout(Context context) {
        super(context);
        this.setClickable(true);
        // Screen width and height are read only here, so any later change in screen size is not
        // seen by the clamping in onTouchEvent or by isOnLeft and isOnRight.
        screenWidth = AppUtil.getScreenWidth(this.getContext());
        screenHeight = AppUtil.getScreenHeight(this.getContext());
        statusBarHeight = AppUtil.getStatusBarHeight(this.getContext());
    }

    public EglsFloateLayout(Context context, AttributeSet attrs) {
        // Passes a default style of 0 to the three-argument constructor, which repeats the same
        // setup as the one-argument constructor.
        this(context, attrs, 0);
    }

    public EglsFloateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setClickable(true);
        screenWidth = AppUtil.getScreenWidth(this.getContext());
        screenHeight = AppUtil.getScreenHeight(this.getContext());
        statusBarHeight = AppUtil.getStatusBarHeight(this.getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null) {

            // Raw coordinates are screen-based, so they stay steady while setX and setY move this
            // view under the finger.
            this.currentTouchX = event.getRawX();
            this.currentTouchY = event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 记录下按下时的坐标
                    this.originalX = this.getX();
                    this.originalY = this.getY();

                    this.originalRawX = event.getRawX();
                    this.originalRawY = event.getRawY();

                    // 记录下触摸的当前坐标为上次触摸的坐标
                    this.lastTouchX = this.currentTouchX;
                    // lastTouch is set only on press, so the move threshold below measures total
                    // travel from the press point, not the step since the previous move event.
                    this.lastTouchY = this.currentTouchY;

                    // 记录下触摸落在坐标相对于视图坐标的差
                    this.offsetTouchX = this.currentTouchX - this.getX();
                    this.offsetTouchY = this.currentTouchY - this.getY();

                    break;
                case MotionEvent.ACTION_MOVE:
                    // 位移超过16个像素才算移动
                    if (Math.abs(this.lastTouchX - this.currentTouchX) > 16 ||
                            Math.abs(this.lastTouchY - this.currentTouchY) > 16) {

                        // 切换状态为移动状态
                        this.isMoving = true;

                        // Without setEnableMove(true), a drag still sets isMoving but the view
                        // stays put.
                        if (this.isEnableMove) {

                            // 按下时的位置加上移动的差
                            this.desX = this.originalX + event.getRawX() - this.originalRawX;
                            // 限制在屏幕范围内
                            if(this.desX < 0) this.desX = 0;
                            // Clamps X to the range 0 to screenWidth minus the view width. For
                            // example, with originalX 100, a press at raw 50 and the pointer now
                            // at 980, desX is 1030, and on a 1080-wide screen with a 200-wide view
                            // it is cut to 880.
                            if (this.desX > this.screenWidth - this.getWidth()) this.desX = this.screenWidth - this.getWidth();
                            this.setX(this.desX);

                            // 按下时的位置加上移动的差
                            this.desY = this.originalY + event.getRawY() - this.originalRawY;
                            // 限制在屏幕范围内
                            if(this.desY < 0) this.desY = 0;
                            if (this.desY > this.screenHeight - this.getHeight()) this.desY = this.screenHeight - this.getHeight();
                            this.setY(this.desY);

                        }

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // 切换状态为非移动状态
                    this.isMoving = false;

                    // 归零
                    this.currentTouchX = 0;
                    // Current touch and offset read as zero after release, while lastTouch keeps
                    // the press point.
                    this.currentTouchY = 0;

                    this.offsetTouchX = 0;
                    this.offsetTouchY = 0;
                    break;

                default:
                    break;
            }
        }
        // Takes the press, or the parent sends none of the gesture's later events here.
        return true;
    }

    public boolean isMoving() {
        return this.isMoving;
    }

    public boolean isOnLeft() {
        // Compares the view's centre with the screen's midpoint using integer halves. For example,
        // x 400 and width 200 give a centre of 500, which is at most 540 on a 1080-wide screen, so
        // the view counts as left.
        return this.getX() + this.getMeasuredWidth() / 2 <= this.screenWidth / 2 ? true : false;
    }

    public boolean isOnRight() {
        // The exact complement of isOnLeft, so exactly one of the two is true for any position.
        return this.getX() + this.getMeasuredWidth() / 2 > this.screenWidth / 2 ? true : false;
    }

    public float getCurrentTouchX() {
        return currentTouchX;
    }

    public float getCurrentTouchY() {
        return currentTouchY;
    }

    public float getLastTouchX() {
        return lastTouchX;
    }

    public float getLastTouchY() {
        return lastTouchY;
    }

    /**
     * Holds the press point minus the view position from press until release, and zero otherwise.
     */
    public float getOffsetTouchX() {
        return offsetTouchX;
    }

    public float getOffsetTouchY() {
        return offsetTouchY;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }

    public int getScreenWidth() {
        return this.screenWidth;
    }

    /**
     * Moving is off by default, so a caller must turn it on before drags reposition the view.
     */
    public void setEnableMove(boolean isEnableMove) {
        this.isEnableMove = isEnableMove;
    }

}
