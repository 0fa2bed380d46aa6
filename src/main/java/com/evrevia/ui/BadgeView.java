/*
 * Styles itself as a small white-on-red rounded label that starts hidden, then swaps the target in
 * its parent for a FrameLayout that holds the target and, on top, this badge. The position
 * constants only take effect through applyPosition. That method needs the badge to already sit in
 * the frame with FrameLayout params, so a position set before attaching is stored and applied once
 * attachToTarget runs. show and hide only change visibility; the frame stays in place either way.
 */
package com.evrevia.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small counter shown over a corner of another view. The target is wrapped in a frame that takes
 * its place in the parent, and the badge sits in that frame above it.
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private final View target;
	private int badgePosition = POSITION_TOP_RIGHT;

	/**
	 * The target must already be in a parent when this runs, otherwise attachToTarget returns
	 * early and the badge is never placed anywhere.
	 */
	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;

		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		// Converts 4 dp to pixels; at a density of 2 this gives 8 px of side padding and a 16 px
		// corner radius.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		setPadding(padding, 0, padding, 0);
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(padding * 2);
		background.setColor(Color.RED);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);

		if (target != null) {
			attachToTarget();
		}
	}

	private void attachToTarget() {
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent == null) {
			return;
		}
		// The frame takes the target's index and layout params, so the layout around it is unchanged.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		// A view can have only one parent, so the target must leave its old parent before the
		// frame can take it.
		parent.removeView(target);

		FrameLayout frame = new FrameLayout(getContext());
		parent.addView(frame, index, params);
		// The target goes in first and the badge second, because FrameLayout draws its children in
		// order and the badge must be drawn on top.
		frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		applyPosition();
	}

	/**
	 * One of the POSITION_ constants.
	 */
	public void setBadgePosition(int position) {
		badgePosition = position;
		applyPosition();
	}

	private void applyPosition() {
		// Before attaching, the params are not FrameLayout params, so a position set at that point
		// is only stored.
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		switch (badgePosition) {
			case POSITION_TOP_LEFT:
				params.gravity = Gravity.LEFT | Gravity.TOP;
				break;
			case POSITION_BOTTOM_LEFT:
				params.gravity = Gravity.LEFT | Gravity.BOTTOM;
				break;
			case POSITION_BOTTOM_RIGHT:
				params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				break;
			case POSITION_CENTER:
				params.gravity = Gravity.CENTER;
				break;
			// Covers POSITION_TOP_RIGHT and any value that is not one of the constants.
			default:
				params.gravity = Gravity.RIGHT | Gravity.TOP;
				break;
		}
		// Setting the params again makes the frame lay the badge out with the new gravity.
		setLayoutParams(params);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
