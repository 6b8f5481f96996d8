/*
 * Abstract base that fixes a start position, alpha and RGB when it is constructed. Only the skip
 * animation can change afterwards, and subclasses supply the drawing for duration and progress
 * animations.
 */
package com.norlavex.support.anim.bean;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.norlavex.support.anim.components.DurationAnimation;
import com.norlavex.support.anim.components.FrameAnimation;
import com.norlavex.support.anim.components.ProgressAnimation;

/**
 * A shape with a start position and colour that the animations move and fade; callers give the
 * alpha before the colour.
 */
public abstract class Shape {

	private float x;
	private float y;
	private int alpha;
	private int red;
	private int green;
	private int blue;
	/**
	 * Null until setSkipAnimation is called.
	 */
	private FrameAnimation skipAnimation;

	protected Shape(float x, float y, int alpha, int red, int green, int blue) {
		this.x = x;
		this.y = y;
		this.alpha = alpha;
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/**
	 * Widens the stored int alpha to float.
	 */
	public float getAlpha() {
		return alpha;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}

	public FrameAnimation getSkipAnimation() {
		return skipAnimation;
	}

	public void setSkipAnimation(FrameAnimation skipAnimation) {
		this.skipAnimation = skipAnimation;
	}

	public abstract void durationDraw(Canvas canvas, DurationAnimation animation, Paint paint);

	/**
	 * The caller passes the progress value in rather than having it read from the animation.
	 */
	public abstract void progressDraw(Canvas canvas, ProgressAnimation animation, Paint paint, int progress);
}
