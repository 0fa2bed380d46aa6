package com.evrevia.ui;

import android.content.Context;
import android.util.AttributeSet;

import common.internal.ui.SearchViewBase;

/**
 * Adds nothing but the three standard view constructors, each passing straight to SearchViewBase.
 */
public class AdvancdedSearchView extends SearchViewBase {

    public AdvancdedSearchView(Context context) {
        super(context);
    }

    public AdvancdedSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancdedSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
