package com.norlavex.support.anim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base for views animated by a background thread that calls postInvalidate about every
 * DRAW_INTERVAL ms; each draw fills the background and then calls onPlay.
 */
public abstract class AnimView extends View {
    
    public static interface OnAnimFinishListener {
        
        public void onFinished();
    }
    
    /**
     * Target milliseconds between invalidations; 30 ms gives roughly 33 redraw requests per
     * second.
     */
    private final int DRAW_INTERVAL = 30;
    
    private volatile Thread mThread;
    
    private int viewWidth;
    private int viewHeight;
    /**
     * -1 means unset; onMeasure then replaces it with the smaller of the measured width and
     * height, but only while it is still -1.
     */
    private int limitLength = -1;
    
    private boolean isPrepared = false;
    private boolean isStarted = false;
    private volatile boolean isRunning = false;
    
    private int bgAlpha = 150;
    private int bgRed = 75;
    private int bgGreen = 75;
    private int bgBlue = 75;
    
    private Paint mPaint;
    
    public AnimView(Context context) {
        super(context);
        create(context);
    }
    
    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        create(context);
    }
    
    public AnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        create(context);
    }
    
    /**
     * Initialization
     * 
     * @param context Context object
     */
    private void create(Context context) {
        // Created before onCreate so that subclasses can call getPaint there.
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        onCreate(context);
        // The Thread object is only built here; it starts on the first onDraw.
        initThread();
    }

    /**
     * Fill the view with the background color
     * 
     * @param canvas Canvas object
     */
    private void drawBackground(Canvas canvas) {
        // A new Paint is built on every draw, so settings a subclass put on getPaint before this
        // point do not carry into onPlay.
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setARGB(bgAlpha, bgRed, bgGreen, bgBlue);
        canvas.drawRect(0, 0, viewWidth, viewHeight, this.mPaint);
    }
    
    /**
     * Initialize the thread
     */
    private void initThread() {
        mThread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                
                // The loop rereads isRunning each pass, so stop takes effect after at most one
                // more sleep; a thread that reset has replaced ends then too, even if a new one
                // has started meanwhile.
                while (isRunning && mThread == Thread.currentThread()) {
                    postInvalidate();
                    
                    long end = System.currentTimeMillis();
                    // Sleeps only the rest of the interval; if posting took 5 ms, the thread
                    // sleeps 25 ms. When a pass takes 30 ms or more, it loops at once with no
                    // sleep.
                    if (end - start < DRAW_INTERVAL) {
                        
                        try {
                            Thread.sleep(DRAW_INTERVAL - (end - start));
                        } catch (InterruptedException e) {
                            // An interrupt is only printed; the loop ends only as said above.
                            e.printStackTrace();
                        }
                    }
                    
                    start = System.currentTimeMillis();
                }
            }
        });
    }
    
    /**
     * Action before play animation
     */
    private void prepare() {
        // onPrepare runs once per view; isPrepared is never cleared, so reset and stop do not make
        // it run again.
        if (!isPrepared) {
            onPrepare();
            isPrepared = true;
        }
    }
    
    /**
     * Reset all settings
     */
    private void reset() {
        // A Thread cannot be started twice, so reset builds a new one and clears isStarted so the
        // next onDraw can start it.
        isStarted = false;
        initThread();
        onReset();
    }
    
    /**
     * Start thread
     */
    private void start() {
        // Both flags must be clear, so stop has to set isRunning to false before start can run
        // again.
        if (!isStarted && !isRunning) {
            isRunning = true;
            mThread.start();
            isStarted = true;
        }
    }
    
    /**
     * Initialize components
     * 
     * @param context Context object used to access resources
     */
    protected abstract void onCreate(Context context);
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs before start so subclasses can build their drawing state before the first onPlay.
        prepare();
        
        if (canvas != null) {
            start();
            drawBackground(canvas);
            onPlay(canvas);
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // A value from setLimitLength, or one set by an earlier measure, is kept on later
        // measures.
        if (limitLength == -1) {
            
            if (viewWidth < viewHeight)
                limitLength = viewWidth;
            else
                limitLength = viewHeight;
        }
    }
    
    /**
     * Display animation in canvas
     * 
     * @param canvas The canvas on which animation is performed
     */
    protected abstract void onPlay(Canvas canvas);
    
    /**
     * Action before play animation
     */
    protected abstract void onPrepare();
    
    /**
     * Reset all settings
     */
    protected abstract void onReset();
    
    /**
     * Set the alpha of background
     * 
     * @param bgAlpha The alpha which will be set
     */
    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }
    
    /**
     * Set the blue value of background
     * 
     * @param bgBlue The blue value which will be set
     */
    public void setBgBlue(int bgBlue) {
        this.bgBlue = bgBlue;
    }
    
    /**
     * Set the green value of background
     * 
     * @param bgGreen The green value which will be set
     */
    public void setBgGreen(int bgGreen) {
        this.bgGreen = bgGreen;
    }
    
    /**
     * Set the red value of background
     * 
     * @param bgRed The red value which will be set
     */
    public void setBgRed(int bgRed) {
        this.bgRed = bgRed;
    }
    
    /**
     * Set the limit length of view
     * 
     * @param limitLength The maximum length of view
     */
    public void setLimitLength(int limitLength) {
        this.limitLength = limitLength;
    }
    
    /**
     * Get the limit length of view
     * 
     * @return The maximum length of view
     */
    public int getLimitLength() {
        return limitLength;
    }
    
    /**
     * Get the paint object
     * 
     * @return The paint object
     */
    public Paint getPaint() {
        return mPaint;
    }
    
    /**
     * Get the height of view
     * 
     * @return The height of view
     */
    public int getViewHeight() {
        return viewHeight;
    }
    
    /**
     * Get the width of view
     * 
     * @return The width of view
     */
    public int getViewWidth() {
        return viewWidth;
    }
    
    /**
     * Stop animation
     */
    public void stop() {
        // Clearing isRunning lets the old thread leave its loop; reset then gives a fresh thread
        // and calls onReset.
        isRunning = false;
        reset();
    }
}
