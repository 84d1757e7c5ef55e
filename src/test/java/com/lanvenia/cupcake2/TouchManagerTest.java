/*
 * Checks TouchManager's point tracking through one gesture: a finger goes down and moves, a second
 * finger joins and turns, and the first finger lifts. update feeds TouchManager(2) events built by
 * AppHost's event from x, y pairs, one pair per finger.
 */
package com.lanvenia.cupcake2;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.lanvenia.cupcake2.util.TouchManager;
import com.lanvenia.cupcake2.util.Vector2D;

import org.junit.Test;

public class TouchManagerTest extends AppHost {

	private final TouchManager touches = new TouchManager(2);

	private void update(int action, float... xy) {
		touches.update(event(action, xy));
	}

	private static void assertPoint(float x, float y, Vector2D point) {
		assertEquals(x, point.getX(), 0.001f);
		assertEquals(y, point.getY(), 0.001f);
	}

	@Test
	public void fingersComingAndGoingKeepPreviousPointsWithoutJumps() {
		update(MotionEvent.ACTION_DOWN, 10, 20);
		assertEquals(1, touches.getPressCount());
		// Before any move, the previous point is (0, 0).
		assertPoint(0, 0, touches.getPreviousRawPoint(0));
		update(MotionEvent.ACTION_MOVE, 15, 30);
		assertPoint(10, 20, touches.getPreviousRawPoint(0));
		assertPoint(15, 30, touches.getRawPoint(0));

		// Pointer index 1 is shifted into the action, so the second finger is the one going down.
		update(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 15, 30, 55, 30);
		assertEquals(2, touches.getPressCount());
		// The vector from finger 0 to finger 1 is (55 - 15, 30 - 30), which is (40, 0).
		assertPoint(40, 0, touches.getPreviousVector(0, 1));
		update(MotionEvent.ACTION_MOVE, 15, 30, 15, 70);
		assertPoint(0, 40, touches.getVector(0, 1));
		// Turning (40, 0) to (0, 40) gives a signed angle of +π/2.
		assertEquals(Math.PI / 2, Vector2D.getSignedAngleBetween(touches.getPreviousVector(0, 1),
				touches.getVector(0, 1)), 0.001);

		// The first finger lifts: the second is now the only one, and has not moved.
		update(MotionEvent.ACTION_POINTER_UP, 15, 30, 15, 70);
		assertEquals(1, touches.getPressCount());
		assertPoint(15, 70, touches.getPoint(0));
		// The previous point equals the current one, so the change of finger gives no jump.
		assertPoint(15, 70, touches.getPreviousRawPoint(0));
		update(MotionEvent.ACTION_UP, 15, 70);
		assertEquals(0, touches.getPressCount());
	}
}
