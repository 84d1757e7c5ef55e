/*
 * Tells whether the database file exists at the app's database path and creates it there by
 * streaming the asset of the same name in 1 KB chunks.
 */
package com.lanvenia.cupcake2.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the bundled database (the asset of the same name) into the app's database folder.
 */
public class FileUtils {

	private Context context;

	public FileUtils(Context context) {
		this.context = context;
	}

	public boolean checkDataBase() {
		return context.getDatabasePath(Constant.DATABASE_FILENAME).exists();
	}

	public void copyDataBase() throws IOException {
		File dbFile = context.getDatabasePath(Constant.DATABASE_FILENAME);
		// getDatabasePath doesn't create the databases folder, which a fresh install lacks;
		// opening the output then truncates any existing file.
		dbFile.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(Constant.DATABASE_FILENAME);
		OutputStream out = new FileOutputStream(dbFile);
		try {
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at the end of the asset, which ends the loop.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.flush();
		} finally {
			in.close();
			out.close();
		}
	}
}
