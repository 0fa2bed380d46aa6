/*
 * Declares a view type whose behaviour all comes from SearchViewBase. Its three constructors match
 * the forms Android uses to build views from code and from XML layouts, so layouts can name it
 * directly.
 */
package com.evrevia.ui;

import android.content.Context;
import android.util.AttributeSet;

import common.internal.ui.SearchViewBase;

/**
 * Adds nothing but the three standard view constructors, each passing straight to SearchViewBase.
 */
public class AdvancedSearchView extends SearchViewBase {

    public AdvancedSearchView(Context context) {
        super(context);
    }

    public AdvancedSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
