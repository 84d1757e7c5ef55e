/*
 * Lets callers query, insert and delete by table name; every call asks SQLiteOpenHelper for the
 * database, which opens the file on first use and reuses it afterwards.
 */
package com.lanvenia.cupcake2.util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database that FileUtils copied from the assets. Its tables come with the file, so
 * nothing is created here; after close() the next call opens the file again.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file: version 0 gets onCreate,
	 * a lower nonzero one onUpgrade, both empty here, and the file is then marked 1.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Activity activity) {
		super(activity, Constant.DATABASE_FILENAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor query(boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		return getReadableDatabase().query(distinct, table, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	public long insert(String table, ContentValues values) {
		// Returns the new row id, or -1 when the insert fails; with no nullColumnHack, empty
		// values can't be inserted.
		return getWritableDatabase().insert(table, null, values);
	}

	public int delete(String table, String whereClause) {
		// The clause is used as written, with no bound arguments; null deletes every row.
		return getWritableDatabase().delete(table, whereClause, null);
	}
}
