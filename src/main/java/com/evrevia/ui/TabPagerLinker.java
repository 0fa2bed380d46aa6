/*
 * Keeps a TabLayout and a ViewPager in step both ways: link builds the tabs from the pager's
 * adapter, page swipes move the tab indicator and select the matching tab, and tab selections
 * switch the pager's page. The pager listener holds the TabLayout only weakly and does nothing
 * once it has been collected.
 */
package com.evrevia.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.InputMethodManager;

import com.evrevia.util.ScreenUtils;

import java.lang.ref.WeakReference;

/**
 * Synchronizes a ViewPager with a TabLayout.
 */
public class TabPagerLinker {

	public static void link(TabLayout tabLayout, ViewPager viewPager) {
		final PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null)
			throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");

		tabLayout.setTabsFromPagerAdapter(adapter);
		// Drops every page listener already on the pager, including one from an earlier link call,
		// so repeated linking does not stack listeners.
		viewPager.clearOnPageChangeListeners();
		viewPager.addOnPageChangeListener(new WeakTabPageListener(tabLayout));

		tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
	}

	public static class WeakTabPageListener implements ViewPager.OnPageChangeListener {
		/**
		 * weak reference to our TabLayout
		 */
		private final WeakReference<TabLayout> tabLayoutRef;

		public WeakTabPageListener(TabLayout tabLayout) {
			tabLayoutRef = new WeakReference<>(tabLayout);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			final TabLayout tabLayout = tabLayoutRef.get();
			if (tabLayout != null) {
				// The indicator follows the drag offset, and the soft keyboard is hidden on each
				// scroll callback.
				tabLayout.setScrollPosition(position, positionOffset, false);

				// hide keyboard on user changed views
				ScreenUtils.hideKeyboard(tabLayout, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			final TabLayout tabLayout = tabLayoutRef.get();
			if (tabLayout != null) {
				tabLayout.getTabAt(position).select();
			}
		}
	}
}
