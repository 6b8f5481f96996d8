/*
 * Plays an array of bitmaps, showing each for at least its matching entry in durations, measured
 * in milliseconds with System.currentTimeMillis, either once or in a loop. nextFrame is polled on
 * every draw; its first call starts the clock at frame 0. While paused the elapsed time is frozen,
 * so the current frame stays on screen.
 */
package com.norlavex.support.anim.components;

import android.graphics.Bitmap;

public class FrameAnimation {

	private Bitmap[] bitmaps;
	private int[] durations;
	private boolean isFinished;
	private boolean isPaused;
	protected boolean isRepeat;
	/**
	 * Null means the clock has not started; nextFrame then rewinds to frame 0 and starts timing.
	 */
	protected Long lastBitmapTime;
	private long lastDuration;
	protected int repeatCount;
	protected int step;

	public FrameAnimation(Bitmap[] bitmaps, int[] durations, boolean isRepeat) {
		this.bitmaps = bitmaps;
		this.durations = durations;
		this.isRepeat = isRepeat;
		isFinished = false;
		isPaused = false;
		lastBitmapTime = null;
		step = 0;
	}

	/**
	 * Rewinds to the first frame without resetting the clock.
	 */
	public Bitmap getStopFrame() {
		step = 0;
		return bitmaps[step];
	}

	public boolean isFinished() {
		return isFinished;
	}

	public boolean isPaused() {
		return isPaused;
	}

	public Bitmap nextFrame() {
		// Once every frame has been shown, a one-shot animation returns null from here on, and a
		// repeating one clears the clock so the branch below restarts at frame 0.
		if (step >= bitmaps.length) {
			if (!isRepeat) {
				isFinished = true;
				return null;
			} else {
				isFinished = false;
				lastBitmapTime = null;
			}
		}
		if (lastBitmapTime == null) {
			lastBitmapTime = System.currentTimeMillis();
			step = 0;
			return bitmaps[step];
		} else {
			long now = System.currentTimeMillis();
			if (isPaused == false) {
				lastDuration = now - lastBitmapTime;
			}
			// durations needs an entry for each bitmap index, since it is read at the same step.
			if (lastDuration <= durations[step]) {
				return bitmaps[step];
			} else {
				if (isPaused) {
					return bitmaps[step];
				}
				lastBitmapTime = now;
				// The expired frame is returned once more before step moves on, so the next frame
				// first appears on the following call.
				return bitmaps[step++];
			}
		}
	}

	public void pauseAnimation(int stopFrameIndex, long pastDuration) {
	}

	public void resumeAnimation(int resumeFrameIndex, float resumeRatio) {
	}

	public void setPaused(boolean isPaused) {
		this.isPaused = isPaused;
	}

}
