/*
 * Shows each bitmap of the list as one image view and paints the R.color.title background behind
 * the position last given to setSelectItem; item_image's root must be an ImageView, or the cast in
 * getView fails.
 */
package com.lanvenia.cupcake2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cooking.games.cupcake.R;

import java.util.List;

/**
 * The favourites grid: one view per saved picture; the selected one shows on a coloured
 * background. It keeps the caller's list, which is refilled in place.
 */
public class GalleryActAdapter extends ArrayAdapter<Bitmap> {

	/**
	 * -1 matches no position, so nothing is marked before the first setSelectItem.
	 */
	private int selectItem = -1;

	public GalleryActAdapter(Context context, List<Bitmap> bitmaps) {
		super(context, R.layout.item_image, bitmaps);
	}

	public void setSelectItem(int position) {
		selectItem = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.item_image, parent, false));
		imageView.setImageBitmap(getItem(position));
		// Resource 0 clears the background, which a recycled view needs when it last showed the
		// selected item.
		imageView.setBackgroundResource(position == selectItem ? R.color.title : 0);
		return imageView;
	}
}
