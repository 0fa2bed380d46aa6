/*
 * Base for app fragments that keeps the instance across activity recreation and binds annotated
 * fields. onCreate fills fields from saved state or, on first creation, from the activity's intent
 * extras, and onSaveInstanceState writes them back. onActivityCreated injects the annotated views,
 * so subclasses touch views only after calling it.
 */
package com.evrevia.activity.fragments.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.evrevia.inject.binding.BundleInjector;
import com.evrevia.inject.binding.BundleStateSaver;
import com.evrevia.inject.binding.ViewInjector;
import com.evrevia.util.TraceLog;

public class BaseFragment extends Fragment {
    public BaseFragment() {
        // A retained instance keeps its fields when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // A failure is only logged, so annotated view fields may stay null.
            ViewInjector.injectFragmentViews(this);
        } catch (Exception e) {
            TraceLog.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence, and the activity intent extras are read only when there is
        // none. Fragment arguments are never read.
        if (savedInstanceState != null) {
            BundleStateSaver.restoreFromBundle(this, savedInstanceState);
        } else if (getActivity().getIntent().getExtras() != null) {
            BundleInjector.injectFromBundle(this, getActivity().getIntent().getExtras());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        BundleStateSaver.saveToBundle(this, outState);
    }

    public ActionBar getActionBar() {
        // Throws ClassCastException if the host activity is not an AppCompatActivity.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }
}
