/*
 * Holds the SQLite file name, the table and column names that DataEncapsulation uses to query and
 * key its rows, a few fixed index values, and one helper that asks the shared Unlock object
 * whether the unlock has happened.
 */
package com.lanvenia.cupcake2.util;

import android.app.Activity;

import cooking.games.promote.Unlock;

public class Constant {
	// database
	// File Name
	 public final static String DATABASE_FILENAME = "res.sqlite";

	// resource
	public final static String TBL_NAME_CATEGORY = "resource";
	/**
	 * The icon and image columns of the resource table store file names with extensions;
	 * DataEncapsulation removes the extension before it looks up the drawable.
	 */
	public final static String DB_ICON_NAME = "iconName";
	public final static String DB_IMAGE_NAME = "imageName";
	// categoryName
	public final static String DB_CATEGORY_NAME = "categoryName";
	// categoryId
	public final static String DB_CATEGORY_ID = "categoryId";
	// categoryIcon
	public final static String DB_CATEGORY_ICON = "categoryIcon";

	// favorites
	// table name
	public final static String TBL_NAME_FAVORITES = "favorites";
	public final static int BACKGROUND_INDEX = 0;
	public final static int CAKE_INDEX = 1;
	public final static int PLATE_INDEX = 6;
	
	// if ever unlocked
    public static boolean isUnlocked(Activity activity) {
         // The result comes straight from the shared Unlock instance for this activity, so nothing
         // is cached here.
         return Unlock.getSharedUnlock(activity).hasUnlocked();
    }
}
