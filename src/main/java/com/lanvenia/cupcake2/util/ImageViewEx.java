/*
 * An image view carries a kind number and a midpoint so that two views can be tested for a match.
 * isOverlap counts a match only when both views have the same kind, the other view has not been
 * matched yet, and their midpoints are less than 30 px apart; it then records the result on this
 * view and marks the other view matched. startAnim then shows "Good" or "Miss" near the view in
 * the parent layout, floats it up with an animation and removes it shortly after the animation
 * ends.
 */
package com.lanvenia.cupcake2.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cooking.games.cupcake.R;

/**
 * User define ImageView.
 */
public class ImageViewEx extends ImageView {
	private PointF midPoint = new PointF();
	private int resultRank = Const.MATCH_NOT;
	/**
	 * This flag is only ever set on the other view passed to isOverlap. Once set, that view can no
	 * longer be matched by anything.
	 */
	private boolean isMatched = false;
	/**
	 * -1 stays the kind until setResourceKind is called.
	 */
	private int kind = -1;
	private RelativeLayout parentRl;
	private Context context;
	private String resultString;
	private int textSize = 20;

	/**
	 * This constructor leaves context and parentRl null, so startAnim and setAnim need a view
	 * built with the four-argument constructor.
	 */
	public ImageViewEx(Context context) {
		super(context);
	}

	public ImageViewEx(Context c, float x, float y, RelativeLayout rl) {
		super(c);
		context = c;
		midPoint.set(x, y);
		parentRl = rl;
		initTextSize();
	}

	public PointF getMidPoint() {
		return midPoint;
	}

	public int getResultRank() {
		return resultRank;
	}

	/**
	 * Check if two ImageViewEX are matched with each other
	 * 
	 * @param iv
	 * @return int return
	 */
	public int isOverlap(ImageViewEx iv) {
		// When the kinds differ or the other view is already matched, the result is MATCH_NOT and
		// resultRank is left unchanged. Example with equal kinds: midpoints (100,100) and
		// (118,124) are exactly 30 px apart, which is not under 30, so the result is MATCH_NOT.
		if ((kind == iv.kind) && (!iv.isMatched)) {
			if (space(iv.getMidPoint()) < 30) {
				resultRank = Const.MATCH_GOOD;
				iv.isMatched = true;
			} else
				resultRank = Const.MATCH_NOT;
			return resultRank;
		} else {
			return Const.MATCH_NOT;
		}
	}

	/**
	 * Set the middle point of ImageView
	 * 
	 * @param x
	 * @param y
	 * @return void
	 */
	public void setMidPoint(float x, float y) {
		midPoint.x = x;
		midPoint.y = y;
	}

	/**
	 * set ResourceKind of ImageView
	 * 
	 * @param kind
	 * @return void
	 */
	public void setResourceKind(int kind) {
		this.kind = kind;
	}

	/**
	 * get space between two points
	 * 
	 * @param ivMidPoint
	 * @return float
	 */
	private float space(PointF ivMidPoint) {
		float x = ivMidPoint.x - midPoint.x;
		float y = ivMidPoint.y - midPoint.y;
		return (float) Math.sqrt(x * x + y * y);
	}

	private void initTextSize() {
		DisplayMetrics metric = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// Width picks the text size: 480 px gives 10, 720 px gives 15, and 1080 px gives 20.
		if (width <= 480) {
			textSize = 10;
		} else if (width <= 854) {
			textSize = 15;
		} else {
			textSize = 20;
		}
	}

	public void startAnim() {
		// display result data
		final TextView resultTv = new TextView(context);
		switch (resultRank) {
		case Const.MATCH_NOT:
			resultString = "Miss";
			resultTv.setTextColor(getResources().getColor(R.color.result_bad));
			break;
		case Const.MATCH_GOOD:
			resultString = "Good";
			resultTv.setTextColor(getResources().getColor(R.color.result_good));
			break;
		default:
			resultString = "Miss";
			resultTv.setTextColor(getResources().getColor(R.color.result_bad));
			break;
		}

		Paint paint = new Paint();
		paint.setTextSize(getResources()
				.getDimension(R.dimen.reuslt_tv));
		// The width of "Miss" at the dimen size is used for both results when checking the right
		// edge.
		float strWidth = paint.measureText("Miss");
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The text normally starts a quarter of the view width left of the view and half its
		// height above it. If that would come within 25 px of the parent's right edge, it shifts
		// three quarters left instead: for an 80 px view, that is left - 60 rather than left - 20.
		param.leftMargin = getLeft() - getWidth() / 4;
		param.topMargin = getTop() - getHeight() / 2;
		if (getLeft() + strWidth> parentRl.getWidth() - 25) {
			param.leftMargin = getLeft() - getWidth() * 3 / 4;
		}
		resultTv.setText(resultString);
		// TextView.setTextSize(float) reads this value as scaled pixels.
		resultTv.setTextSize(textSize);
		resultTv.setLayoutParams(param);
		parentRl.addView(resultTv, param);
		setAnim(resultTv);
	}

	private void setAnim(final TextView tv) {

		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.go_up_anim);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The text is removed 100 ms after the rise animation ends. clearAnimation runs
				// first so the finished animation no longer applies to the view as it leaves the
				// layout.
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						tv.clearAnimation();
						parentRl.removeView(tv);
					}
				};
				handler.postDelayed(runnable, 100);
			}
		});
		tv.startAnimation(animation);
	}
}
