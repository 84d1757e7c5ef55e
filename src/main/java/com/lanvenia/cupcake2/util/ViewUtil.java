/*
 * Keeps one shared instance that owns two screen-sized ARGB_4444 bitmaps, front and background,
 * stored in static fields. Each setter and getViewBitmap clears one bitmap to transparent and
 * draws into it at the origin. destroyBitmap recycles both bitmaps and drops the instance, so the
 * next getViewUtil call allocates fresh ones.
 */
package com.lanvenia.cupcake2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

public class ViewUtil {

	private Context mContext;
	private int width = 0;
	private int height = 0;
	private static  Bitmap frontBitmap;
	private static  Bitmap bgBitmap;
	private static ViewUtil mViewUtil;

	private ViewUtil(Context context) {
		this.mContext = context;
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		width = dm.widthPixels;
		height = dm.heightPixels;

		// ARGB_4444 uses half the memory of ARGB_8888 at the cost of colour depth.
		frontBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

	}

	public Bitmap getFrontBitmap() {
		return frontBitmap;
	}

	public Bitmap getBgBitmap() {
		return bgBitmap;
	}

	public int getScreenWidth() {
		return width;
	}

	public int getScreenHeight() {
		return height;
	}

	/**
	 * The source is drawn unscaled at the origin, so any part beyond the screen size is clipped.
	 */
	public void setFrontBitmap(Bitmap bitmap) {
		frontBitmap.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(frontBitmap);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	public void setBgBitmap(Bitmap bitmap) {
		bgBitmap.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(bgBitmap);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	public void getViewBitmap(View view, int flag) {
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		Canvas canvas = null;

		// A flag of 0 targets the front bitmap; any other value targets the background.
		if (flag == 0) {
			frontBitmap.eraseColor(Color.TRANSPARENT);
			canvas = new Canvas(frontBitmap);
		} else {
			bgBitmap.eraseColor(Color.TRANSPARENT);
			canvas = new Canvas(bgBitmap);
		}

		// Clears focus and pressed state so the snapshot shows no highlight.
		view.clearFocus();
		view.setPressed(false);

		boolean willNotCache = view.willNotCacheDrawing();
		view.setWillNotCacheDrawing(false);

		int color = view.getDrawingCacheBackgroundColor();
		view.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		// An existing cache built with another background colour is destroyed so the rebuild uses
		// the transparent one.
		if (color != Color.TRANSPARENT) {
			view.destroyDrawingCache();
		}
		view.buildDrawingCache();
		Bitmap cacheBitmap = view.getDrawingCache();
		if (cacheBitmap != null) {
			canvas.drawBitmap(cacheBitmap, matrix, paint);

			view.destroyDrawingCache();
		}
		// The view's cache settings are restored whether or not a cache bitmap was produced.
		view.setWillNotCacheDrawing(willNotCache);
		view.setDrawingCacheBackgroundColor(color);
	}

	public void clearBitmap() {
		bgBitmap.eraseColor(Color.TRANSPARENT);
		frontBitmap.eraseColor(Color.TRANSPARENT);
	}

	/**
	 * After recycling, the next getViewUtil makes a new instance with new bitmaps.
	 */
	public void destroyBitmap() {
		if (bgBitmap != null) {
			bgBitmap.recycle();
		}
		if (frontBitmap != null) {
			frontBitmap.recycle();
		}
		mViewUtil = null;
	}

	/**
	 * Double-checked locking creates a single instance; only the context from the first call is
	 * kept.
	 */
	public static ViewUtil getViewUtil(Context context) {
		if (mViewUtil == null) {
			synchronized (ViewUtil.class) {
				if (mViewUtil == null) {
					mViewUtil = new ViewUtil(context);
				}
			}
		}
		return mViewUtil;
	}
}
