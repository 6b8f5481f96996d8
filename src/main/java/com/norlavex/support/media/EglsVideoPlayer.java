/*
 * Lays out a video surface with a clickable centre icon over it, and scales both by optional width
 * and height factors. The inner EglsVideoView reports status changes to an anonymous listener.
 * That listener first forwards each status to the listener set from outside, then swaps the icon
 * drawable to match. Tapping the icon starts playback if the video is not yet prepared, and
 * otherwise pauses or resumes it. The public playback methods delegate to the inner view until
 * release() drops it.
 */
package com.norlavex.support.media;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlavex.support.base.Constants;
import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.utils.ResUtil;

/**
 * 视频播放器<br>
 */
public class EglsVideoPlayer extends ViewGroup implements View.OnClickListener {

    /**
     * Context
     */
    private Context mContext = null;

    /**
     * 屏幕缩放宽度
     */
    private float scaleW = 1.0f;

    /**
     * 屏幕缩放高度
     */
    private float scaleH = 1.0f;

    /**
     * 视频播放View
     */
    private EglsVideoView evvScreen = null;

    /**
     * 中间开始标识按钮
     */
    private ImageView ivCenterController = null;

    /**
     * 中间开始标识按钮宽度
     */
    private int ccWidth = 0;

    /**
     * 中间开始标识按钮高度
     */
    private int ccHeight = 0;

    /**
     * 视频宽度
     */
    private int videoWitdh = 0;

    /**
     * 视频高度
     */
    private int videoHeight = 0;

    /**
     * 回调接口
     */
    private OnVideoPlayListener mOnVideoPlayListener = null;

    /**
     * <自定义播放器><br>
     */
    public EglsVideoPlayer(Context context) {
        this(context, null);
    }

    /**
     * <自定义播放器><br>
     */
    public EglsVideoPlayer(Context context, float w, float h) {
        // The scale factors are stored after the chained constructor has built both children, and
        // they affect only measuring and layout.
        this(context, null);

        scaleW = w;
        scaleH = h;
    }

    /**
     * <自定义播放器><br>
     */
    public EglsVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * <自定义播放器><br>
     */
    public EglsVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        evvScreen = new EglsVideoView(mContext);
        evvScreen.setOnVideoPlayListener(new OnVideoPlayListener() {

            @Override
            public void onStatus(int status) {
                // The outside listener hears every status before the icon changes, including
                // statuses that the switch ignores.
                if (mOnVideoPlayListener != null) {
                    mOnVideoPlayListener.onStatus(status);
                }

                // Paused shows the pause drawable, stopped and completed show the stop drawable,
                // and the other listed statuses show the play drawable.
                switch (status) {
                case Constants.STATUS_VIDEO_RELEASE: // 已释放
                    ivCenterController.setImageResource(ResUtil.getDrawableId(mContext, "egls_support_media_play"));
                    break;
                case Constants.STATUS_VIDEO_PREPARE: // 空闲
                    ivCenterController.setImageResource(ResUtil.getDrawableId(mContext, "egls_support_media_play"));
                    break;
                case Constants.STATUS_VIDEO_START: // 开始播放
                    ivCenterController.setImageResource(ResUtil.getDrawableId(mContext, "egls_support_media_play"));
                    break;
                case Constants.STATUS_VIDEO_PAUSE: // 暂停
                    ivCenterController.setImageResource(ResUtil.getDrawableId(mContext, "egls_support_media_pause"));
                    break;
                case Constants.STATUS_VIDEO_RESUME: // 恢复
                    ivCenterController.setImageResource(ResUtil.getDrawableId(mContext, "egls_support_media_play"));
                    break;
                case Constants.STATUS_VIDEO_STOP: // 停止
                    ivCenterController.setImageResource(ResUtil.getDrawableId(mContext, "egls_support_media_stop"));
                    break;
                case Constants.STATUS_VIDEO_COMPLETED: // 播放完成
                    ivCenterController.setImageResource(ResUtil.getDrawableId(mContext, "egls_support_media_stop"));
                    break;
                default:
                    break;
                }
            }
        });
        addView(evvScreen);

        ivCenterController = new ImageView(mContext);
        ivCenterController.setBackgroundColor(Color.TRANSPARENT);
        ivCenterController.setScaleType(ImageView.ScaleType.FIT_XY);
        ivCenterController.setOnClickListener(this);
        // Both sides come from the same dimension resource, so the icon is square before scaling.
        ccWidth = getResources().getDimensionPixelSize(ResUtil.getDimenId(mContext, "egls_support_dp_80"));
        ccHeight = getResources().getDimensionPixelSize(ResUtil.getDimenId(mContext, "egls_support_dp_80"));
        addView(ivCenterController);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivCenterController)) {
            if (evvScreen != null) {
                // While the video is not prepared, the tap tries start(); once it is prepared, the
                // tap toggles between pause() and resume() according to isPlaying().
                if (!evvScreen.isVideoPrepared()) {
                    start();
                } else {
                    if (evvScreen.isPlaying()) {
                        pause();
                    } else {
                        resume();
                    }
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.equals(evvScreen)) {
                // The video child takes its measured size times the scale factors, at the origin;
                // for example, 1080x608 with both factors at 0.5 becomes 540x304.
                child.layout(0, 0, (int) (child.getMeasuredWidth() * scaleW), (int) (child.getMeasuredHeight()
                        * scaleH));
            } else if (child.equals(ivCenterController)) {
                // The icon is centred in the scaled area. With videoWitdh 1000, scaleW 0.5 and
                // ccWidth 160, startX = 250 - 40 = 210, so the icon spans 210 to 290.
                int startX = (int) (videoWitdh * scaleW) / 2;
                startX -= (int) (ccWidth * scaleW) / 2;

                int startY = (int) (videoHeight * scaleH) / 2;
                startY -= (int) (ccHeight * scaleH) / 2;

                child.layout(0 + startX, 0 + startY, (int) (ccWidth * scaleW) + startX, (int) (ccHeight * scaleH)
                        + startY);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The raw spec sizes are kept for onLayout(). The group's own size is these sizes times
        // the scale factors, while children are measured against the unscaled specs.
        videoWitdh = MeasureSpec.getSize(widthMeasureSpec);
        videoHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension((int) (videoWitdh * scaleW), (int) (videoHeight * scaleH));

        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        if (evvScreen != null) {
            // Only a video that is playing is paused.
            if (evvScreen.isPlaying()) {
                evvScreen.pause();
            }
        }
    }

    /**
     * 释放
     */
    public void release() {
        if (evvScreen != null) {
            evvScreen.release();
            // After this evvScreen is null, so the methods that check it do nothing.
            evvScreen = null;
        }
    }

    /**
     * 恢复
     */
    public void resume() {
        if (evvScreen != null) {
            evvScreen.resume();
        }
    }

    public void setCenterControllerVisibility(int visibility) {
        ivCenterController.setVisibility(visibility);
    }

    public void setOnVideoPlayListener(OnVideoPlayListener l) {
        mOnVideoPlayListener = l;
    }

    public void setVideoPath(String path) {
        evvScreen.setVideoPath(path);
    }

    public void setVideoUri(Uri uri) {
        evvScreen.setVideoUri(uri);
    }

    /**
     * 开始
     */
    public void start() {
        if (evvScreen != null) {
            evvScreen.start();
            // The play icon is set here directly, in addition to any START status that the inner
            // view reports.
            ivCenterController.setImageResource(ResUtil.getDrawableId(mContext, "egls_support_media_play"));
        }
    }

    /**
     * 停止
     */
    public void stop() {
        if (evvScreen != null) {
            evvScreen.stop();
        }
    }

}
