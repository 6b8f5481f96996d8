/*
 * Plays a video from a Uri on a SurfaceView and builds a new MediaPlayer whenever the surface
 * changes while the video is unprepared. surfaceChanged() records the holder and size and calls
 * prepare(). prepare() broadcasts a pause command to music playback, replaces any old player and
 * starts asynchronous preparation. onPrepared() then marks the video ready and restores the last
 * status, using seekTime to continue from a saved position. The public controls act only on a
 * prepared player, and each status change is reported through OnVideoPlayListener.
 * surfaceDestroyed() saves the position and frees the player, so the next surface prepares again
 * from the start of this flow.
 */
package com.norlavex.support.media;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norlavex.support.base.Constants;
import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.utils.LogUtil;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 视频状态: -1 已释放, 0 空闲, 1 开始播放, 2 暂停, 3 恢复, 4 停止, 5 播放完成
 */
public class EglsVideoView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Context
     */
    private Context mContext = null;

    /**
     * SurfaceHolder
     */
    private SurfaceHolder mSurfaceHolder = null;

    /**
     * MediaPlayer
     */
    private MediaPlayer mMediaPlayer = null;

    /**
     * OnVideoPlayListener
     */
    private OnVideoPlayListener mOnVideoPlayListener = null;

    /**
     * surface宽度
     */
    private int mSurfaceWidth = 0;

    /**
     * surface高度
     */
    private int mSurfaceHeight = 0;

    /**
     * 视频宽度
     */
    private int videoWidth = 0;

    /**
     * 视频高度
     */
    private int videoHeight = 0;

    /**
     * 是否准备好了
     */
    private boolean isVideoPrepared = false;

    private boolean isNeedPrepare = false;

    /**
     * 视频地址
     */
    private Uri videoUri = null;

    /**
     * 总时长
     */
    private int totalTime = 0;

    /**
     * 断点时间
     */
    private int seekTime = 0;

    /**
     * 视频状态
     */
    private int videoStatus = Constants.STATUS_VIDEO_PREPARE;

    /**
     * 视频缓冲百分比
     */
    private int videoBufferPercent = 0;

    /**
     * Default Constructor
     */
    public EglsVideoView(Context context) {
        this(context, null);
    }

    /**
     * <自定义播放器><br>
     */
    public EglsVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * <自定义播放器><br>
     */
    public EglsVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        // Surface callbacks drive preparation and teardown, so this view is registered as the
        // holder's callback before any surface exists.
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
        requestFocus();
    }

    /**
     * fix字幕
     */
    private MediaPlayer makeMediaPlayer(Context context) {
        MediaPlayer player = new MediaPlayer();

        // On API 19 and above, a SubtitleController is built from platform classes by reflection
        // and attached to the player. Any exception is printed, and the plain player is still
        // returned.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Class<?> cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
                Class<?> cSubtitleController = Class.forName("android.media.SubtitleController");
                Class<?> iSubtitleControllerAnchor = Class.forName("android.media.SubtitleController$Anchor");
                Class<?> iSubtitleControllerListener = Class.forName("android.media.SubtitleController$Listener");

                Constructor<?> constructor = cSubtitleController.getConstructor(new Class[] { Context.class,
                        cMediaTimeProvider, iSubtitleControllerListener });

                Object subtitleInstance = constructor.newInstance(context, null, null);

                Field f = cSubtitleController.getDeclaredField("mHandler");

                f.setAccessible(true);
                try {
                    // new Handler() binds to the calling thread's Looper; if that thread has none,
                    // the constructor throws and the outer catch returns the plain player.
                    f.set(subtitleInstance, new Handler());
                } catch (IllegalAccessException e) {
                    // If the field cannot be written, the player is returned without the anchor;
                    // the finally block still restores accessibility.
                    return player;
                } finally {
                    f.setAccessible(false);
                }

                Method setsubtitleanchor = player.getClass().getMethod("setSubtitleAnchor",
                        cSubtitleController, iSubtitleControllerAnchor);

                setsubtitleanchor.invoke(player, subtitleInstance, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return player;
    }

    /**
     * prepare
     */
    private void prepare() {
        // 判断视频地址和surface
        if (videoUri == null) {
            return;
        }

        // A Uri and a surface are both needed. prepare() is called only from surfaceChanged(), so
        // a Uri set after the surface is ready waits for the next surface change.
        if (mSurfaceHolder == null) {
            return;
        }

        // PREPARE is announced only while the view is still idle; a restored status such as PAUSE
        // is kept and not announced again here.
        if (videoStatus == Constants.STATUS_VIDEO_PREPARE) {
            if (mOnVideoPlayListener != null) {
                mOnVideoPlayListener.onStatus(videoStatus);
            }
        }

        // Broadcasts the music service command with "pause", so other music playback stops before
        // the video starts.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        mContext.sendBroadcast(intent);

        // 如果MediaPlayer不为空,则先重置再设置相关player
        if (mMediaPlayer != null) {
            // Any older player is reset and released before a new one is made, so only one player
            // holds the surface.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        try {
            // video未准备好
            isVideoPrepared = false;
            // Duration and buffer are cleared so that the getters do not report values from the
            // previous player.
            totalTime = 0;
            videoBufferPercent = 0;

            // 设置相关player
            mMediaPlayer = makeMediaPlayer(mContext);

            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);

            mMediaPlayer.setDataSource(mContext, videoUri);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // This returns at once, and the flow continues in onPrepared().
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            // On these failures the new player stays in mMediaPlayer unprepared, so controls that
            // need isVideoPrepared do nothing.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前时间
     */
    public int getCurrentPosition() {
        int currentPosition = 0;

        if ((mMediaPlayer != null) && (isVideoPrepared)) {
            currentPosition = mMediaPlayer.getCurrentPosition();
        }

        return currentPosition;
    }

    /**
     * 获取总时间
     */
    public int getDuration() {
        // The first positive duration is cached. While unprepared, the cache is reset to 0 and 0
        // is returned.
        if ((mMediaPlayer != null) && (isVideoPrepared)) {
            if (totalTime > 0) {
                return totalTime;
            } else {
                totalTime = mMediaPlayer.getDuration();
                return totalTime;
            }
        } else {
            totalTime = 0;
            return totalTime;
        }
    }

    /**
     * 获取源MediaPlayer以便于设置监听
     */
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * 获取视频缓冲百分比
     */
    public int getVideoBufferPercent() {
        // Returns 0 when there is no player; otherwise returns the last onBufferingUpdate() value,
        // which can arrive before preparation finishes.
        return (mMediaPlayer != null) ? videoBufferPercent : 0;
    }

    /**
     * 判断是否正在播放中
     */
    public boolean isPlaying() {
        boolean isPlaying = false;

        if ((mMediaPlayer != null) && (isVideoPrepared)) {
            isPlaying = mMediaPlayer.isPlaying();
        }

        return isPlaying;
    }

    /**
     * 判断视频是否准备好
     */
    public boolean isVideoPrepared() {
        return isVideoPrepared;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        videoBufferPercent = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        videoStatus = Constants.STATUS_VIDEO_COMPLETED;

        if (mOnVideoPlayListener != null) {
            mOnVideoPlayListener.onStatus(videoStatus);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.debug("EglsVideoView -> onError():" + "what = " + what);
        LogUtil.debug("EglsVideoView -> onError():" + "extra = " + extra);

        // Returning false leaves the error unhandled, so the player then calls onCompletion(),
        // which tells the listener that playback has ended.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default of 0, getDefaultSize() takes the spec size for AT_MOST and EXACTLY and 0
        // for UNSPECIFIED, so the video's size does not affect measurement.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);

        LogUtil.debug("EglsVideoView -> onMeasure():" + "width = " + width);
        LogUtil.debug("EglsVideoView -> onMeasure():" + "height = " + height);

        setMeasuredDimension(width, height);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // 判断视频尺寸
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();

        LogUtil.debug("EglsVideoView -> onPrepared():" + "videoWidth = " + videoWidth);
        LogUtil.debug("EglsVideoView -> onPrepared():" + "videoHeight = " + videoHeight);

        // A zero dimension leaves preparation unfinished here, and isVideoPrepared stays false.
        if ((videoWidth == 0) || (videoHeight == 0)) {
            return;
        }

        // When the surface size differs from the video size, the video stays unprepared.
        // setFixedSize() changes the surface size, and the resulting surfaceChanged() calls
        // prepare() again. The next onPrepared() then finds matching sizes.
        getHolder().setFixedSize(videoWidth, videoHeight);

        // 判断surface
        if ((mSurfaceWidth == videoWidth) && (mSurfaceHeight == videoHeight)) {
            if ((mMediaPlayer != null) && (!isVideoPrepared)) {
                isVideoPrepared = true;

                // Restores the previous state: after started or resumed, resume() seeks to
                // seekTime; after paused or completed, it seeks without starting playback; after
                // stopped, it waits for start() or resume().
                switch (videoStatus) {
                case Constants.STATUS_VIDEO_START:
                case Constants.STATUS_VIDEO_RESUME:
                    resume();
                    break;
                case Constants.STATUS_VIDEO_PAUSE:
                    seekTo(seekTime);
                    break;
                case Constants.STATUS_VIDEO_COMPLETED:
                    seekTo(seekTime);
                    break;
                case Constants.STATUS_VIDEO_STOP:
                    break;
                // Idle, released and any other unlisted status start playback at once and ignore
                // seekTime.
                default:
                    start();
                    break;
                }
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // seekTime is used once. After it is cleared, the next seek-based restore goes to 0 unless
        // pause() or surfaceDestroyed() records a position again.
        seekTime = 0;

        // After START, RESUME or COMPLETED a finished seek restarts playback; after PAUSE the
        // frame moves without playing. For example, a video paused at 42000 ms and then rebuilt
        // seeks to 42000 ms and stays paused.
        if ((videoStatus == Constants.STATUS_VIDEO_START) || (videoStatus == Constants.STATUS_VIDEO_RESUME) || (videoStatus == Constants.STATUS_VIDEO_COMPLETED)) {
            mp.start();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // 判断视频尺寸
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();

        LogUtil.debug("EglsVideoView -> onVideoSizeChanged():" + "videoWidth = " + videoWidth);
        LogUtil.debug("EglsVideoView -> onVideoSizeChanged():" + "videoHeight = " + videoHeight);

        if ((videoWidth == 0) || (videoHeight == 0)) {
            return;
        }

        // 设置视频尺寸
        getHolder().setFixedSize(videoWidth, videoHeight);
    }

    /**
     * 暂停
     */
    public void pause() {
        if ((mMediaPlayer != null) && (isVideoPrepared)) {
            // The position is saved even when the video is already paused, so a later resume() or
            // rebuild can seek to it.
            seekTime = mMediaPlayer.getCurrentPosition();

            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                videoStatus = Constants.STATUS_VIDEO_PAUSE;

                if (mOnVideoPlayListener != null) {
                    mOnVideoPlayListener.onStatus(videoStatus);
                }
            }
        }
    }

    /**
     * 释放
     */
    public void release() {
        // An unprepared player is not released here; the next prepare() or surfaceDestroyed()
        // frees it.
        if ((mMediaPlayer != null) && (isVideoPrepared)) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            videoStatus = Constants.STATUS_VIDEO_RELEASE;

            if (mOnVideoPlayListener != null) {
                mOnVideoPlayListener.onStatus(videoStatus);
            }
        }
    }

    /**
     * 恢复
     */
    public void resume() {
        if ((mMediaPlayer != null) && (isVideoPrepared)) {
            if (!mMediaPlayer.isPlaying()) {
                // With status START or RESUME but nothing playing, the player moves to seekTime
                // and onSeekComplete() starts it. In any other status, start() continues from the
                // current position.
                if ((videoStatus == Constants.STATUS_VIDEO_START) || (videoStatus == Constants.STATUS_VIDEO_RESUME)) {
                    mMediaPlayer.seekTo(seekTime);
                } else {
                    mMediaPlayer.start();
                }

                videoStatus = Constants.STATUS_VIDEO_RESUME;

                if (mOnVideoPlayListener != null) {
                    mOnVideoPlayListener.onStatus(videoStatus);
                }
            }
        }
    }

    /**
     * 跳转至某个时间点进行.
     */
    public void seekTo(int msec) {
        // The value is stored even when unprepared, so a later onPrepared() in PAUSE, COMPLETED,
        // START or RESUME status can seek there.
        seekTime = msec;

        if ((mMediaPlayer != null) && (isVideoPrepared)) {
            try {
                mMediaPlayer.seekTo(msec);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置回调
     */
    public void setOnVideoPlayListener(OnVideoPlayListener l) {
        mOnVideoPlayListener = l;
    }

    /**
     * 设置视频路径
     */
    public void setVideoPath(String path) {
        videoUri = Uri.parse(path);
    }

    /**
     * 设置视频路径
     */
    public void setVideoUri(Uri uri) {
        videoUri = uri;
    }

    /**
     * 开始
     */
    public void start() {
        // Does nothing until prepared; onPrepared() calls it itself when the status is idle.
        if ((mMediaPlayer != null) && (isVideoPrepared)) {
            mMediaPlayer.start();
            videoStatus = Constants.STATUS_VIDEO_START;

            if (mOnVideoPlayListener != null) {
                mOnVideoPlayListener.onStatus(videoStatus);
            }
        }
    }

    /**
     * 停止
     */
    public void stop() {
        if ((mMediaPlayer != null) && (isVideoPrepared)) {
            // Only a video that is playing is stopped; a paused video keeps its status and stays
            // prepared.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                videoStatus = Constants.STATUS_VIDEO_STOP;
                // A stopped player must be prepared again before it can start.
                isVideoPrepared = false;
                mMediaPlayer.prepareAsync();

                if (mOnVideoPlayListener != null) {
                    mOnVideoPlayListener.onStatus(videoStatus);
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // 记录视频容器大小
        this.mSurfaceHolder = holder;
        this.mSurfaceWidth = width;
        this.mSurfaceHeight = height;

        LogUtil.debug("EglsVideoView -> surfaceChanged():" + "mSurfaceWidth = " + mSurfaceWidth);
        LogUtil.debug("EglsVideoView -> surfaceChanged():" + "mSurfaceHeight = " + mSurfaceHeight);

        // Each surface size change while unprepared rebuilds the player; once the video is
        // prepared, a size change leaves the player alone.
        if (!isVideoPrepared) {
            prepare();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.debug("EglsVideoView -> surfaceCreated()");

        this.mSurfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.debug("EglsVideoView -> surfaceDestroyed()");

        mSurfaceHolder = null;

        // videoStatus is kept while the player is freed, so the next surfaceChanged() prepares
        // again and onPrepared() restores that status from the saved seekTime.
        if (mMediaPlayer != null) {
            seekTime = mMediaPlayer.getCurrentPosition();
            isVideoPrepared = false;

            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
