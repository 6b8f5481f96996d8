/*
 * Draws a Shape as a circle whose centre, radius and alpha are read each frame from a
 * DurationAnimation or a ProgressAnimation, with r kept as the base radius those animations scale.
 * With a skip FrameAnimation set, durationDraw draws that animation's current bitmap stretched to
 * the circle's diameter instead of a filled circle. progressDraw draws a filled circle whether or
 * not a skip animation is set.
 */
package com.norlavex.support.anim.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.norlavex.support.anim.components.DurationAnimation;
import com.norlavex.support.anim.components.FrameAnimation;
import com.norlavex.support.anim.components.ProgressAnimation;

public class Circle extends Shape {

	/**
	 * Base radius; the animations multiply it by 1 plus their scale step times the frame or
	 * progress index.
	 */
	private float r;
	private Bitmap skipBitmap;

	public Circle(float cx, float cy, float r, int alpha, int red, int green, int blue) {
		super(cx, cy, alpha, red, green, blue);
		this.r = r;
	}

	public Circle(float cx, float cy, float r, int alpha, int red, int green, int blue, FrameAnimation skipAnimation) {
		super(cx, cy, alpha, red, green, blue);
		this.r = r;
		setSkipAnimation(skipAnimation);
	}

	@Override
	public void durationDraw(Canvas canvas, DurationAnimation animation, Paint paint) {
		paint.setARGB((int) animation.getNextAlpha(), getRed(), getGreen(), getBlue());
		paint.setAntiAlias(true);
		if (getSkipAnimation() != null) {
			paint.setAlpha((int) animation.getNextAlpha());
			skipBitmap = getSkipAnimation().nextFrame();
			// A non-repeating animation that has run out has no frame, and a circle less than a
			// pixel across scales to no bitmap: neither is drawn.
			if (skipBitmap == null || 2 * animation.getNextR() < 1) {
				return;
			}
			int bitmapWidth = skipBitmap.getWidth();
			int bitmapHeight = skipBitmap.getHeight();
			Matrix matrix = new Matrix();
			// Scales the frame so its width and height both equal the diameter; for example, a 40
			// by 40 frame with a next radius of 30 scales by 60 / 40 = 1.5 to 60 by 60.
			matrix.setScale((2 * animation.getNextR()) / bitmapWidth, (2 * animation.getNextR()) / bitmapHeight);
			skipBitmap = Bitmap.createBitmap(skipBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
			// Subtracting the radius from x and y sets the bitmap's top-left corner so its centre
			// falls on the animated centre.
			canvas.drawBitmap(skipBitmap, animation.getNextX() - animation.getNextR(), animation.getNextY() - animation.getNextR(), paint);
			// The scaled copy is rebuilt on every frame, so the field is cleared after drawing.
			if (skipBitmap != null && !skipBitmap.isRecycled()) {
				skipBitmap = null;
			}
		} else {
			canvas.drawCircle(animation.getNextX(), animation.getNextY(), animation.getNextR(), paint);
		}
	}

	public float getR() {
		return r;
	}

	@Override
	public void progressDraw(Canvas canvas, ProgressAnimation animation, Paint paint, int progress) {
		paint.setARGB((int) animation.getNextAlpha(progress), getRed(), getGreen(), getBlue());
		paint.setAntiAlias(true);
		canvas.drawCircle(animation.getNextX(progress), animation.getNextY(progress), animation.getNextR(progress), paint);
	}

	public void setR(float r) {
		this.r = r;
	}
}
