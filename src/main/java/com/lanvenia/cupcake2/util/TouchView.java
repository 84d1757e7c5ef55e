/*
 * Shows a bitmap inside an AbsoluteLayout that the user drags with one finger and scales and
 * rotates with two. onTouchEvent feeds each event to a TouchManager: a single pointer shifts the
 * layout position by the raw finger movement, while two pointers update realScale and angle and
 * then call dealWithBitmap. dealWithBitmap rebuilds the image matrix and resizes the view to the
 * rotated bounding box. setBitmap must run first so the image size and starting layout are known.
 * addGlowedEdge and trimGlowedEdge swap the drawable between a glowing copy and the plain
 * resource.
 */
package com.lanvenia.cupcake2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import cooking.games.cupcake.R;

public class TouchView extends ImageView {

	/**
	 * BIGGER and SMALLER are the only flags setScale acts on; any other value leaves the view
	 * unchanged.
	 */
	public static final int BIGGER = 3;
	static final int DRAG = 1;
	static final int NONE = 0;
	static final int OUT_BOUDER = 50;
	public static final int SMALLER = 4;
	static final int ZOOM = 2;

	/**
	 * Receives every touch event and supplies the current and previous positions of pointers 0 and
	 * 1.
	 */
	private TouchManager touchManager = new TouchManager(2);
	private Vector2D vca = null;
	private Vector2D vcb = null;
	private Vector2D vpa = null;
	private Vector2D vpb = null;
	private Vector2D rawca = null;
	private Vector2D rawpa = null;
	private Vector2D position = new Vector2D();
	/**
	 * Each scale step multiplies realScale by 1.1 or by 0.9; for example 1.0 becomes 1.1 after one
	 * BIGGER step and 0.99 after a following SMALLER step.
	 */
	private float scaleRatio = 0.1f;
	private float realScale = 1.0f;
	/**
	 * Accumulated rotation in radians; it is converted to degrees only when the matrix is built.
	 */
	private float angle = 0;
	private int imageWidth = 0; // 图片的宽
	private int imageHeight = 0;
	private int ivRealWidth = 0; // 图片变换后的宽
	private int ivRealHeight = 0;
	private int paddingSize = 0; // 填充区域
	private float diagonalSize = 0; // 图片的对角线长度
	private float tranX = 0; // x方向补充值
	private float tranY = 0; // y方向补充值
	/**
	 * When plateFlag is 2, onTouchEvent ignores the gesture and returns false.
	 */
	public int plateFlag = 0;
	private boolean isGlowed = false;
	private boolean isDel = false;
	private boolean reversedFlag = false;

	private AbsoluteLayout ab;
	private int screenW;
	private int screenH;
	private TranslateAnimation trans;

	TouchItemInterface interfacePoint;

	public TouchView(Context context) {
		super(context);
	}

	public TouchView(Context context, AttributeSet abs) {
		super(context, abs);

	}

	/**
	 * Only this constructor stores the screen size that setBitmap uses for centering; the other
	 * constructors leave screenW and screenH at 0. MATRIX scale type is required for
	 * setImageMatrix to take effect.
	 */
	public TouchView(Context context, AbsoluteLayout ab, int w, int h,
			int plateFlag) {
		super(context);
		this.ab = ab;
		screenW = w;
		screenH = h;
		this.plateFlag = plateFlag;
		position.set(getWidth() / 2, getHeight() / 2);
		setScaleType(ScaleType.MATRIX);
	}

	public void setRemoveFlag(boolean flag) {
		this.isDel = flag;
	}

	public boolean isRemoved() {
		return isDel;
	}

	public void setInterfacePoint(TouchItemInterface t) {
		this.interfacePoint = t;
	}

	public void setPlateFlag(int flag) {
		plateFlag = flag;
	}

	public int getPlateFlag() {
		return plateFlag;
	}

	public void setBitmap(Bitmap bitmap) {
		this.setImageBitmap(bitmap);
		imageHeight = bitmap.getHeight();
		imageWidth = bitmap.getWidth();
		// For a 100 x 50 bitmap, the diagonal is 141.4, tranX is 41.4 and tranY is 91.4.
		diagonalSize = (float) (1.414 * (imageHeight >= imageWidth ? imageHeight
				: imageWidth));
		tranX = diagonalSize - imageWidth;
		tranY = diagonalSize - imageHeight;
		Matrix matrix = new Matrix(); // 创建一个矩阵
		matrix.setTranslate(paddingSize / 2, paddingSize / 2);

		// Sizes the view to the padded image times realScale and centers it; for example, screen
		// width 480, image width 100 and padding 0 give left 190.
		setLayout((int) ((imageWidth + paddingSize) * realScale),
				(int) ((imageHeight + paddingSize) * realScale),
				((screenW - imageWidth - paddingSize) / 2),
				((screenH - imageHeight - paddingSize) / 2));

		this.setImageMatrix(matrix);
	}

	/**
	 * Copies the source into an ARGB_8888 bitmap of the same size, then draws its alpha mask
	 * through an outer blur of radius 6 in pink, so the glow appears only outside opaque pixels.
	 */
	public Bitmap GlowBitmap(Bitmap bitmap) {
		Bitmap mGlowBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Bitmap mTempBitmap = bitmap.extractAlpha();
		BlurMaskFilter mBlurMaskFilter = new BlurMaskFilter(6, BlurMaskFilter.Blur.OUTER);

		Paint mPaint = new Paint();
		mPaint.setMaskFilter(mBlurMaskFilter);
		mPaint.setColor(Color.rgb(226, 48, 136));

		Canvas canvas = new Canvas(mGlowBitmap);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.drawBitmap(mTempBitmap, 0, 0, mPaint);

		return mGlowBitmap;
	}

	/**
	 * The current drawable must be a BitmapDrawable, otherwise the cast throws ClassCastException.
	 */
	private Bitmap drawable2Bitmap(Drawable drawable) {
		return ((BitmapDrawable) drawable).getBitmap();
	}

	public void addGlowedEdge() {
		// The flag check stops repeated calls from stacking another glow on an already glowed
		// bitmap.
		if (!getGlowedFlag()) {
			Drawable imgDrawable = this.getDrawable();
			Bitmap originBmp = drawable2Bitmap(imgDrawable);
			Bitmap glowedBmp = GlowBitmap(originBmp);
			this.setImageBitmap(glowedBmp);
			setGlowedFlag(true);
		}
	}

	public void setGlowedFlag(boolean flag) {
		this.isGlowed = flag;
	}

	public boolean getGlowedFlag() {
		return isGlowed;
	}

	public void trimGlowedEdge() {
		if (getGlowedFlag()) {
			// Restores the plain image from the Integer resource id stored in tag R.id.RES_ID, so
			// that tag must be set before this runs.
			int resId = (Integer) getTag(R.id.RES_ID);
			this.setImageResource(resId);
			setGlowedFlag(false);
		}
	}

	public void setLayout(int w, int h, int l, int t) {
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(w,
				h, l, t);
		this.setLayoutParams(params);
	}

	private static float getDegreesFromRadians(float floatvalue) {
		return (float) (floatvalue * 180.0 / Math.PI);
	}

	public void zoomIn() {
	}

	/**
	 * Computes the axis-aligned bounding box of the scaled image rotated by angle; the remainder,
	 * normalized to [0, 2π), picks the quadrant, and +1 compensates for int truncation. For
	 * example, a 100 x 50 image at π/6 and scale 1 gives height 50+43.3 → 94 and width 25+86.6 →
	 * 112.
	 */
	private void measureRotatedSize() {
		double remainder = angle % (2 * Math.PI);
		remainder = (remainder + 2 * Math.PI) % (2 * Math.PI);
		if (remainder <= Math.PI / 2 && remainder >= 0) {
			ivRealHeight = (int) (Math.sin(angle) * imageWidth * realScale + Math
					.cos(angle)
					* imageHeight * realScale) + 1;
			ivRealWidth = (int) (Math.sin(angle) * imageHeight * realScale + Math
					.cos(angle)
					* imageWidth * realScale) + 1;
		} else if (remainder >= Math.PI / 2 && remainder <= Math.PI) {
			ivRealHeight = (int) (Math.sin(Math.PI - angle) * imageWidth
					* realScale + Math.cos(Math.PI - angle) * imageHeight
					* realScale) + 1;
			ivRealWidth = (int) (Math.sin(Math.PI - angle) * imageHeight
					* realScale + Math.cos(Math.PI - angle) * imageWidth
					* realScale) + 1;
		} else if (remainder > Math.PI && remainder <= 3 * Math.PI / 2) {
			ivRealHeight = (int) (Math.sin(angle - Math.PI) * imageWidth
					* realScale + Math.cos(angle - Math.PI) * imageHeight
					* realScale) + 1;
			ivRealWidth = (int) (Math.sin(angle - Math.PI) * imageHeight
					* realScale + Math.cos(angle - Math.PI) * imageWidth
					* realScale) + 1;
		} else if (remainder > 3 * Math.PI / 2 && remainder <= 2 * Math.PI) {
			ivRealWidth = (int) (Math.sin(2 * Math.PI - angle) * imageHeight
					* realScale + Math.cos(2 * Math.PI - angle) * imageWidth
					* realScale) + 1;
			ivRealHeight = (int) (Math.sin(2 * Math.PI - angle) * imageWidth
					* realScale + Math.cos(2 * Math.PI - angle) * imageHeight
					* realScale) + 1;
		}
	}

	private void dealWithBitmap() {
		final Matrix matrix = new Matrix();
		float degrees = getDegreesFromRadians(angle);

		measureRotatedSize();

		// Pre-operations apply to points first: scale, then translate to center inside the box,
		// then rotate about the box center.
		matrix.setRotate(degrees, ivRealWidth / 2, ivRealHeight / 2);
		float realPadding = paddingSize * realScale;
		matrix.preTranslate((ivRealWidth - imageWidth * realScale + realPadding) / 2,
				(ivRealHeight - imageHeight * realScale + realPadding) / 2);// 居中显示
		matrix.preScale(realScale, realScale);
		setLayout(ivRealWidth, ivRealHeight, getLeft(), getTop());

		if (reversedFlag) {
			// Maps x to ivRealWidth − x, mirroring inside the same box; postConcat applies this
			// after the rotation.
			float[] mirrors = { -1, 0, ivRealWidth, 0, 1, 0, 0, 0, 1 };
			Matrix matrixMirror = new Matrix();
			matrixMirror.setValues(mirrors);
			matrix.postConcat(matrixMirror);
		}
		this.setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		bringToFront();
		// interfacePoint must be set through setInterfacePoint before any touch arrives, or this
		// call fails.
		interfacePoint.setControllPoint(TouchView.this);
		if (plateFlag != 2) {

			// The view stays semi-transparent while being touched and becomes opaque again on
			// ACTION_UP.
			setAlpha(200);
			try {
				touchManager.update(event);
				if (touchManager.getPressCount() == 1) {
					rawca = touchManager.getRawPoint(0);
					rawpa = touchManager.getPreviousRawPoint(0);

					float tx = rawca.getX() - rawpa.getX();
					float ty = rawca.getY() - rawpa.getY();
					// A previous raw x of 0 is treated as having no earlier sample, so the first
					// move does not make the view jump.
					if (rawpa.getX() == 0) {
						tx = 0;
						ty = 0;
					}

					setLayout(getWidth(), getHeight(), (int) (getLeft() + tx),
							(int) (getTop() + ty));

				} else if (touchManager.getPressCount() == 2) {

					vca = touchManager.getPoint(0);
					vpa = touchManager.getPreviousPoint(0);
					vcb = touchManager.getPoint(1);
					vpb = touchManager.getPreviousPoint(1);
					Vector2D current = touchManager.getVector(0, 1);
					Vector2D previous = touchManager.getPreviousVector(0, 1);

					float currentLength = current.getLength();
					float previousLength = previous.getLength();

					// 缩放
					if (previousLength != 0
							&& Math
									.abs((currentLength - previousLength)) > 5) {

						if ((currentLength / previousLength) > 1
								&& getWidth() < 650) {

							realScale *= (scaleRatio + 1);

						} else if ((currentLength / previousLength) < 1
								&& getWidth() > 100) {

							realScale *= (1 - scaleRatio);

						}
					}
					// Mirroring reverses the visual direction of rotation, so the sign of the
					// angle change flips.
					if (reversedFlag)// 为反转后，修正角度 正负号
					{
						angle += Vector2D.getSignedAngleBetween(current,
								previous);
					} else {
						angle -= Vector2D.getSignedAngleBetween(current,
								previous);
					}

					dealWithBitmap();

				}

				if (event.getAction() == MotionEvent.ACTION_UP)
					setAlpha(255);
			} catch (Throwable e) {

			}
			return true;
		}
		return false;
	}

	/**
	 * Uses the same step and the same width limits as the pinch gesture.
	 */
	public void setScale(int flag) {
		if (flag == BIGGER) {
			if (getWidth() < 650) {
				realScale *= (scaleRatio + 1);
				dealWithBitmap();
			}
		} else if (flag == SMALLER) {
			if (getWidth() > 100) {
				Log.i("small", getWidth() + "");

				realScale *= (1 - scaleRatio);
				dealWithBitmap();
			}
		}
	}

	/**
	 * Toggles mirroring, then builds the same matrix as dealWithBitmap.
	 */
	public void reverse() {
		reversedFlag = !reversedFlag;
		final Matrix matrix = new Matrix();
		float degrees = getDegreesFromRadians(angle);
		measureRotatedSize();
		matrix.setRotate(degrees, ivRealWidth / 2, ivRealHeight / 2);
		float realPadding = paddingSize * realScale;
		matrix.preTranslate((ivRealWidth - imageWidth * realScale + realPadding) / 2,
				(ivRealHeight - imageHeight * realScale + realPadding) / 2);// 居中显示
		matrix.preScale(realScale, realScale);
		if (reversedFlag) {
			float[] mirrors = { -1, 0, ivRealWidth, 0, 1, 0, 0, 0, 1 };
			Matrix matrixMirror = new Matrix();
			matrixMirror.setValues(mirrors);
			matrix.postConcat(matrixMirror);

		}
		setLayout(ivRealWidth, ivRealHeight, getLeft(), getTop());

		this.setImageMatrix(matrix);
	}
}
