/*
 * Gives each Robolectric test paused frames, a minute-long file for every media source and an
 * existing app folder, and deletes that folder's files afterwards. Helpers launch the title
 * screen, follow a button click into the screen it starts, advance the clock frame by frame, wait
 * for background work, build multi-finger touches and count favourites rows.
 */
package com.lanvenia.cupcake2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.lanvenia.cupcake2.ui.MainActivity;
import com.lanvenia.cupcake2.util.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

/**
 * What the host does for the app under test: frames in real time, playable media, the app's
 * folder that installing makes; and the app's way in, the launcher screen and its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	/**
	 * Milliseconds per frame, about sixty a second.
	 */
	private static final long FRAME = 16;
	/**
	 * Ends with a slash, because tests append file names read from the favourites table.
	 */
	protected static final String APP_FOLDER = "/data/data/cooking.games.cupcake/";

	@Before
	public void setUpHost() {
		// Paused, frames come only when the clock moves, through idle.
		ShadowChoreographer.setPaused(true);
		// A minute long, longer than any test: Robolectric's looping playback spins at the end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		new File(APP_FOLDER).mkdirs();
	}

	@After
	public void emptyAppFolder() {
		for (File file : new File(APP_FOLDER).listFiles()) {
			file.delete();
		}
	}

	protected static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks the button and starts the screen that it asks for, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Activity from, int buttonId, Class<T> expected) throws Exception {
		from.findViewById(buttonId).performClick();
		// Robolectric records the intent instead of starting the screen; it is null if the click
		// started none.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<?> started = Class.forName(intent.getComponent().getClassName());
		if (started != expected) {
			throw new AssertionError("started " + started.getName());
		}
		// Built from that same intent so its extras reach the new screen.
		T activity = Robolectric.buildActivity((Class<T>) started, intent).setup().get();
		idle(100);
		return activity;
	}

	/** Lets time pass frame by frame: Robolectric draws at most one frame each time it idles. */
	protected static void idle(long millis) {
		// idle(100) steps at 0, 16, ..., 96: seven frames, 112 ms, always rounded up to whole
		// frames.
		for (long passed = 0; passed < millis; passed += FRAME) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
		}
	}

	/** Waits for the app's own background threads, running the main looper meanwhile. */
	protected static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of a 50 ms sleep plus two frames; on timeout it returns quietly, so
		// callers assert the condition again.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle(20);
		}
	}

	protected static SQLiteDatabase database() {
		// Opens the app's database file directly; the caller closes it.
		return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath(Constant.DATABASE_FILENAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	protected static int favorites() {
		SQLiteDatabase db = database();
		try {
			return (int) android.database.DatabaseUtils.queryNumEntries(db, Constant.TBL_NAME_FAVORITES);
		} finally {
			db.close();
		}
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle(50);
	}

	/** A touch with one or more fingers at x0, y0, x1, y1, ... */
	protected static MotionEvent event(int action, float... xy) {
		// An odd count drops the last value; pointer ids follow argument order from 0.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Precision 1, no meta or button state, from a touchscreen; down time and event time are
		// both now.
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** The touch given to the view, in its coordinates. */
	protected static void touch(View view, int action, float... xy) {
		view.dispatchTouchEvent(event(action, xy));
		idle(20);
	}

	protected static void tap(View view, float x, float y) {
		// The up follows two frames later, well inside the long-press timeout.
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}
}
