/*
 * Binds each map's value under Constant.DB_ICON_NAME to the item_iv image of one item_image view;
 * SimpleAdapter shows an Integer as a drawable resource and parses a String as a resource id or
 * URI.
 */
package com.lanvenia.cupcake2.adapter;

import android.app.Activity;
import android.widget.SimpleAdapter;

import com.lanvenia.cupcake2.util.Constant;

import cooking.games.cupcake.R;

import java.util.List;
import java.util.Map;

/**
 * The item grid: one view per item, showing the drawable under Constant.DB_ICON_NAME. It keeps
 * the caller's list, which is refilled in place.
 */
public class GridViewAdapter extends SimpleAdapter {

	public GridViewAdapter(Activity activity, List<Map<String, Object>> data) {
		super(activity, data, R.layout.item_image,
				new String[] { Constant.DB_ICON_NAME }, new int[] { R.id.item_iv });
	}
}
