package com.norlavex.support.anim.components;

import com.norlavex.support.anim.bean.Shape;

/**
 * The state shared by the animations: the shape, its targets and the per-step changes. The
 * targets start at the shape's own values, so an animation changes only what its setters name.
 */
public class BaseAnimation {

	protected Shape mShape;
	protected int type;

	protected float stepX, stepY, stepAlpha, stepScale, stepAngle, stepCR;
	protected float k, b;

	protected float toX, toY, toAlpha, toScale, toAngle, toCR;
	protected float cx, cy, cr, offsetAngle;

	/**
	 * Package-private, so only classes in this package construct it. toAngle, toCR and every step
	 * value start at 0; toScale starts at 1, the unscaled size.
	 */
	BaseAnimation(Shape shape) {
		this.mShape = shape;
		this.toX = shape.getX();
		this.toY = shape.getY();
		this.toAlpha = shape.getAlpha();
		this.toScale = 1;
	}
}
