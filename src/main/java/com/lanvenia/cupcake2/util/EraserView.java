/*
 * A full-screen view draws a front image over a background and lets the player eat it: each finger
 * lift cuts an oval hole that shows the background, adds a short lips animation to the parent
 * layout and can play a bite sound. The front image lives in a static screen-sized bitmap that
 * every instance shares. The constructor, and later resetBitmap, clear that bitmap and redraw the
 * front image into it. onDraw then paints it above the background drawable.
 */
package com.lanvenia.cupcake2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cooking.games.cupcake.R;

public class EraserView extends View {
	/**
	 * Because this is static, a new EraserView or a resetBitmap call reuses and clears the
	 * existing bitmap instead of allocating another one.
	 */
	private static Bitmap mBitmap;
	private Canvas mCanvas;
	private Paint mPaint;
	private Context context;
	private MediaPlayer biteSoundPlayer;
	private RelativeLayout rlLayout;
	private Bitmap bm;
	private boolean hasSound = true;
	private int screenW;
	private int screenH;
	private ViewUtil viewUtil = null;

	public EraserView(Context c, RelativeLayout rl) {
		super(c);
		context = c;
		viewUtil = ViewUtil.getViewUtil(context);
		rlLayout = rl;
		setFocusable(true);
		setScreenWH();
		setBackgroundDrawable(new BitmapDrawable(viewUtil.getBgBitmap()));
		initBiteSoundPlayer();

		mPaint = new Paint();
		// DST_IN keeps each destination pixel scaled by the source alpha. With alpha 0, every
		// shape drawn with this paint makes the pixels under it fully transparent, which is how
		// the bites reveal the background.
		mPaint.setAlpha(0);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(6);
		
		// The canvas must exist before drawFrontBitmap, which points it at mBitmap.
		mCanvas = new Canvas();
		drawFrontBitmap();
	}

	public void resetBitmap() {
		drawFrontBitmap();
		invalidate();
	}

	public void setSoundEnable(boolean enable) {
		hasSound = enable;
	}

	private void initBiteSoundPlayer() {
		// MediaPlayer.create returns null when the player cannot be built, which is why every use
		// checks for null.
		biteSoundPlayer = MediaPlayer.create(context, R.raw.cone_eat);
		if (biteSoundPlayer != null)
			biteSoundPlayer.setLooping(false);
	}

	private void playBiteSound() {
		if (hasSound && biteSoundPlayer != null) {
			biteSoundPlayer.start();
		}
	}

	/**
	 * Frees the bite sound; the screen calls it when it is destroyed.
	 */
	public void release() {
		if (biteSoundPlayer != null)
			biteSoundPlayer.release();
	}

	private void setScreenWH() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
	}

	private void drawFrontBitmap() {
		// The bitmap is sized from the display metrics rather than the view bounds. ARGB_4444
		// keeps an alpha channel, so the bitten pixels can become transparent.
		if (mBitmap == null)
			try {
				mBitmap = Bitmap.createBitmap(screenW, screenH,
						Bitmap.Config.ARGB_4444);
			} catch (Exception e_Bitmap) {
				e_Bitmap.printStackTrace();
			}
		else {
			// Bitmap exists, clear it.
			mBitmap.eraseColor(Color.TRANSPARENT);
		}
		// create a canvas based on mBitmap
		mCanvas.setBitmap(mBitmap);

		// An identity matrix draws the front image unscaled at the top-left corner.
		Matrix matrix = new Matrix();

		mCanvas.drawBitmap(viewUtil.getFrontBitmap(), matrix,
				null);
	}

	protected void onDraw(Canvas canvas) {
		if (mBitmap != null && (!mBitmap.isRecycled())) {
			// Bitmap exists above the draw canvas
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		super.onDraw(canvas);
	}

	/**
	 * The lips image is 40×40 px, offset by 10 px, so a touch at (100,200) places it at margins
	 * (90,190), with the touch point 10 px inside its top-left corner.
	 */
	private void displayAnim(float x, float y) {
		final ImageView lipIv = new ImageView(context);
		lipIv.setBackgroundResource(R.drawable.lips);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(40, 40);
		param.leftMargin = (int) x - 10;
		param.topMargin = (int) y - 10;
		lipIv.setLayoutParams(param);
		rlLayout.addView(lipIv, param);
		Animation imageViewAnimation = AnimationUtils.loadAnimation(context,
				R.anim.imageview_out);
		lipIv.startAnimation(imageViewAnimation);
		// The lips leave the layout once they have faded out.
		rlLayout.postDelayed(new Runnable() {
			public void run() {
				rlLayout.removeView(lipIv);
			}
		}, imageViewAnimation.getDuration());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// Down and move only redraw; a bite happens only when the finger lifts.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			// Cut an oval bite out of the front bitmap at the touch point.
			RectF rectf = new RectF();
			rectf.left = x - 40;
			rectf.top = y - 20;
			rectf.right = x + 40;
			rectf.bottom = y + 20;
			mCanvas.drawOval(rectf, mPaint);
			invalidate();
			displayAnim(x, y);
			playBiteSound();
			break;
		}
		// Returning true for every event keeps the view receiving the move and up events that
		// follow a down.
		return true;
	}

}
