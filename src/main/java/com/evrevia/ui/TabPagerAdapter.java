/*
 * setPages replaces both arrays and tells the pager to rebuild. The pager then uses getCount,
 * instantiateItem and destroyItem to put page views into its container and take them out. Each
 * page's view is itself the key that instantiateItem returns, so isViewFromObject is an identity
 * check. Titles are read by the same index.
 */
package com.evrevia.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over a fixed set of views, each with the title its tab shows.
 */
public class TabPagerAdapter extends PagerAdapter {
	/**
	 * Empty arrays give a count of 0 before setPages, with no null checks needed.
	 */
	private View[] pages = new View[0];
	private String[] titles = new String[0];

	/**
	 * Page i shows pages[i] under titles[i]; both arrays must have the same length.
	 */
	public void setPages(View[] pages, String[] titles) {
		this.pages = pages;
		this.titles = titles;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages[position];
		// A page view that still sits in a layout is moved into the pager.
		if (page.getParent() instanceof ViewGroup && page.getParent() != container) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		// A page that is already in this container is not added a second time.
		if (page.getParent() == null) {
			container.addView(page);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
