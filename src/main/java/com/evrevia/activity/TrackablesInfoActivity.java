/*
 * Location-aware activity that, after the base onCreate, only sets the act_trackableinfo layout
 * and adds no behaviour of its own.
 */
package com.evrevia.activity;

import android.os.Bundle;

import com.evrevia.R;
import com.evrevia.activity.base.BaseLocationActivity;

public class TrackablesInfoActivity extends BaseLocationActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_trackableinfo);
	}
}
