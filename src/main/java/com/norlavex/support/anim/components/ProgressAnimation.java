/*
 * Places a Shape by a progress index instead of by elapsed frames, along the same straight line
 * (type 0) or arc (type 1) as DurationAnimation, with every step set to one hundredth of the
 * change, so index 100 reaches the targets. play draws the shape at whatever index the caller
 * passes and keeps no counter or finished state, so progress may jump or run backward. prepare has
 * to run after the builder setters, since it reads their targets.
 */
package com.norlavex.support.anim.components;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.norlavex.support.anim.bean.Circle;
import com.norlavex.support.anim.bean.Shape;

public class ProgressAnimation extends BaseAnimation {

	public ProgressAnimation(Shape shape) {
		super(shape);
	}

	/********************** getNext **********************/
	public float getNextAlpha(int index) {
		return mShape.getAlpha() + stepAlpha * index;
	}

	public float getNextAngle(int index) {
		return stepAngle * index;
	}

	public float getNextR(int index) {
		if (mShape instanceof Circle) {
			return ((Circle) mShape).getR() * (1 + stepScale * index);
		}
		return 0;
	}

	// type 0: straight line, type 1: circular path
	public float getNextX(int index) {
		float nextX = 0.0f;
		switch (type) {
		case 0:
			nextX = mShape.getX() + stepX * index;
			break;
		case 1:
			// For example, toAngle 360 and index 50 give a step of 3.6 and an angle of 180
			// degrees, plus offsetAngle, before the cosine.
			nextX = (float) (cx + Math.cos((getNextAngle(index) + offsetAngle) / 180 * Math.PI) * (cr + stepCR * index));
			break;
		}
		return nextX;
	}

	public float getNextY(int index) {
		float nextY = 0.0f;
		switch (type) {
		case 0:
			// A vertical path has no slope, so there y steps as x does elsewhere.
			nextY = stepX == 0 ? mShape.getY() + stepY * index : k * getNextX(index) + b;
			break;
		case 1:
			nextY = (float) (cy + Math.sin((getNextAngle(index) + offsetAngle) / 180 * Math.PI) * (cr + stepCR * index));
			break;
		}
		return nextY;
	}

	public void play(Canvas canvas, Paint paint, int index) {
		mShape.progressDraw(canvas, this, paint, index);
	}

	public void prepare(int type) {
		this.type = type;
		switch (this.type) {
		case 0:
			// Dividing by 100 makes the index a percentage; for example, a start x of 0 and toX
			// 200 give a step of 2, so index 25 draws at x 50.
			stepX = (toX - mShape.getX()) / 100;
			stepY = (toY - mShape.getY()) / 100;
			stepAlpha = (toAlpha - mShape.getAlpha()) / 100;
			stepScale = (toScale - 1) / 100;
			if (mShape.getY() == toY && mShape.getX() == toX) {
				k = 0;
				b = mShape.getY();
			} else {
				// Equal start and target x with different y divides by zero here; getNextY uses
				// stepY for it instead of this slope.
				k = (mShape.getY() - toY) / (mShape.getX() - toX);
				b = mShape.getY() - mShape.getX() * (mShape.getY() - toY) / (mShape.getX() - toX);
			}
			break;
		case 1:
			stepAngle = toAngle / 100;
			stepAlpha = (toAlpha - mShape.getAlpha()) / 100;
			stepScale = (toScale - 1) / 100;
			// A toCR of 0 is read as unset, keeping the arc's radius constant.
			if (toCR == 0) {
				toCR = cr;
			}
			stepCR = (toCR - cr) / 100;
			break;
		}
	}

	/********************** builder **********************/
	public ProgressAnimation setCR(float cr) {
		this.cr = cr;
		return this;
	}

	public ProgressAnimation setCX(float cx) {
		this.cx = cx;
		return this;
	}

	public ProgressAnimation setCY(float cy) {
		this.cy = cy;
		return this;
	}

	/**
	 * @param offsetAngle The offset is a positive angle with the X-axis clockwise.
	 */
	public ProgressAnimation setOffsetAngle(float offsetAngle) {
		this.offsetAngle = offsetAngle;
		return this;
	}

	public ProgressAnimation setToAlpha(int toAlpha) {
		this.toAlpha = toAlpha;
		// Alpha targets are clamped to the 0 to 255 range the paint accepts.
		if (this.toAlpha > 255) {
			this.toAlpha = 255;
		} else if (this.toAlpha < 0) {
			this.toAlpha = 0;
		}
		return this;
	}

	/**
	 * @param toAngle Clockwise angle
	 */
	public ProgressAnimation setToAngle(float toAngle) {
		this.toAngle = toAngle;
		return this;
	}

	public ProgressAnimation setToScale(float toScale) {
		this.toScale = toScale;
		// Negative scales are raised to 0, which shrinks the radius to nothing at index 100.
		if (this.toScale < 0) {
			this.toScale = 0;
		}
		return this;
	}

	public ProgressAnimation setToX(float toX) {
		this.toX = toX;
		return this;
	}

	public ProgressAnimation setToY(float toY) {
		this.toY = toY;
		return this;
	}

}
