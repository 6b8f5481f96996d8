/*
 * Shows a looping six-frame fan image at the view's center, up to three leaf animations that start
 * one after another around it, and a bitmap below the fan that fades in with progress. Bitmaps and
 * frame animations are loaded in onCreate, which AnimView's constructor calls; the leaf animations
 * are built in onPrepare on the first draw, when the measured size is known; onPlay draws on every
 * redraw tick. Once progress is 100 the listener is called on the next draw, and only once.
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

public class FanSplashView extends AnimView {
    
    private Bitmap[] fanBitmaps;
    private int[] fanDurations;
    private FrameAnimation fanFrames;
    private List<DurationAnimation> leafAnims;
    private Bitmap[] leafBitmaps;
    private int[] leafDurations;
    private FrameAnimation leafFrames;
    
    private Bitmap eglsBitmap;
    
    private OnAnimFinishListener mOnAnimFinishListener;
    
    private int progress = 0;
    private boolean isFinished = false;
    
    /**
     * Number of leaf animations played per draw; it starts at 1, onPlay raises it to at most 3,
     * and nothing sets it back.
     */
    private int leafNum = 1;
    
    public FanSplashView(Context context) {
        super(context);
    }
    
    public FanSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public FanSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * Runs from AnimView's constructor, before this class's field initializers, so the fields set
     * here carry no initializer; the view has no measured size yet, so only size-independent
     * resources are loaded.
     */
    @Override
    protected void onCreate(Context context) {
        fanBitmaps = new Bitmap[6];
        fanBitmaps[0] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_anim_fan_blade_04"));
        fanBitmaps[1] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_anim_fan_blade_05"));
        fanBitmaps[2] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_anim_fan_blade_06"));
        fanBitmaps[3] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_anim_fan_blade_07"));
        fanBitmaps[4] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_anim_fan_blade_08"));
        fanBitmaps[5] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_anim_fan_blade_09"));
        fanDurations = new int[6];
        fanDurations[0] = 15;
        fanDurations[1] = 15;
        fanDurations[2] = 15;
        fanDurations[3] = 15;
        fanDurations[4] = 15;
        fanDurations[5] = 15;
        fanFrames =
                new FrameAnimation(fanBitmaps, fanDurations, true);
        
        leafAnims = new ArrayList<>();
        leafBitmaps = new Bitmap[6];
        leafBitmaps[0] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_anim_leaf_00"));
        leafBitmaps[1] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_anim_leaf_01"));
        leafBitmaps[2] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_anim_leaf_02"));
        leafBitmaps[3] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_anim_leaf_03"));
        leafBitmaps[4] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_anim_leaf_04"));
        leafBitmaps[5] = BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_anim_leaf_05"));
        leafDurations = new int[6];
        leafDurations[0] = 30;
        leafDurations[1] = 30;
        leafDurations[2] = 30;
        leafDurations[3] = 30;
        leafDurations[4] = 30;
        leafDurations[5] = 30;
        leafFrames =
                new FrameAnimation(leafBitmaps, leafDurations, true);
        
        eglsBitmap = BitmapFactory.decodeResource(
                context.getResources(),
                ResUtil.getDrawableId(context, "egls_support_anim_egls_00"));
    }
    
    @Override
    protected void onPlay(Canvas canvas) {
        if (canvas != null) {
            // getPaint() holds the background colour that drawBackground has just set, so alpha is
            // raised to 250 before drawing the fan; the leaf animations are then passed this same
            // paint.
            getPaint().setAlpha(250);
            Bitmap current = fanFrames.nextFrame();
            canvas.drawBitmap(current,
                    getViewWidth() / 2 - current.getWidth() / 2,
                    getViewHeight() / 2 - current.getHeight() / 2, getPaint());
            
            // When the newest leaf reaches frame index 20, leafNum grows; the loop rereads
            // leafNum, so the next leaf plays in that same draw. Leaf 1 therefore starts when leaf
            // 0 is at index 20, leaf 2 when leaf 1 is, and the check stops at three.
            for (int i = 0; i < leafNum; i++) {
                leafAnims.get(i).play(canvas, getPaint());
                
                if (i == leafNum - 1) {
                    int index = leafAnims.get(i).getFrameIndex();
                    if (index == 20 && leafNum < 3)
                        leafNum++;
                }
            }
            
            // The lower bitmap fades in with progress: 20 gives 51.0, so alpha 51.
            getPaint().setAlpha((int) (progress / 100f * 255.0f));
            canvas.drawBitmap(eglsBitmap,
                    getViewWidth() / 2 - eglsBitmap.getWidth() / 2, getViewHeight() / 2
                            + current.getHeight() / 2, getPaint());
            
            // Fires on the first draw at progress 100 without waiting for any leaf; isFinished is
            // never cleared, so it does not fire again, even after stop.
            if (progress == 100 && !isFinished) {
                if (mOnAnimFinishListener != null) {
                    mOnAnimFinishListener.onFinished();
                }
                isFinished = true;
            }
        }
    }
    
    /**
     * Runs once, on the first draw after measuring, so the view center and half-width used below
     * are real sizes; leafAnims is appended to without being cleared, which depends on that single
     * run.
     */
    @Override
    protected void onPrepare() {
        DurationAnimation leafAnim;
        // The three leaves differ only in offset angle, 0, 120 and 240 degrees apart around the
        // center.
        for (int i = 0; i < 3; i++) {
            leafAnim = new DurationAnimation(new Circle(0f, 0f, 16f,
                    255, 255, 255, 255, leafFrames));
            // Every leaf's Circle is given the same leafFrames object, so the leaves share one
            // frame animation rather than each having its own.
            leafAnim.setCX(getViewWidth() / 2)
                    .setCY(getViewHeight() / 2)
                    .setFrame(60)
                    .setCR(2f)
                    .setOffsetAngle(i * 120f)
                    .setToAngle(1080f)
                    .setToAlpha(0)
                    .setToScale(8f)
                    .setToCR(getViewWidth() / 2)
                    .setRepeat(true)
                    .prepare(1);
            leafAnims.add(leafAnim);
        }
    }
    
    /**
     * Nothing is rebuilt: after stop, leafNum, isFinished and the leaf animations keep their
     * values, and onPrepare does not run again.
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
     * Set the progress value
     * 
     * @param progress progress in range 0 to 100
     */
    public void setProgress(int progress) {
        // For example, -10 becomes 0 and 120 becomes 100, so the fade alpha stays within 0..255.
        if (progress < 0) {
            this.progress = 0;
        } else if (progress > 100) {
            this.progress = 100;
        } else {
            this.progress = progress;
        }
    }
}
