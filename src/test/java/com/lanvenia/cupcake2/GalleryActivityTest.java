/*
 * Robolectric tests of the favourites gallery. Before each test, two favourites are saved from the
 * eat screen and the gallery is opened from the main screen, with its grid kept for the tests.
 * Each test checks what the grid shows, and what the delete and eat buttons do, against two
 * things: the favourites table, which rows() reads directly, and the image files in APP_FOLDER.
 */
package com.lanvenia.cupcake2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;

import com.lanvenia.cupcake2.ui.CookFoodActivity;
import com.lanvenia.cupcake2.ui.EatFoodActivity;
import com.lanvenia.cupcake2.ui.GalleryActivity;
import com.lanvenia.cupcake2.ui.MainActivity;
import com.lanvenia.cupcake2.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;

import cooking.games.cupcake.R;

import java.io.File;

public class GalleryActivityTest extends AppHost {

	private GalleryActivity gallery;
	private GridView grid;

	@Before
	public void saveTwoFavouritesAndOpenTheGallery() throws Exception {
		MainActivity main = launch();
		EatFoodActivity eat = open(open(main, R.id.play_bt, CookFoodActivity.class), R.id.next_bt,
				EatFoodActivity.class);
		// Two heart clicks save two favourites. The wait ends only when APP_FOLDER holds exactly
		// four .jpg files, which is two per favourite, matching the bgImage and foodImage columns
		// that rows() reads.
		eat.findViewById(R.id.heart_bt).performClick();
		Thread.sleep(5);
		eat.findViewById(R.id.heart_bt).performClick();
		await(() -> new File(APP_FOLDER).list((dir, name) -> name.endsWith(".jpg")).length == 4);
		gallery = open(main, R.id.gallery_bt, GalleryActivity.class);
		grid = gallery.findViewById(R.id.gallery_gv);
	}

	/** The favourites' rows as bgImage, foodImage pairs, in the order the gallery reads them. */
	private static String[][] rows() {
		SQLiteDatabase db = database();
		Cursor cursor = db.query(Constant.TBL_NAME_FAVORITES, new String[] { "bgImage", "foodImage" }, null, null,
				null, null, null);
		// The array is sized from getCount and filled by cursor position, so entry i is the i-th
		// row the query returns. No ORDER BY is given, so that is the table's own order.
		String[][] rows = new String[cursor.getCount()][];
		while (cursor.moveToNext()) {
			rows[cursor.getPosition()] = new String[] { cursor.getString(0), cursor.getString(1) };
		}
		cursor.close();
		db.close();
		return rows;
	}

	private void select(int position) {
		// The position is also passed as the item id, and idle(50) runs before any assertion reads
		// the grid.
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle(50);
	}

	@Test
	public void listsEveryFavourite() {
		// The adapter and the laid-out grid must both count two, so every row is drawn, not only
		// counted.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(2, grid.getChildCount());
	}

	@Test
	public void deleteRemovesTheSelectedRowAndItsFile() {
		String[] first = rows()[0];
		// With nothing selected yet, delete must leave both rows.
		click(gallery, R.id.delete_gallery_bt);
		assertEquals(2, rows().length);

		select(0);
		click(gallery, R.id.delete_gallery_bt);
		assertEquals(1, rows().length);
		// Only the deleted row's foodImage file is checked to be gone.
		assertFalse(new File(APP_FOLDER + first[1]).exists());
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void deletingALaterFavouriteMovesTheHighlightWithTheSelection() {
		select(1);
		click(gallery, R.id.delete_gallery_bt);
		assertEquals(1, rows().length);
		// After the second favourite goes, the one child left must carry the background that marks
		// the selection.
		assertNotNull(grid.getChildAt(0).getBackground());
	}

	@Test
	public void aFavouriteWhosePictureIsGoneIsStillListed() {
		// As on a device, a file that can't be read decodes to nothing.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// The gallery built below then meets a null bitmap for the first row's food image, yet it
		// must still list both rows.
		assertTrue(new File(APP_FOLDER + rows()[0][1]).delete());
		// A fresh GalleryActivity is built so that its grid is loaded after the file is gone.
		GalleryActivity again = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		assertEquals(2, ((GridView) again.findViewById(R.id.gallery_gv)).getAdapter().getCount());
	}

	@Test
	public void eatOpensTheEatScreenOnTheSelectedFavourite() {
		String[] second = rows()[1];
		select(1);
		// Selection shows only as a child's background: the unselected child has none.
		assertNull(grid.getChildAt(0).getBackground());
		assertNotNull(grid.getChildAt(1).getBackground());

		click(gallery, R.id.eat_gallery_bt);
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(EatFoodActivity.class.getName(), intent.getComponent().getClassName());
		// -1 comes back only when the extra is missing, so the value 1 must have been set.
		assertEquals(1, intent.getIntExtra("from", -1));
		// Both paths are the stored file names prefixed with APP_FOLDER.
		assertEquals(APP_FOLDER + second[0], intent.getStringExtra("bgImagePath"));
		assertEquals(APP_FOLDER + second[1], intent.getStringExtra("foodImage"));
		// Started with this intent, the eat screen must not finish at once, so it accepts these
		// extras.
		assertFalse(Robolectric.buildActivity(EatFoodActivity.class, intent).setup().get().isFinishing());
	}
}
