/*
 * Binds each map's Constant.DB_CATEGORY_ICON value to the item_iv image of an item_image view,
 * then sets each view's width so the parent shows five across.
 */
package com.lanvenia.cupcake2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.lanvenia.cupcake2.util.Constant;

import cooking.games.cupcake.R;

import java.util.List;
import java.util.Map;

/**
 * The category strip: one view per category, showing its icon, each a fifth of the strip wide.
 */
public class ListViewAdapter extends SimpleAdapter {

	/**
	 * A 1002-pixel parent gives (1002 + 4) / 5 = 201 pixels each, 1005 for five; before the parent
	 * is laid out its width is 0, and so is every view's.
	 */
	private static final int ITEMS_IN_VIEW = 5;

	public ListViewAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.item_image,
				new String[] { Constant.DB_CATEGORY_ICON }, new int[] { R.id.item_iv });
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Rounded up, so that five widths always fill the strip.
		view.getLayoutParams().width = (parent.getWidth() + ITEMS_IN_VIEW - 1) / ITEMS_IN_VIEW;
		return view;
	}
}
