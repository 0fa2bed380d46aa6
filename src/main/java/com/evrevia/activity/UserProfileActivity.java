/*
 * Shows a user's profile as four tabbed fragment pages linked to a TabLayout. onCreate builds the
 * pages and, only if none exists yet, adds a fetch fragment without a container under
 * FragmentLoaderTag for the user id; onProfileLoaded then hands the result to every page, and
 * dispatchKeyEvent offers each key event to the pages before normal handling. Every page must
 * implement UserProfileView, because both loops cast each page to it.
 */
package com.evrevia.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.evrevia.R;
import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.activity.fragments.pager.TabPagerAdapter;
import com.evrevia.activity.fragments.usercache.SendMessageFragment;
import com.evrevia.activity.fragments.usercache.SouvenirsFragment;
import com.evrevia.activity.fragments.usercache.UserTrackablesFragment;
import com.evrevia.activity.fragments.usercache.UserCachesFragment;
import com.evrevia.activity.fragments.usercache.UserProfileFetchFragment;
import com.evrevia.activity.fragments.usercache.UserProfileView;
import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.InjectView;
import com.evrevia.api.SessionPrefs;
import com.evrevia.gcapi_new.results.GetUserProfileResult;
import com.evrevia.ui.TabPagerLinker;

public class UserProfileActivity extends BaseLocationActivity {
	@InjectView(id = R.id.sliding_tabs)
	protected TabLayout tabLayout;

	@InjectView(id = R.id.pager)
	protected ViewPager	pager;

	/**
	 * Defaults to the signed-in user's id from SessionPrefs and is bound to the userid extra key.
	 */
	@BundleField(key = "com.evrevia.extra.userid")
	private Long userId = SessionPrefs.getUserId();

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.act_userprofile);

		final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

		adapter.addPage(getString(R.string.title_message),
				SendMessageFragment.class);

		adapter.addPage(getString(R.string.title_caches),
				UserCachesFragment.class);

		adapter.addPage(getString(R.string.title_trackables),
				UserTrackablesFragment.class);

		adapter.addPage(getString(R.string.title_souvenirs),
				SouvenirsFragment.class);

		// The tag check keeps a second fetch fragment from being added when the fragment manager
		// already holds one, for example after the activity is recreated.
		if (getSupportFragmentManager().findFragmentByTag("FragmentLoaderTag") == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(new UserProfileFetchFragment(userId), "FragmentLoaderTag").commit();
		}

		pager.setAdapter(adapter);
		pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.theme_pagemargin));
		// A limit of 100 is far above the four pages, so the pager never tears down any page for
		// being off screen.
		pager.setOffscreenPageLimit(100);
		TabPagerLinker.link(tabLayout, pager);
	}

	@SuppressWarnings("unused")
	public void onProfileLoaded(GetUserProfileResult result) {
		// A null result, a missing status or a non-OK status shows an error toast and closes the
		// screen without updating any page.
		if (result == null || result.getStatus() == null || !result.getStatus().isOK()) {
			Toast.makeText(this, getString(R.string.error_loading_profile), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Each page receives the same result object, in tab order.
		for (int index = 0; index < pager.getAdapter().getCount(); index++) {
			final UserProfileView view =
					(UserProfileView)((FragmentPagerAdapter)pager.getAdapter()).getItem(index);

			view.onProfileLoaded(result);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The first page returning true consumes the event and ends the loop; if none does, the
		// activity handles it normally.
		for (int index = 0; index < pager.getAdapter().getCount(); index++) {
			final UserProfileView view =
					(UserProfileView)((FragmentPagerAdapter)pager.getAdapter()).getItem(index);

			if (view.handleKeyEvent(event)) return true;
		}

		return super.dispatchKeyEvent(event);
	}
}
