package com.evrevia.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Simple pager adapter implementation that can either let you pick layouts dynamically,
 * or let you simply "get" the view, that is currently shown
 */
public class ViewListPagerAdapter extends PagerAdapter {

	/**
	 * A page's position is its index in this list.
	 */
	private ArrayList<View> views = new ArrayList<>();

	/**
	 * POSITION_NONE makes the pager drop pages whose view is no longer listed when the data set
	 * changes.
	 */
	@Override
	public int getItemPosition(Object object) {
		int idx = views.indexOf(object);
		if (idx == -1) {
			return PagerAdapter.POSITION_NONE;
		}
		return idx;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Looks the view up by its position in the current list.
		View view = views.get(position);
		container.removeView(view);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	public int addView(View view) {
		return insertView(view, views.size());
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must.
	 */
	public int insertView(View view, int position) {
		views.add(position, view);
		return position;
	}

	/**
	 * Removes the view.
	 *
	 * @return position of view in list before removal
	 */
	public int removeView(ViewPager pager, View view) {
		// The view must be listed; otherwise indexOf gives -1 and removal throws
		// IndexOutOfBoundsException.
		return removeViewAt(pager, views.indexOf(view));
	}

	/**
	 * Removes the view at the specified position.
	 *
	 * @return the position
	 */
	public int removeViewAt(ViewPager pager, int position) {
		// Detaching and reattaching makes the pager rebuild every page from the new list, rather
		// than destroying items by shifted positions.
		pager.setAdapter(null);
		views.remove(position);
		pager.setAdapter(this);

		return position;
	}

	public View getView(int position) {
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
