/*
 * Holds a mutable pair of floats, with a length and the signed angle between two of them; the
 * empty constructor gives (0, 0).
 */
package com.lanvenia.cupcake2.util;

/**
 * A point or a direction on the screen, in pixels.
 */
public class Vector2D {

	private float x;
	private float y;

	public Vector2D() {
	}

	public Vector2D(float x, float y) {
		set(x, y);
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getLength() {
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * The angle in radians that turns a into b's direction, in (-π, π]; positive turns clockwise
	 * on the screen, where y grows downwards.
	 */
	public static float getSignedAngleBetween(Vector2D a, Vector2D b) {
		// The cross product gives the sine's sign, the dot product the cosine: a = (1, 0), b = (0,
		// 1) gives atan2(1, 0) = π/2.
		return (float) Math.atan2(a.x * b.y - a.y * b.x, a.x * b.x + a.y * b.y);
	}
}
