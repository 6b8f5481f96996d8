/*
 * Draws a progress indicator: up to four ripple animations that start one after another at the
 * view's center, a twelve-frame wait image scaled to an eighth of the view and centered, and, once
 * a result is set, a check or cross mark over it. onCreate sets the background alpha to 0 and
 * loads the wait frames; the ripples are built on the first draw. finish, cancel and error set the
 * state; from the next draw on, every active ripple stops repeating and the state picks the mark.
 * AnimView.stop calls onReset, which returns to the in-progress state and rebuilds the ripples for
 * the next run.
 */
package com.norlavex.support.anim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.norlavex.support.anim.bean.Circle;
import com.norlavex.support.anim.components.DurationAnimation;
import com.norlavex.support.anim.components.FrameAnimation;
import com.norlavex.support.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class RippleProgressView extends AnimView {
    
    /**
     * Kept for decoding the mark bitmaps while drawing; assigned in onCreate from AnimView's
     * constructor, before field initializers run, so it has none.
     */
    private Context mContext;
    
    private Bitmap[] waitProgressBitmaps;
    private int[] waitProgressDurations;
    private FrameAnimation waitProgressFrameAnim;
    
    private List<DurationAnimation> rippleAnims;
    
    private Bitmap checkBitmap;
    private Bitmap crossBitmap;
    
    /**
     * Scratch matrix that each drawing method replaces with a new one before use; no value carries
     * from one draw to the next.
     */
    private Matrix mMatrix;
    
    /**
     * Ripple colour is read only by setRipple, so a change shows from the first draw if set before
     * it, and otherwise only after the next stop.
     */
    private int rippleAlpha = 255;
    private int rippleRed = 255;
    private int rippleGreen = 255;
    private int rippleBlue = 255;
    
    /**
     * -1 while in progress, 0 finished, 1 cancelled, 2 error; only onReset sets it back to -1.
     */
    private int state = -1;
    
    /**
     * Number of ripple animations drawn, from 1 to 4; onPlay raises it and onReset sets it back to
     * 1.
     */
    private int rippleCount = 1;
    
    public RippleProgressView(Context context) {
        super(context);
    }
    
    public RippleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public RippleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * Draw the check mark
     * 
     * @param canvas Canvas object
     */
    private void drawCheckMark(Canvas canvas) {
        getPaint().setAlpha(255);
        
        // The mark is decoded and scaled again on every draw, and checkBitmap holds only the
        // latest scaled copy.
        checkBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                ResUtil.getDrawableId(mContext, "egls_support_anim_check_00"));
        
        mMatrix = new Matrix();
        // Each axis is scaled to an eighth of the view: a 400 by 400 view and a 100-pixel bitmap
        // give 0.5, so the mark is drawn 50 pixels wide, the same size as the wait frame beneath
        // it.
        mMatrix.postScale((float) getViewWidth() / 8f / checkBitmap.getWidth(),
                (float) getViewHeight() / 8f / checkBitmap.getHeight());
        
        checkBitmap = Bitmap.createBitmap(checkBitmap, 0, 0, checkBitmap.getWidth(),
                checkBitmap.getHeight(), mMatrix, true);
        canvas.drawBitmap(checkBitmap,
                getViewWidth() / 2 - checkBitmap.getWidth() / 2,
                getViewHeight() / 2 - checkBitmap.getHeight() / 2, getPaint());
    }
    
    /**
     * Draw the cross mark
     * 
     * @param canvas Canvas object
     */
    private void drawCrossMark(Canvas canvas) {
        getPaint().setAlpha(255);
        
        // Same steps as drawCheckMark, using the cross resource.
        crossBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                ResUtil.getDrawableId(mContext, "egls_support_anim_cross_00"));
        
        mMatrix = new Matrix();
        mMatrix.postScale((float) getViewWidth() / 8f / crossBitmap.getWidth(),
                (float) getViewHeight() / 8f / crossBitmap.getHeight());
        
        crossBitmap = Bitmap.createBitmap(crossBitmap, 0, 0, crossBitmap.getWidth(),
                crossBitmap.getHeight(), mMatrix, true);
        canvas.drawBitmap(crossBitmap,
                getViewWidth() / 2 - crossBitmap.getWidth() / 2,
                getViewHeight() / 2 - crossBitmap.getHeight() / 2, getPaint());
    }

    /**
     * Set the rippling effect
     */
    private void setRipple() {
        // A new list replaces the old one, so a call from onReset discards the previous ripples
        // instead of adding four more.
        rippleAnims = new ArrayList<>();
        DurationAnimation rippleAnim;
        
        for (int i = 0; i < 4; i++) {
            // All four ripples are identical and centered, with the third Circle argument one
            // thirty-second of the width (10 for a 320-pixel width); they appear staggered only
            // because onPlay starts them one by one.
            rippleAnim = new DurationAnimation(new Circle(getViewWidth() / 2,
                    getViewHeight() / 2, getViewWidth() / 32, rippleAlpha,
                    rippleRed, rippleGreen, rippleBlue));
            rippleAnim.setFrame(32)
                    .setToScale(16f)
                    .setToAlpha(0)
                    .setRepeat(true)
                    .prepare(0);
            rippleAnims.add(rippleAnim);
        }
    }
    
    /**
     * Set the state
     * 
     * @param state 0 success, 1 cancel, 2 error, -1 in progress
     */
    private void setState(int state) {
        // Read by onPlay on the next draw; a later call replaces an earlier result, and only
        // onReset restores -1.
        this.state = state;
    }
    
    /**
     * Show progress cancel
     */
    public void cancel() {
        setState(1);
    }
    
    /**
     * Show progress error
     */
    public void error() {
        setState(2);
    }
    
    /**
     * Show progress finished
     */
    public void finish() {
        setState(0);
    }
    
    @Override
    protected void onCreate(Context context) {
        // With alpha 0, AnimView's background rectangle is fully transparent, so only the ripples,
        // wait frame and marks show.
        setBgAlpha(0);
        
        mContext = context;
        waitProgressBitmaps = new Bitmap[12];
        waitProgressBitmaps[0] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_progress_wait_00"));
        waitProgressBitmaps[1] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_progress_wait_01"));
        waitProgressBitmaps[2] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_progress_wait_02"));
        waitProgressBitmaps[3] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_progress_wait_03"));
        waitProgressBitmaps[4] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_progress_wait_04"));
        waitProgressBitmaps[5] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_progress_wait_05"));
        waitProgressBitmaps[6] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_progress_wait_06"));
        waitProgressBitmaps[7] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_progress_wait_07"));
        waitProgressBitmaps[8] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_progress_wait_08"));
        waitProgressBitmaps[9] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_progress_wait_09"));
        waitProgressBitmaps[10] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_progress_wait_10"));
        waitProgressBitmaps[11] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_progress_wait_11"));
        waitProgressDurations = new int[] { 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15 };
        waitProgressFrameAnim = new FrameAnimation(
                waitProgressBitmaps, waitProgressDurations, true);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AnimView records the measured width and height used for every position and scale in this
        // class.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onPlay(Canvas canvas) {
        if (canvas != null) {
            
            // Once a result is set, repeat is switched off on every draw for the ripples counted
            // so far; a ripple added later in this draw is covered on the following one.
            if (state != -1) {
                
                for (int i = 0; i < rippleCount; i++) {
                    rippleAnims.get(i).setRepeat(false);
                }
            }
            
            for (int i = 0; i < rippleCount; i++) {
                rippleAnims.get(i).play(canvas, getPaint());
                
                // When the newest ripple reaches frame index 9, rippleCount grows and, because the
                // loop rereads it, the next ripple plays in that same draw; each ripple thus
                // starts when the one before it is at index 9, up to four.
                if (rippleCount < 4 && i == rippleCount - 1) {
                    int index = rippleAnims.get(i).getFrameIndex();
                    if (index == 9) {
                        rippleCount++;
                    }
                }
            }
            
            getPaint().setAlpha(255);
            // The wait frame keeps animating after a result is set, so the mark is drawn over it.
            Bitmap bitmap = waitProgressFrameAnim.nextFrame();
            
            mMatrix = new Matrix();
            // Same eighth-of-the-view scaling as the marks, so the wait frame follows the view
            // size: in a 320 by 320 view a 20-pixel frame is scaled by 2 to 40 pixels.
            mMatrix.postScale((float) getViewWidth() / 8f / bitmap.getWidth(),
                    (float) getViewHeight() / 8f / bitmap.getHeight());
            
            Bitmap dst =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), mMatrix, true);
            canvas.drawBitmap(dst, getViewWidth() / 2 - dst.getWidth() / 2,
                    getViewHeight() / 2 - dst.getHeight() / 2, getPaint());
            
            // Cancel (1) draws no mark, leaving only the wait frame and ripples; -1 matches no
            // case.
            switch (state) {
                case 0:
                    drawCheckMark(canvas);
                    break;
                case 1:
                    break;
                case 2:
                    drawCrossMark(canvas);
                    break;
            }
        }
    }
    
    @Override
    protected void onPrepare() {
        // The ripples need the measured width, so they are built on the first draw rather than in
        // onCreate.
        setRipple();
    }
    
    @Override
    protected void onReset() {
        // Called from AnimView.stop after the redraw thread is replaced; clears the result and
        // builds four new repeating ripples so the next draw starts from a single ripple.
        state = -1;
        rippleCount = 1;
        setRipple();
    }
    
    /**
     * Set the alpha of ripple
     * 
     * @param rippleAlpha The alpha value
     */
    public void setRippleAlpha(int rippleAlpha) {
        this.rippleAlpha = rippleAlpha;
    }
    
    /**
     * Set the blue value of ripple
     * 
     * @param rippleBlue The blue value
     */
    public void setRippleBlue(int rippleBlue) {
        this.rippleBlue = rippleBlue;
    }
    
    /**
     * Set the green value of ripple
     * 
     * @param rippleGreen The green value
     */
    public void setRippleGreen(int rippleGreen) {
        this.rippleGreen = rippleGreen;
    }
    
    /**
     * Set the red value of ripple
     * 
     * @param rippleRed The red value
     */
    public void setRippleRed(int rippleRed) {
        this.rippleRed = rippleRed;
    }
}
