/*
 * Keeps one app-wide sound flag that activities read and toggle.
 */
package com.lanvenia.cupcake2;

import android.app.Application;

public class CupcakeApp extends Application {
	public boolean hasSound = true;
}
