/*
 * Robolectric tests of the main menu. They cover the database copy made on launch, the exit dialog
 * behind the back key, the three menu buttons, and the analytics call each screen makes on resume.
 * Screens are reached with launch and open from AppHost, and log output is read through ShadowLog.
 */
package com.lanvenia.cupcake2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.lanvenia.cupcake2.ui.CookFoodActivity;
import com.lanvenia.cupcake2.ui.GalleryActivity;
import com.lanvenia.cupcake2.ui.MainActivity;
import com.lanvenia.cupcake2.ui.PizzalActivity;
import com.lanvenia.cupcake2.util.Constant;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import cooking.games.cupcake.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class MainActivityTest extends AppHost {

	@Test
	public void firstLaunchCopiesTheDatabaseAndLaterOnesLeaveIt() throws Exception {
		// The database file sits at the app's database path under the same name as the asset it is
		// copied from.
		File db = RuntimeEnvironment.getApplication().getDatabasePath(Constant.DATABASE_FILENAME);
		launch();
		try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open(Constant.DATABASE_FILENAME)) {
			// After the first launch the file must match the asset byte for byte.
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(db.toPath()));
		}
		// The file is overwritten with three bytes and the app launched again; those bytes
		// surviving shows that an existing file is kept, not copied over.
		Files.write(db.toPath(), new byte[] { 1, 2, 3 });
		launch();
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(db.toPath()));
	}

	@Test
	public void backAsksExitAndYesCloses() {
		MainActivity main = launch();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The back key must open a dialog titled Exit, and its positive button must finish the
		// activity.
		assertEquals("Exit", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		assertTrue(main.isFinishing());
		// Other keys, such as volume, are left to the system.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void eachMenuButtonOpensItsScreen() throws Exception {
		MainActivity main = launch();
		// Each menu button is given the activity class it must start.
		open(main, R.id.play_bt, CookFoodActivity.class);
		open(main, R.id.pizzal_bt, PizzalActivity.class);
		open(main, R.id.gallery_bt, GalleryActivity.class);
	}

	@Test
	public void everyScreenReportsItsResumeToAnalytics() throws Exception {
		MobclickAgent.setDebugMode(true);
		try {
			MainActivity main = launch();
			open(main, R.id.play_bt, CookFoodActivity.class);
			open(main, R.id.pizzal_bt, PizzalActivity.class);
			open(main, R.id.gallery_bt, GalleryActivity.class);
			// Without an app key here, each resume stops at the missing key.
			assertEquals(4, analytics("Could not read UMENG_APPKEY"));
		} finally {
			// Debug mode is set through a static call, so it is switched off in finally to keep
			// its logging out of later tests.
			MobclickAgent.setDebugMode(false);
		}
	}

	/** How often the analytics library, in its debug mode, logged this. */
	private static long analytics(String message) {
		// Counts every log entry, of any tag, whose message starts with the given text.
		return ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith(message)).count();
	}
}
