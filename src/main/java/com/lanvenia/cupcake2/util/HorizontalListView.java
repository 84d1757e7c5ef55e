/*
 * Lays out one child per adapter item left to right, each as wide as its layout params say and as
 * tall as this view, shifted left by mScrollX. A drag adds to mScrollX and requests a layout;
 * onLayout clamps the scroll and places every child again. The adapter's views are built anew only
 * when the layout changed or the child count differs from the adapter's.
 */
package com.lanvenia.cupcake2.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * The adapter's views in one horizontal row that a drag scrolls; a tap on an item calls the item
 * click listener. Gestures are read in dispatchTouchEvent, so they still work where an
 * OnTouchListener consumes the touches.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * Index of the last item scrolled wholly off the left edge, -1 while none is.
	 */
	public int mLeftViewIndex = -1;
	private ListAdapter mAdapter;
	private int mScrollX = 0;
	private final GestureDetector mGesture;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down makes dispatchTouchEvent return true, so the parent sends the
				// rest of the touch here.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current one, so a finger moving left
				// scrolls toward later items.
				mScrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// Child i is adapter position i, because onLayout adds every item in
						// order; left and right already include the scroll.
						return performItemClick(child, i, mAdapter.getItemId(i));
					}
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		// With the children gone, the next onLayout sees a count mismatch and builds the new
		// adapter's views, unless it has no items.
		mScrollX = 0;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mAdapter == null) {
			return;
		}
		if (changed || getChildCount() != mAdapter.getCount()) {
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				addViewInLayout(child, -1, child.getLayoutParams(), true);
				// Requires each view's layout params width to be a size in pixels.
				child.measure(MeasureSpec.makeMeasureSpec(child.getLayoutParams().width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
			}
		}
		int rowWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			rowWidth += getChildAt(i).getMeasuredWidth();
		}
		// A row 800 wide in a 480-pixel view caps mScrollX at 320, so 400 becomes 320; a row
		// narrower than the view gives a negative cap, and max makes it 0.
		mScrollX = Math.max(0, Math.min(mScrollX, rowWidth - getWidth()));
		mLeftViewIndex = -1;
		int x = -mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), getHeight());
			x += child.getMeasuredWidth();
			// x is now this child's right edge, at or left of 0 when wholly hidden; widths of 100
			// and a scroll of 250 give -150, -50, 50, so index 1.
			if (x <= 0) {
				mLeftViewIndex = i;
			}
		}
	}
}
