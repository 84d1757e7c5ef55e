/*
 * Each update call refills slots 0 to pressCount - 1 with the fingers still down, in pointer-index
 * order, and the getters read those slots. Raw points add the offset between pointer 0's raw and
 * view positions, and the vector getters give finger-to-finger vectors now and one event earlier.
 */
package com.lanvenia.cupcake2.util;

import android.view.MotionEvent;

/**
 * Keeps the current and the previous position of up to maxPointers fingers, in the view and on
 * the screen. When a finger goes down or up, the previous points are the current ones, so that
 * nothing jumps; on the first event of a touch the previous raw point is (0, 0).
 */
public class TouchManager {

	private final Vector2D[] points;
	private final Vector2D[] previousPoints;
	private final Vector2D[] rawPoints;
	private final Vector2D[] previousRawPoints;
	/**
	 * Only slots below it hold fingers of the latest event; higher slots keep older points.
	 */
	private int pressCount = 0;

	public TouchManager(int maxPointers) {
		points = new Vector2D[maxPointers];
		previousPoints = new Vector2D[maxPointers];
		rawPoints = new Vector2D[maxPointers];
		previousRawPoints = new Vector2D[maxPointers];
	}

	public void update(MotionEvent event) {
		int action = event.getActionMasked();
		// The lifting finger is skipped, so the rest shift down: three fingers with index 1
		// lifting leave fingers 0 and 2 in slots 0 and 1.
		int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		boolean moved = action == MotionEvent.ACTION_MOVE;
		float offsetX = event.getRawX() - event.getX();
		float offsetY = event.getRawY() - event.getY();
		int count = 0;
		// UP and CANCEL fill no slot, so pressCount becomes 0; fingers beyond maxPointers are
		// dropped.
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			for (int i = 0; i < event.getPointerCount() && count < points.length; i++) {
				if (i == lifted) {
					continue;
				}
				Vector2D point = new Vector2D(event.getX(i), event.getY(i));
				Vector2D rawPoint = new Vector2D(point.getX() + offsetX, point.getY() + offsetY);
				// Only a move onto a slot that held a finger last time keeps the stored point as
				// previous.
				boolean known = moved && count < pressCount;
				previousPoints[count] = known ? points[count] : point;
				previousRawPoints[count] = known ? rawPoints[count]
						: action == MotionEvent.ACTION_DOWN ? new Vector2D() : rawPoint;
				points[count] = point;
				rawPoints[count] = rawPoint;
				count++;
			}
		}
		pressCount = count;
	}

	public int getPressCount() {
		return pressCount;
	}

	public Vector2D getPoint(int index) {
		return points[index];
	}

	public Vector2D getPreviousPoint(int index) {
		return previousPoints[index];
	}

	public Vector2D getRawPoint(int index) {
		return rawPoints[index];
	}

	public Vector2D getPreviousRawPoint(int index) {
		return previousRawPoints[index];
	}

	/** From point a to point b. */
	public Vector2D getVector(int a, int b) {
		return between(points, a, b);
	}

	public Vector2D getPreviousVector(int a, int b) {
		return between(previousPoints, a, b);
	}

	/**
	 * Throws if either slot is still empty, as before the first update.
	 */
	private static Vector2D between(Vector2D[] from, int a, int b) {
		return new Vector2D(from[b].getX() - from[a].getX(), from[b].getY() - from[a].getY());
	}
}
