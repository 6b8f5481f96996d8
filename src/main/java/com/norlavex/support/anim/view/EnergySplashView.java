/*
 * Shows a looping four-frame drainer image at the view's center, up to 100 ball animations that
 * each start at a random point outside a central circle and end at the center, and a second bitmap
 * beneath the drainer that fades in with progress. AnimView calls onCreate from its constructor,
 * onPrepare once on the first draw after measuring, and onPlay on every redraw. setProgress sets
 * how many ball animations are played and the bitmap's alpha. When progress is 100 and the last
 * ball animation reports finished, the listener is called once.
 */
package com.norlavex.support.anim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.norlavex.support.anim.bean.Circle;
import com.norlavex.support.anim.components.DurationAnimation;
import com.norlavex.support.anim.components.FrameAnimation;
import com.norlavex.support.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class EnergySplashView extends AnimView {
    
    private Context mContext;
    
    private Bitmap[] energyDrainerBitmaps;
    private int[] energyDrainerDurations;
    private FrameAnimation energyDrainerAnim;
    private List<DurationAnimation> energyBallAnims;
    
    private Bitmap eglsBitmap;
    
    private OnAnimFinishListener mOnAnimFinishListener;
    
    /**
     * Clamped by setProgress to 0..100; it is both the number of ball animations played per draw
     * and the scale for the lower bitmap's alpha.
     */
    private int progress = 0;
    /**
     * Keeps the listener from firing more than once; only onPrepare clears it, and AnimView runs
     * onPrepare a single time.
     */
    private boolean isFinished = false;
    
    public EnergySplashView(Context context) {
        super(context);
    }
    
    public EnergySplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public EnergySplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * Check if the specified coordinates is outside the specified limit
     * 
     * @param x The x coordinate
     * @param y The y coordinate
     * @return true if the point is farther from the center than half the limit length
     */
    private boolean isOutsideLimit(int x, int y) {
        int differenceX = Math.abs(getViewWidth() / 2 - x);
        int differenceY = Math.abs(getViewHeight() / 2 - y);
        // The distance is truncated to an int and compared with half the limit in integer
        // division: in a 400 by 800 view with limit 400, point (200, 150) is 250 from the center
        // (200, 400), more than 200, so it is outside.
        int distance = (int) Math.sqrt(Math.pow(differenceX, 2) + Math.pow(differenceY, 2));
        
        return distance > getLimitLength() / 2;
    }
    
    /**
     * Runs from AnimView's constructor before this class's field initializers, so fields set here
     * must have no initializer or their values would be overwritten; the view is not measured yet
     * at this point.
     */
    @Override
    protected void onCreate(Context context) {
        mContext = context;
        energyBallAnims = new ArrayList<>();
    }
    
    @Override
    protected void onPlay(Canvas canvas) {
        if (canvas != null) {
            // getPaint() returns the paint drawBackground has just filled with the background
            // colour, so alpha is raised to 255 first, or the frame would be drawn at the
            // background alpha.
            getPaint().setAlpha(255);
            
            Bitmap current = energyDrainerAnim.nextFrame();
            canvas.drawBitmap(current, getViewWidth() / 2 - current.getWidth() / 2,
                    getHeight() / 2 - current.getHeight() / 2, getPaint());
            
            // Only the first progress animations are drawn, so at progress 40 balls 0 to 39 play;
            // the cap of 100 in setProgress matches the number added in onPrepare.
            for (int i = 0; i < progress; i++) {
                energyBallAnims.get(i).play(canvas, getPaint());
            }
            
            // Alpha rises linearly with progress: 50 gives 127.5, truncated to 127.
            getPaint().setAlpha((int)(progress / 100f * 255.0f));
            canvas.drawBitmap(eglsBitmap, getViewWidth() / 2 - eglsBitmap.getWidth() / 2,
                    getViewHeight() / 2 + current.getHeight() / 2, getPaint());
            
            // The listener waits for the animation at index 99, the last one added, rather than
            // firing as soon as progress reaches 100.
            if (progress == 100 && !isFinished) {
                if (energyBallAnims.get(progress - 1).isFinished()) {
                    
                    if (mOnAnimFinishListener != null) {
                        mOnAnimFinishListener.onFinished();
                    }
                    isFinished = true;
                }
            }
        }
    }
    
    @Override
    protected void onPrepare() {
        isFinished = false;
        
        // Built here rather than in onCreate because the ball start points need the measured size,
        // which is known by the first draw.
        energyDrainerBitmaps = new Bitmap[4];
        energyDrainerBitmaps[0] = BitmapFactory.decodeResource(
                mContext.getResources(),
                ResUtil.getDrawableId(mContext, "egls_support_anim_fan_blade_00"));
        energyDrainerBitmaps[1] = BitmapFactory.decodeResource(
                mContext.getResources(),
                ResUtil.getDrawableId(mContext, "egls_support_anim_fan_blade_01"));
        energyDrainerBitmaps[2] = BitmapFactory.decodeResource(
                mContext.getResources(),
                ResUtil.getDrawableId(mContext, "egls_support_anim_fan_blade_02"));
        energyDrainerBitmaps[3] = BitmapFactory.decodeResource(
                mContext.getResources(),
                ResUtil.getDrawableId(mContext, "egls_support_anim_fan_blade_03"));
        energyDrainerDurations = new int[] { 30, 30, 30, 30 };
        
        energyDrainerAnim = new FrameAnimation(energyDrainerBitmaps,
                energyDrainerDurations, true);
        
        // The counter advances only when a point is accepted, so exactly 100 animations are added,
        // and each rejected candidate is redrawn. The inner loop ends only if some point of the
        // view lies outside the limit circle, which holds near the corners when the limit is the
        // default shorter side and the view has nonzero size.
        for (int i = 0; i < 100;) {
            int randX = (int) (Math.random() * getViewWidth());
            int randY = (int) (Math.random() * getViewHeight());
            
            do {
                if (isOutsideLimit(randX, randY)) {
                    
                    DurationAnimation ballAnim = new DurationAnimation(
                            new Circle(randX, randY,
                                    energyDrainerBitmaps[0].getWidth() / 2, 5,
                                    255, 255, 255));
                    ballAnim.setFrame(30)
                            .setToX(getViewWidth() / 2)
                            .setToY(getViewHeight() / 2)
                            .setToAlpha(200)
                            .setToScale(0.25f)
                            .prepare(0);
                    energyBallAnims.add(ballAnim);
                    
                    i++;
                    break;
                }
                
                randX = (int) (Math.random() * getViewWidth());
                randY = (int) (Math.random() * getViewHeight());
            } while (true);
        }
        
        eglsBitmap = BitmapFactory.decodeResource(
                mContext.getResources(),
                ResUtil.getDrawableId(mContext, "egls_support_anim_egls_00"));
    }
    
    /**
     * Nothing is rebuilt: after stop the same balls, frame animation and isFinished are reused,
     * since onPrepare does not run again.
     */
    @Override
    protected void onReset() {
        
    }
    
    /**
     * Set the listener for animation finished
     * 
     * @param l The listener
     */
    public void setOnAnimFinishListener(OnAnimFinishListener l) {
        mOnAnimFinishListener = l;
    }
    
    /**
     * Set the progress
     * 
     * @param progress progress in range 0 to 100
     */
    public void setProgress(int progress) {
        // For example, -5 becomes 0 and 150 becomes 100, which keeps the ball loop in onPlay
        // within the 100 animations.
        if (progress < 0) {
            this.progress = 0;
        } else if (progress > 100) {
            this.progress = 100;
        } else {
            this.progress = progress;
        }
    }
    
    @Override
    public void stop() {
        // AnimView.stop halts the redraw thread and prepares a new one, which the next draw
        // starts.
        super.stop();
    }
}
