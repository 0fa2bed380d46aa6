/*
 * Builds a drawer screen: the drawer layout goes inside the ad wrapper, the screen layout into
 * content_frame and menuView into left_drawer, then the root becomes the activity's content and is
 * returned.
 */
package com.evrevia.activity.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrevia.R;

public class DrawerLayoutHelper {

	public static View wrapWithDrawer(Activity activity, final int layoutResId, View menuView) {
		ViewGroup root = AdHelper.createAdLayout(activity, R.layout.navigation_drawer);
		LayoutInflater.from(activity).inflate(layoutResId, (ViewGroup) root.findViewById(R.id.content_frame));
		((LinearLayout) root.findViewById(R.id.left_drawer)).addView(menuView);
		// Passing a View calls the View overload, so BaseActivity hosts do not wrap it a second
		// time.
		activity.setContentView(root);
		return root;
	}
}
