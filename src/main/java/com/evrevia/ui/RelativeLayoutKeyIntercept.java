/*
 * Intercepts the Back key before the input method sees it when the hosting context implements
 * Validatable.
 */
package com.evrevia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class RelativeLayoutKeyIntercept extends RelativeLayout {
	public RelativeLayoutKeyIntercept(Context context) {
		super(context);
	}

	public RelativeLayoutKeyIntercept(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RelativeLayoutKeyIntercept(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (getContext() != null && getContext() instanceof Validatable) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				KeyEvent.DispatcherState state = getKeyDispatcherState();
				if (state != null) {
					// A first down press is tracked and consumed; on its matching, uncanceled up,
					// Back is consumed only if isValid returns true, otherwise normal dispatch
					// handles it.
					if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
						state.startTracking(event, this);
						return true;
					} else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()
							&& state.isTracking(event)) {
						if (((Validatable) getContext()).isValid()) {
							return true;
						}
					}
				}
			}
		}
		// Also reached for repeated presses, untracked or canceled releases, and when there is no
		// dispatcher state.
		return super.dispatchKeyEventPreIme(event);
	}
}
