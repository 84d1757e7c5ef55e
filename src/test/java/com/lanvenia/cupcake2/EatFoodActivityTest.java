/*
 * Tests the eating screen reached through play and next: bites with lips and sound, a reset that
 * redraws from the front picture, the heart that stores the cupcake as a favourite up to six,
 * release of the bite player when the screen closes, the camera's photo on the card, and the home
 * button. Files and photos are written off the main thread, so those tests wait with await.
 */
package com.lanvenia.cupcake2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.lanvenia.cupcake2.ui.CookFoodActivity;
import com.lanvenia.cupcake2.ui.EatFoodActivity;
import com.lanvenia.cupcake2.ui.MainActivity;
import com.lanvenia.cupcake2.util.Constant;
import com.lanvenia.cupcake2.util.EraserView;
import com.lanvenia.cupcake2.util.ViewUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cooking.games.cupcake.R;

import java.io.File;
import java.lang.reflect.Field;

public class EatFoodActivityTest extends AppHost {

	private EatFoodActivity eat;

	@Before
	public void eatTheCupcake() throws Exception {
		CookFoodActivity cook = open(launch(), R.id.play_bt, CookFoodActivity.class);
		eat = open(cook, R.id.next_bt, EatFoodActivity.class);
		// Opened from the cooking screen, the intent carries from = 0.
		assertEquals(0, eat.getIntent().getIntExtra("from", -1));
	}

	/** What the view shows, as Robolectric describes the drawing. */
	private static String shown(View view) {
		// Sized to the view, so the view must already be laid out; a zero size makes createBitmap
		// throw.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		// The description lists what was drawn, such as drawable names.
		return shadowOf(shot).getDescription();
	}

	/** The eraser's own player for the bite sound. */
	private static MediaPlayer biteSound(View eraser) throws Exception {
		// Reads the private field by reflection, so it depends on that field name.
		Field player = EraserView.class.getDeclaredField("biteSoundPlayer");
		player.setAccessible(true);
		return (MediaPlayer) player.get(eraser);
	}

	@Test
	public void tapsBiteWithLipsAndSoundAndResetRestores() throws Exception {
		ViewGroup eraserBackground = eat.findViewById(R.id.eraserbk_rl);
		EraserView eraser = (EraserView) eraserBackground.getChildAt(0);
		assertTrue(shown(eraser).contains("drawable/cake1"));

		tap(eraser, 100, 200);
		// A tap adds one child, the lips mark, next to the eraser.
		assertEquals(2, eraserBackground.getChildCount());
		assertEquals(R.drawable.lips,
				shadowOf(eraserBackground.getChildAt(1).getBackground()).getCreatedFromResId());
		assertTrue(biteSound(eraser).isPlaying());

		// Robolectric keeps no pixels: a front picture that the view does not show yet tells the
		// redraw apart.
		ViewUtil.getViewUtil(eat).setFrontBitmap(BitmapFactory.decodeResource(eat.getResources(), R.drawable.candy1));
		assertFalse(shown(eraser).contains("drawable/candy1"));
		// Reset redraws from the front picture, so candy1 now appears.
		click(eat, R.id.reset_eat_bt);
		assertTrue(shown(eraser).contains("drawable/candy1"));
	}

	@Test
	public void heartSavesTheCupcakeUntilSixFavouritesExist() throws Exception {
		// One click saves one row naming two files in the app folder.
		click(eat, R.id.heart_bt);
		assertEquals(1, favorites());
		SQLiteDatabase db = database();
		android.database.Cursor row = db.query(Constant.TBL_NAME_FAVORITES, new String[] { "bgImage", "foodImage" },
				null, null, null, null, null);
		row.moveToFirst();
		File background = new File(APP_FOLDER + row.getString(0));
		File picture = new File(APP_FOLDER + row.getString(1));
		row.close();
		// The files are written in the background; await waits until both have content.
		await(() -> background.length() > 0 && picture.length() > 0);
		assertTrue(background.length() > 0 && picture.length() > 0);

		// Five more rows written directly bring the table to six, the limit.
		for (int i = 0; i < 5; i++) {
			ContentValues values = new ContentValues();
			values.put("bgImage", "bg" + i + ".jpg");
			values.put("foodImage", "food" + i + ".jpg");
			db.insert(Constant.TBL_NAME_FAVORITES, null, values);
		}
		db.close();
		// At six the heart saves nothing and says so.
		click(eat, R.id.heart_bt);
		assertEquals(6, favorites());
		assertEquals("Sorry, you can't have more than 6 favorites.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closingTheScreenRightAfterTheHeartKeepsTheSaveAndReleasesTheBiteSound() throws Exception {
		// A second screen on the same intent, driven step by step through its controller.
		ActivityController<EatFoodActivity> screen = Robolectric.buildActivity(EatFoodActivity.class, eat.getIntent())
				.setup();
		ViewGroup eraserBackground = screen.get().findViewById(R.id.eraserbk_rl);
		// Taken before destroy, so its state can be read afterwards.
		MediaPlayer bite = biteSound(eraserBackground.getChildAt(0));
		screen.get().findViewById(R.id.heart_bt).performClick();
		// The screen closes right after the click, while the save may still be running.
		screen.pause().stop().destroy();
		// END is the state MediaPlayer enters on release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(bite).getState());

		SQLiteDatabase db = database();
		android.database.Cursor row = db.query(Constant.TBL_NAME_FAVORITES, new String[] { "foodImage" }, null, null,
				null, null, null);
		row.moveToFirst();
		File picture = new File(APP_FOLDER + row.getString(0));
		row.close();
		db.close();
		// The picture is still written after the screen is destroyed.
		await(() -> picture.length() > 0);
		assertTrue(picture.length() > 0);
	}

	@Test
	public void cameraSavesThePhotoAndShowsItOrSaysThereIsNoCard() throws Exception {
		// A mounted card makes the camera save into the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File card = Environment.getExternalStorageDirectory();
		click(eat, R.id.camera_bt);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The photo is saved in the background while the dialog shows.
		await(() -> card.list((dir, name) -> name.endsWith(".jpg")).length == 1);
		assertEquals(1, card.list((dir, name) -> name.endsWith(".jpg")).length);
		dialog.findViewById(R.id.camera_close_bt).performClick();
		assertFalse(dialog.isShowing());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Without a card the screen shows a toast, checked once it appears.
		click(eat, R.id.camera_bt);
		await(() -> ShadowToast.showedToast("No sdcard."));
		assertTrue(ShadowToast.showedToast("No sdcard."));
	}

	@Test
	public void homeAsksThenReturnsToTheTitleScreen() {
		click(eat, R.id.home_bt);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming finishes this screen and starts the title screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		assertTrue(eat.isFinishing());
		Intent home = shadowOf(eat).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP brings back an existing title screen and finishes the screens above it.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
