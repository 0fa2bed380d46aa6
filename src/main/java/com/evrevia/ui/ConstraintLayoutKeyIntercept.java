/*
 * A ConstraintLayout that catches the back key before the input method sees it and offers it to
 * its context when that context is BackPressAware. The press is tracked on key-down. On a
 * matching, non-cancelled key-up, consumeBackPress decides whether the press is swallowed;
 * otherwise the event goes on to the default dispatch.
 */
package com.evrevia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import common.internal.ui.BackPressAware;

public class ConstraintLayoutKeyIntercept extends ConstraintLayout {

	public ConstraintLayoutKeyIntercept(Context context) {
		super(context);
	}

	public ConstraintLayoutKeyIntercept(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConstraintLayoutKeyIntercept(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (getContext() != null && getContext() instanceof BackPressAware && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			KeyEvent.DispatcherState state = getKeyDispatcherState();
			if (state != null) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					// Claiming the first key-down lets the later key-up pass isTracking; key
					// repeats fall through to the default dispatch.
					state.startTracking(event, this);
					return true;
				} else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event)) {
					if (((BackPressAware)getContext()).consumeBackPress()) {
						return true;
					}
				}
			}
		}
        // Reached for other keys, for unconsumed back presses and when there is no dispatcher
        // state.
        return super.dispatchKeyEventPreIme(event);
    }
}
