/*
 * Reads and writes the game's SQLite data through a DBHelper and turns rows into lists of maps for
 * list and gallery adapters. Category rows and item rows come from the resource table, with
 * drawable ids resolved by name through the activity's resources. Gallery entries come from the
 * favorites table, which can be counted, inserted into and deleted from. Each read method appends
 * to the list it is given and closes its cursor. closeDataBase closes any cursor left open.
 */
package com.lanvenia.cupcake2.util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataEncapsulation {
	/**
	 * Only the Activity constructor sets dbHelper and activity, and every query and resource
	 * lookup below relies on both.
	 */
	private DBHelper dbHelper = null;
	private Cursor categoryCursor = null;
	private Cursor itemListViewCursor = null;
	private Cursor itemGalleryCursor = null;
	private Cursor favoriteCursor = null;
	private Activity activity;

	public DataEncapsulation() {

	}

	public DataEncapsulation(Activity act) {
		activity = act;
		dbHelper = new DBHelper(activity);
	}

	/**
	 * Runs a distinct query on category name and id, ordered by id, and appends one map per
	 * category with name, id and a drawable id looked up by the category name. It returns the same
	 * list it was given.
	 */
	public List<Map<String, Object>> getDataForCategory(
			List<Map<String, Object>> mData) {

		String[] columns = { Constant.DB_CATEGORY_NAME, Constant.DB_CATEGORY_ID };

		categoryCursor = dbHelper.query(true, Constant.TBL_NAME_CATEGORY,
				columns, null, null, null, null, Constant.DB_CATEGORY_ID, null);

		while (categoryCursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Constant.DB_CATEGORY_NAME, categoryCursor.getString(0));
			map.put(Constant.DB_CATEGORY_ID, categoryCursor.getInt(1));
			// getIdentifier returns 0 when no drawable has that name, so a category without a
			// matching image gets icon id 0.
			map.put(Constant.DB_CATEGORY_ICON, activity.getResources()
					.getIdentifier(categoryCursor.getString(0), "drawable",
							activity.getPackageName()));
			mData.add(map);
		}

		dbHelper.close();

		if (categoryCursor != null) {
			categoryCursor.close();
		}
		return mData;
	}

	public List<Map<String, Object>> getItemsForCategory(
			List<Map<String, Object>> mData, int position) {
		String[] columns = { Constant.DB_ICON_NAME, Constant.DB_IMAGE_NAME };

		// position is zero-based and category ids start at 1: position 0 gives the filter
		// categoryId='1'.
		String whereCondition = Constant.DB_CATEGORY_ID + "='" + (position + 1)
				+ "'";

		itemListViewCursor = dbHelper.query(false, Constant.TBL_NAME_CATEGORY,
				columns, whereCondition, null, null, null,
				Constant.DB_ICON_NAME, null);

		while (itemListViewCursor.moveToNext()) {
			String iconString = itemListViewCursor.getString(0);
			// Removes the extension, so "cake_01.png" becomes "cake_01". A stored name with no dot
			// makes lastIndexOf return -1 and substring throw.
			iconString = iconString.substring(0, iconString.lastIndexOf("."));

			String imageString = itemListViewCursor.getString(1);
			imageString = imageString
					.substring(0, imageString.lastIndexOf("."));

			// getIdentifier expects the bare resource name, which is why the extension was removed
			// above. A name with no drawable gives 0.
			int iconInt = activity.getResources().getIdentifier(iconString,
					"drawable", activity.getPackageName());
			int imageInt = activity.getResources().getIdentifier(imageString,
					"drawable", activity.getPackageName());

			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Constant.DB_ICON_NAME, iconInt);
			map.put(Constant.DB_IMAGE_NAME, imageInt);
			mData.add(map);
		}

		dbHelper.close();

		if (itemListViewCursor != null) {
			itemListViewCursor.close();
		}

		return mData;
	}

	/**
	 * Unlike the category reads, the favorites rows are kept as the stored strings rather than
	 * resolved to resource ids, and they come back in no set order.
	 */
	public List<Map<String, Object>> getItemsForGallery(
			List<Map<String, Object>> mData) {
		String[] columns = { "bgImage", "foodImage" };

		itemGalleryCursor = dbHelper.query(false, Constant.TBL_NAME_FAVORITES,
				columns, null, null, null, null, null, null);

		while (itemGalleryCursor.moveToNext()) {
			String bgImage = itemGalleryCursor.getString(0);
			String foodImage = itemGalleryCursor.getString(1);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("bgImage", bgImage);
			map.put("foodImage", foodImage);
			mData.add(map);
		}

		dbHelper.close();

		if (itemGalleryCursor != null) {
			itemGalleryCursor.close();
		}

		return mData;
	}

	/**
	 * The query is distinct on foodImage, so two favorites with the same food image count once.
	 */
	public int getFavoritesCount() {
		String columns[] = { "foodImage" };
		// This cursor is closed once counted, so a later count opens a fresh one.
		favoriteCursor = dbHelper.query(true, Constant.TBL_NAME_FAVORITES,
				columns, null, null, null, null, null, null);

		int count = favoriteCursor.getCount();
		favoriteCursor.close();
		return count;
	}

	public void insertForGallery(ContentValues values) {
		dbHelper.insert(Constant.TBL_NAME_FAVORITES, values);

	}

	/**
	 * Doubling quotes turns an image name like a'b into a''b inside the WHERE literal. A null
	 * argument becomes the text foodImage='null'.
	 */
	public void deleteFavo(String deleteImage) {
		// escape quotes so the value stays inside the SQL string literal
		String escapedImage = deleteImage == null ? null : deleteImage
				.replace("'", "''");
		dbHelper.delete(Constant.TBL_NAME_FAVORITES, "foodImage"
				+ "='" + escapedImage + "'");
	}

	/**
	 * The read methods close their own cursors, so this only acts on a cursor left open, for
	 * example when a read loop threw before reaching close.
	 */
	public void closeDataBase() {
		if (categoryCursor != null && (!categoryCursor.isClosed())) {
			categoryCursor.close();
		}
		if (itemListViewCursor != null && (!itemListViewCursor.isClosed())) {
			itemListViewCursor.close();
		}
		if (itemGalleryCursor != null && (!itemGalleryCursor.isClosed())) {
			itemGalleryCursor.close();
		}
		if (favoriteCursor != null && (!favoriteCursor.isClosed())) {
			favoriteCursor.close();
		}
	}
}
