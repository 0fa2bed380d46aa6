/*
 * Feeds a list of drawables to a grid as square image cells of one fixed size, one cell per
 * drawable, reusing recycled cells when the grid offers them.
 */
package com.evrevia.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.Vector;

public class DrawableGridAdapter extends BaseAdapter {
	private Context context;
	private Vector<Drawable> drawables;
	private int iconSize;

	public DrawableGridAdapter(Context context, Vector<Drawable> drawables) {
		this.context = context;
		this.drawables = drawables;
		// Converts 32 dp to pixels for this display, e.g. 64 px at a density of 2.0; each cell
		// uses it for both width and height.
		iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0F, this.context.getResources().getDisplayMetrics());
	}

	@Override
	public int getCount() {
		return drawables.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the drawable.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only new cells get the size and crop mode; a recycled cell already has them, so only its
		// image is replaced.
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(iconSize, iconSize));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageDrawable(drawables.get(position));
		return imageView;
	}
}
