package com.evrevia.activity.fragments.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;

import java.util.ArrayList;

/**
 * Adapter for switching between swipeable fragments
 *
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * pairs of (title, class name)
     */
    private ArrayList<Pair<String, String>> pages = new ArrayList<Pair<String, String>>();

    private FragmentManager fragmentManager;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);

        this.fragmentManager = fm;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions past the last added page return null instead of throwing.
        if (position >= pages.size()) return null;
        String pageClass = pages.get(position).second;

        // reuse a fragment of this class the manager already holds
        if (fragmentManager.getFragments() != null) {
            for (Fragment f : fragmentManager.getFragments()) {
                if (f != null && f.getClass().getName().equals(pageClass)) {
                    return f;
                }
            }
        }
        try {
            // Needs an accessible no-argument constructor. Any reflection failure returns null.
            return (Fragment) Class.forName(pageClass).newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position >= pages.size()) return null;
        return pages.get(position).first;
    }

    /**
     * Adds a new page
     *
     * @param title Title of the page
     * @param clazz Fragment class
     */
    public void addPage(String title, Class<? extends Fragment> clazz) {
        pages.add(new Pair<String, String>(title, clazz.getName()));
    }
}
