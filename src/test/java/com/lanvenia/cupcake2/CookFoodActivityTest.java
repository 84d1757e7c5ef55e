/*
 * Tests the cooking screen reached from the title screen's play button: the category strip and
 * item grid, picks that change the background, cake or plate or place a new item, locked items,
 * touch gestures and edit buttons acting on the selected item, and the shared sound switch. Each
 * test gets a fresh screen, and placed items are TouchViews appended to items.
 */
package com.lanvenia.cupcake2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanvenia.cupcake2.ui.CookFoodActivity;
import com.lanvenia.cupcake2.ui.EatFoodActivity;
import com.lanvenia.cupcake2.util.HorizontalListView;
import com.lanvenia.cupcake2.util.TouchView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cooking.games.cupcake.R;
import cooking.games.promote.Unlock;

public class CookFoodActivityTest extends AppHost {

	private CookFoodActivity cook;
	private HorizontalListView strip;
	private GridView grid;
	private ViewGroup items;
	private View plates;

	@Before
	public void openCookScreen() throws Exception {
		cook = open(launch(), R.id.play_bt, CookFoodActivity.class);
		strip = cook.findViewById(R.id.category_lv);
		grid = cook.findViewById(R.id.res_items_gv);
		// Child 0 is the cake image; placed items are appended, so the last child is the newest.
		items = cook.findViewById(R.id.itemOn_layout);
		// Shows the background and holds the plate image as child 0.
		plates = cook.findViewById(R.id.plateOn_layout);
	}

	private static int resOf(Drawable drawable) {
		// Robolectric keeps no pixels but records which resource a drawable was loaded from.
		return shadowOf(drawable).getCreatedFromResId();
	}

	private void category(int position) {
		// Calls the click listener directly; child index equals position because the strip adds
		// one child per item in order.
		strip.performItemClick(strip.getChildAt(position), position, position);
		idle(50);
	}

	private void pick(int position) {
		// Child index matches position only while the grid shows from its first item.
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle(50);
	}

	private int placedCount() {
		int count = 0;
		for (int i = 0; i < items.getChildCount(); i++) {
			count += items.getChildAt(i) instanceof TouchView ? 1 : 0;
		}
		return count;
	}

	private TouchView placed() {
		return (TouchView) items.getChildAt(items.getChildCount() - 1);
	}

	@Test
	public void stripListsCategoriesScrollsAndOpensTheirGrids() {
		assertEquals(8, strip.getAdapter().getCount());
		assertEquals(R.drawable.background, resOf(((ImageView) strip.getChildAt(0)).getDrawable()));

		// x 160 falls on the third item, the frosting category that category(2) opens below.
		tap(strip, 160, 20);
		assertEquals(View.VISIBLE, cook.findViewById(R.id.gridviewBk_rl).getVisibility());
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals(R.drawable.frosting1, resOf(((ImageView) grid.getChildAt(0)).getDrawable()));

		assertEquals(-1, strip.mLeftViewIndex);
		// GestureDetector reports scrolls of 100 and 180 pixels, 280 in all, pushing the first
		// three items wholly off the left.
		touch(strip, MotionEvent.ACTION_DOWN, 300, 20);
		touch(strip, MotionEvent.ACTION_MOVE, 200, 20);
		touch(strip, MotionEvent.ACTION_MOVE, 20, 20);
		touch(strip, MotionEvent.ACTION_UP, 20, 20);
		assertEquals(2, strip.mLeftViewIndex);
		// idle(600) lets time-based updates run before the arrows are checked.
		idle(600);
		assertEquals(View.VISIBLE, cook.findViewById(R.id.preindicator_iv).getVisibility());
		assertEquals(View.INVISIBLE, cook.findViewById(R.id.nextindicator_iv).getVisibility());

		click(cook, R.id.back_bt);
		idle(600);
		assertEquals(View.GONE, cook.findViewById(R.id.gridviewBk_rl).getVisibility());
	}

	@Test
	public void picksChangeBackgroundCakeAndPlateOrPlaceASelectedItem() {
		assertEquals(R.drawable.background1, resOf(plates.getBackground()));
		ImageView cake = (ImageView) items.getChildAt(0);
		ImageView plate = (ImageView) ((ViewGroup) plates).getChildAt(0);
		assertEquals(R.drawable.cake1, resOf(cake.getDrawable()));
		assertEquals(R.drawable.plate1, resOf(plate.getDrawable()));

		// Category 0 holds backgrounds, 1 cakes, 6 plates; position n shows picture n + 1, as
		// pick(2) gives background3.
		category(0);
		pick(2);
		assertEquals(R.drawable.background3, resOf(plates.getBackground()));
		category(1);
		pick(3);
		assertEquals(R.drawable.cake4, resOf(cake.getDrawable()));
		category(6);
		pick(4);
		assertEquals(R.drawable.plate5, resOf(plate.getDrawable()));
		// Changing those three places no item.
		assertEquals(0, placedCount());

		category(3);
		pick(1);
		assertEquals(1, placedCount());
		// The RES_ID tag holds the drawable shown, and the new item is the glowing, selected one.
		assertEquals(R.drawable.candy2, placed().getTag(R.id.RES_ID));
		assertTrue(placed().getGlowedFlag());
	}

	@Test
	public void lockedItemsArePlacedOnlyOnceUnlocked() {
		category(2);
		// The last frosting, frosting8, is locked.
		pick(7);
		assertEquals(0, placedCount());
		assertEquals("This item is locked.", ShadowToast.getTextOfLatestToast());

		Unlock.getSharedUnlock(cook).setUnlocked(true);
		// The finally locks it again even when an assertion fails.
		try {
			category(2);
			pick(7);
			assertEquals(1, placedCount());
			assertEquals(R.drawable.frosting8, placed().getTag(R.id.RES_ID));
		} finally {
			Unlock.getSharedUnlock(cook).setUnlocked(false);
		}
	}

	@Test
	public void touchesOnThePlateDragPinchAndTurnTheSelectedItem() {
		category(2);
		pick(0);
		// Lets the new item settle before its box is read.
		idle(600);
		TouchView item = placed();
		int left = item.getLeft();
		int top = item.getTop();
		View plateArea = cook.findViewById(R.id.plate_items_ab);

		// Two moves add up to 60 right and 40 down, and the item's box moves by exactly that.
		touch(plateArea, MotionEvent.ACTION_DOWN, 40, 300);
		touch(plateArea, MotionEvent.ACTION_MOVE, 70, 320);
		touch(plateArea, MotionEvent.ACTION_MOVE, 100, 340);
		touch(plateArea, MotionEvent.ACTION_UP, 100, 340);
		assertEquals(left + 60, item.getLeft());
		assertEquals(top + 40, item.getTop());

		int width = item.getWidth();
		// Pointer-down for the finger at index 1, carried in the action's index bits.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		touch(plateArea, MotionEvent.ACTION_DOWN, 40, 300);
		touch(plateArea, secondDown, 40, 300, 80, 300);
		// The gap between the fingers grows from 40 to 80 pixels.
		touch(plateArea, MotionEvent.ACTION_MOVE, 40, 300, 120, 300);
		assertTrue(item.getWidth() > width);

		// The fingers turn a quarter clockwise: so does the item, its box now taller than wide.
		touch(plateArea, MotionEvent.ACTION_MOVE, 40, 300, 40, 380);
		// The gap turns from (80, 0) to (0, 80); Android's matrix holds its scale times the sine
		// of its turn in MSKEW_Y, positive for a clockwise turn.
		assertTrue(item.getHeight() > item.getWidth());
		float[] values = new float[9];
		item.getImageMatrix().getValues(values);
		assertTrue(values[Matrix.MSKEW_Y] > 0.99f);
	}

	@Test
	public void buttonsZoomMirrorCopyDeleteAndStartOver() {
		category(2);
		pick(0);
		idle(600);
		TouchView item = placed();
		// The buttons act on the newest, selected item.
		int width = item.getWidth();
		click(cook, R.id.zoomin_bt);
		assertTrue(item.getWidth() > width);
		width = item.getWidth();
		click(cook, R.id.zoomout_bt);
		assertTrue(item.getWidth() < width);

		float[] values = new float[9];
		click(cook, R.id.reverse_bt);
		item.getImageMatrix().getValues(values);
		// Mirroring flips the sign of the x scale.
		assertTrue(values[Matrix.MSCALE_X] < 0);

		click(cook, R.id.blank_bt);
		// blank_bt copies the selected item, and the copy takes the selection.
		assertEquals(2, placedCount());
		TouchView copy = placed();
		assertNotSame(item, copy);
		assertEquals(R.drawable.frosting1, copy.getTag(R.id.RES_ID));
		assertTrue(copy.getGlowedFlag());
		assertFalse(item.getGlowedFlag());

		click(cook, R.id.delete_bt);
		// Deletes the selected copy; idle(600) lets the removal finish.
		idle(600);
		assertEquals(1, placedCount());
		assertEquals(item, placed());

		click(cook, R.id.reset_bt);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Start over", shadowOf(dialog).getTitle().toString());
		// Confirming clears every placed item.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		assertEquals(0, placedCount());
		assertEquals(0, cook.findViewById(R.id.blank_bt).getTag());
	}

	@Test
	public void withoutPlayableMusicTheScreensOpenAndTheirSoundButtonsWork() throws Exception {
		// No media info: MediaPlayer.create gives null, as when a device can't play the file.
		ShadowMediaPlayer.resetStaticState();
		// A new title screen and cooking screen, built without playable media.
		CookFoodActivity quiet = open(launch(), R.id.play_bt, CookFoodActivity.class);
		click(quiet, R.id.sound_bt);
		click(quiet, R.id.sound_bt);
		EatFoodActivity eat = open(quiet, R.id.next_bt, EatFoodActivity.class);
		click(eat, R.id.sound_eat_bt);
		click(eat, R.id.sound_eat_bt);
		assertTrue(((CupcakeApp) eat.getApplication()).hasSound);
		// A bite without a bite sound must not throw either.
		tap(((ViewGroup) eat.findViewById(R.id.eraserbk_rl)).getChildAt(0), 100, 200);
	}

	@Test
	public void soundButtonFlipsTheSettingForEveryScreen() throws Exception {
		// hasSound lives on the application, so every screen sees the same setting.
		CupcakeApp app = (CupcakeApp) cook.getApplication();
		View sound = cook.findViewById(R.id.sound_bt);
		click(cook, R.id.sound_bt);
		assertFalse(app.hasSound);
		assertEquals(R.drawable.muteicon, resOf(sound.getBackground()));

		// A screen opened while muted starts with the mute icon.
		EatFoodActivity eat = open(cook, R.id.next_bt, EatFoodActivity.class);
		assertEquals(R.drawable.muteicon, resOf(eat.findViewById(R.id.sound_eat_bt).getBackground()));

		click(cook, R.id.sound_bt);
		assertTrue(app.hasSound);
		assertEquals(R.drawable.volume_icon, resOf(sound.getBackground()));
	}
}
