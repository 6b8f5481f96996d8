/*
 * Moves a Shape over a fixed number of frames, 30 unless setFrame changes it, along a straight
 * line (type 0) or an arc around (cx, cy) (type 1), while changing alpha and radius. Builder
 * setters store targets, prepare(type) turns them into per-frame steps, and each play call
 * advances frameIndex and has the shape draw itself by asking the getNext methods for this frame's
 * values. prepare has to run after setFrame and the other setters, since every step is divided by
 * frame.
 */
package com.norlavex.support.anim.components;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.norlavex.support.anim.bean.Circle;
import com.norlavex.support.anim.bean.Shape;

public class DurationAnimation extends BaseAnimation {

	private boolean isRepeat = false;
	private boolean isFinished = false;
	private int frame = 0;

	/**
	 * Frames played so far; 0 is the start state and frame is the last index.
	 */
	private int frameIndex = 0;

	public DurationAnimation(Shape shape) {
		super(shape);
		frame = 30;
		frameIndex = 0;
		isFinished = false;
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	/********************** getNext **********************/
	public float getNextAlpha() {
		return mShape.getAlpha() + stepAlpha * frameIndex;
	}

	public float getNextAngle() {
		return stepAngle * frameIndex;
	}

	public float getNextR() {
		if (mShape instanceof Circle) {
			// For example, r 10, toScale 2 and frame 30 give a step of 1/30, so frame 15 draws a
			// radius of 10 × 1.5 = 15.
			return ((Circle) mShape).getR() * (1 + stepScale * frameIndex);
		}
		return 0;
	}

	// type 0: straight line, type 1: circular path
	public float getNextX() {
		float nextX = 0.0f;
		switch (type) {
		case 0:
			nextX = mShape.getX() + stepX * frameIndex;
			break;
		case 1:
			// Degrees are converted to radians, and the arc's radius moves from cr toward toCR by
			// stepCR each frame.
			nextX = (float) (cx + Math.cos((getNextAngle() + offsetAngle) / 180 * Math.PI) * (cr + stepCR * frameIndex));
			break;
		}
		return nextX;
	}

	public float getNextY() {
		float nextY = 0.0f;
		switch (type) {
		case 0:
			// On a straight path y comes from the line through the start and target points; a
			// vertical path has no slope, so there y steps as x does elsewhere.
			nextY = stepX == 0 ? mShape.getY() + stepY * frameIndex : k * getNextX() + b;
			break;
		case 1:
			nextY = (float) (cy + Math.sin((getNextAngle() + offsetAngle) / 180 * Math.PI) * (cr + stepCR * frameIndex));
			break;
		}
		return nextY;
	}

	public boolean isFinished() {
		return isFinished;
	}

	public void play(Canvas canvas, Paint paint) {
		if (!isFinished) {
			// The first play draws frame 1, not 0. With frame 30, calls 1 to 30 draw indexes 1 to
			// 30; call 31 draws index 30 again and sets finished, after which play draws nothing.
			// A repeating animation instead restarts at index 1 and never finishes.
			if (frameIndex < frame) {
				frameIndex++;
			} else if (isRepeat) {
				frameIndex = 1;
				isFinished = false;
			} else {
				isFinished = true;
			}
			mShape.durationDraw(canvas, this, paint);
		}
	}

	public void prepare(int type) {
		this.type = type;
		switch (this.type) {
		case 0:
			stepX = (toX - mShape.getX()) / frame;
			stepY = (toY - mShape.getY()) / frame;
			stepAlpha = (toAlpha - mShape.getAlpha()) / frame;
			// A toScale of 1 keeps the base radius unchanged, 2 doubles it by the last frame.
			stepScale = (toScale - 1) / frame;
			if (mShape.getY() == toY && mShape.getX() == toX) {
				// With no movement the line is flat through the start y.
				k = 0;
				b = mShape.getY();
			} else {
				// A vertical move, with equal x and different y, divides by zero here; getNextY
				// uses stepY for it instead of this slope.
				k = (mShape.getY() - toY) / (mShape.getX() - toX);
				// b is the line's y-intercept; for a start of (0, 0) and a target of (30, 60), k
				// is 2 and b is 0.
				b = mShape.getY() - mShape.getX() * (mShape.getY() - toY) / (mShape.getX() - toX);
			}
			break;
		case 1:
			stepAngle = toAngle / frame;
			stepAlpha = (toAlpha - mShape.getAlpha()) / frame;
			stepScale = (toScale - 1) / frame;
			// A toCR of 0 is read as unset, so the arc keeps a constant radius; an arc cannot be
			// made to shrink to exactly zero.
			if (toCR == 0) {
				toCR = cr;
			}
			stepCR = (toCR - cr) / frame;
			break;
		}
	}

	/********************** builder **********************/
	public DurationAnimation setCR(float cr) {
		this.cr = cr;
		return this;
	}

	public DurationAnimation setCX(float cx) {
		this.cx = cx;
		return this;
	}

	public DurationAnimation setCY(float cy) {
		this.cy = cy;
		return this;
	}

	public DurationAnimation setFrame(int frame) {
		this.frame = frame;
		return this;
	}

	public DurationAnimation setOffsetAngle(float offsetAngle) {
		this.offsetAngle = offsetAngle;
		return this;
	}

	public DurationAnimation setRepeat(boolean isCycle) {
		this.isRepeat = isCycle;
		return this;
	}

	public DurationAnimation setToAlpha(int toAlpha) {
		this.toAlpha = toAlpha;
		// Alpha targets are clamped to the 0 to 255 range the paint accepts.
		if (this.toAlpha > 255) {
			this.toAlpha = 255;
		} else if (this.toAlpha < 0) {
			this.toAlpha = 0;
		}
		return this;
	}

	public DurationAnimation setToAngle(float toAngle) {
		this.toAngle = toAngle;
		return this;
	}

	public DurationAnimation setToCR(float toCR) {
		this.toCR = toCR;
		return this;
	}

	public DurationAnimation setToScale(float toScale) {
		this.toScale = toScale;
		// Negative scales are raised to 0, which shrinks the radius to nothing by the last frame.
		if (this.toScale < 0) {
			this.toScale = 0;
		}
		return this;
	}

	public DurationAnimation setToX(float toX) {
		this.toX = toX;
		return this;
	}

	public DurationAnimation setToY(float toY) {
		this.toY = toY;
		return this;
	}

}
