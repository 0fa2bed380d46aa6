/*
 * Settings screen showing six preference fragments as swipeable pages with a matching tab strip.
 * onCreate registers each page title with its fragment class in order, installs the adapter on the
 * pager, then links the tabs to it; the order of addPage calls sets the tab order.
 */
package com.evrevia.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.evrevia.R;
import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.activity.fragments.pager.TabPagerAdapter;
import com.evrevia.activity.fragments.prefs.GcComPreferencesFragment;
import com.evrevia.activity.fragments.prefs.GeneralPreferencesFragment;
import com.evrevia.activity.fragments.prefs.LanguagePreferencesFragment;
import com.evrevia.activity.fragments.prefs.MapPreferencesFragment;
import com.evrevia.activity.fragments.prefs.PluginsPreferencesFragment;
import com.evrevia.activity.fragments.prefs.StoragePreferencesFragment;
import com.evrevia.annotation.InjectView;
import com.evrevia.ui.TabPagerLinker;

public class PreferencesActivity extends BaseLocationActivity {

    @InjectView(id = R.id.pager)
    protected ViewPager viewPager;
    @InjectView(id = R.id.sliding_tabs)
    protected TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_preferences);
        // Uses the support fragment manager, which creates the page fragments from the classes
        // registered below.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addPage(getString(R.string.prefs_title_general),GeneralPreferencesFragment.class);
        pagerAdapter.addPage(getString(R.string.prefs_title_language),LanguagePreferencesFragment.class);
        pagerAdapter.addPage(getString(R.string.prefs_title_gc_live),GcComPreferencesFragment.class);
        pagerAdapter.addPage(getString(R.string.prefs_title_map),MapPreferencesFragment.class);
        pagerAdapter.addPage(getString(R.string.prefs_title_storage),StoragePreferencesFragment.class);
        pagerAdapter.addPage(getString(R.string.prefs_title_plugins),PluginsPreferencesFragment.class);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.theme_pagemargin));
        // The limit of 100 is more than the six pages, so every page stays alive once created and
        // swiping between tabs never rebuilds one.
        viewPager.setOffscreenPageLimit(100);
        // Linked after the adapter is set so the tabs can take their titles from the pages.
        TabPagerLinker.link(tabLayout, viewPager);
    }
}
