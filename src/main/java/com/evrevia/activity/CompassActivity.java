/*
 * Displays a compass rose and a needle that points to a geocache or one of its waypoints, along
 * with six dashboard views bound to the same marker. The cache code and database name arrive as
 * bundle fields. If either is missing, or the cache cannot be loaded, the activity finishes before
 * any layout is set. Heading updates rotate both images, while location updates only store the fix
 * used for the needle's bearing. onResume and onPause pair the starting and stopping of the
 * dashboards with adding and removing the heading listener. A switch saves whether the bottom
 * dashboard row is shown and animates it in or out.
 */
package com.evrevia.activity;

import android.database.DatabaseUtils;
import android.graphics.Matrix;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.ResourceHelper;
import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.InjectView;
import com.evrevia.annotation.Persisted;
import com.evrevia.compass.LocationService;
import com.evrevia.compass.RawHeading;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.geocache.Geocache;
import com.evrevia.geocache.Waypoint;
import com.evrevia.ui.DashView;
import com.evrevia.util.PreferenceMigrator;

public class CompassActivity extends BaseLocationActivity
{
	/**
	 * Required together with databaseName: onCreate finishes without either one.
	 */
	@BundleField(key = "com.evrevia.extra.gccode")
	@Persisted
	private String gcCode;

	@BundleField(key = "com.evrevia.extra.database")
	@Persisted
	private String databaseName;

	/**
	 * Optional. When it is set and the cache contains a waypoint with this id, the title,
	 * dashboards and needle target that waypoint. Otherwise they fall back to the cache itself.
	 */
	@BundleField(key = "com.evrevia.extra.waypoint_id")
	@Persisted
	private String waypointId;

	@InjectView(id = R.id.mycompass)
	private ImageView compassView;

	@InjectView(id = R.id.myneedle)
	private ImageView needleView;

	@InjectView(id = R.id.dashview1)
	private DashView dashView1;

	@InjectView(id = R.id.dashview2)
	private DashView dashView2;

	@InjectView(id = R.id.dashview3)
	private DashView dashView3;

	@InjectView(id = R.id.dashview4)
	private DashView dashView4;

	@InjectView(id = R.id.dashview5)
	private DashView dashView5;

	@InjectView(id = R.id.dashview6)
	private DashView dashView6;

	@InjectView(id = R.id.dashviewBottomRow)
	private LinearLayout dashBottomRow;

	@InjectView(id = R.id.btnDashToggle)
	private SwitchCompat dashToggle;

	private Waypoint waypoint;
	private Geocache geocache;

	/**
	 * The latest position fix. It stays null until LocationService has a fix or the first update
	 * arrives, and while it is null the needle is hidden.
	 */
	private Location lastLocation;

	@Override
	public void onLocationChanged(Location location)
	{
		setLastLocation(location);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The early return comes before setContentView, so the injected views are never touched on
		// this path.
		if (gcCode == null || databaseName == null) {
			finish();
			return;
		}

		// sqlEscapeString quotes and escapes the code. For example, GC1 becomes 'GC1', giving the
		// selection code='GC1'.
		geocache = CacheStore.loadCache(databaseName, "code=" + DatabaseUtils.sqlEscapeString(gcCode));
		if (geocache == null) {
			finish();
			return;
		}

		if (waypointId != null)
			waypoint = geocache.findWaypoint(waypointId);

		// When the preference has never been stored, it defaults to true and the screen is kept
		// on.
		if (PreferenceMigrator.getPrefs().getBoolean(ResourceHelper.PrefKeys.stayAwakeMapPref, true))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.act_compass);

		// This marker type comes from the ui.listeners.waypoint package and is distinct from the
		// geocache Waypoint field.
		com.evrevia.ui.listeners.waypoint.Waypoint marker;
		if (waypoint != null)
			marker = waypoint.getMarker();
		else
			marker = geocache.getMarker();

		View custActBarView = LayoutInflater.from(this).inflate(R.layout.custom_act_bar_view, null);
		TextView actionBarTitle = (TextView) custActBarView.findViewById(R.id.act_bar_title);
		actionBarTitle.setText(marker.getLabel());
		getSupportActionBar().setIcon(geocache.getIcon(true));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setCustomView(custActBarView);

        // Defaults to the large layout. When the saved value is false, the bottom row is hidden at
        // once, with no animation.
        boolean dashViewSizeLarge = PreferenceMigrator.getPrefs().getBoolean(ResourceHelper.PrefKeys.dashviewSizeLargePref, true);
		dashToggle.setChecked(dashViewSizeLarge);
        dashBottomRow.setVisibility(dashViewSizeLarge ? View.VISIBLE : View.GONE);
        dashToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only the bottom-row views 5 and 6 follow the switch; views 1 to 4 keep running.
                // The choice is saved on every toggle.
                if(!isChecked) {
                    dashView5.stop();
                    dashView6.stop();
                    collapse(dashBottomRow);
                } else {
                    dashView5.start();
                    dashView6.start();
                    expand(dashBottomRow);
                }
                PreferenceMigrator.getPrefs().edit().putBoolean(ResourceHelper.PrefKeys.dashviewSizeLargePref, isChecked).apply();
            }
        });

		dashView1.setMarker(marker);
		dashView2.setMarker(marker);
		dashView3.setMarker(marker);
		dashView4.setMarker(marker);
		dashView5.setMarker(marker);
		dashView6.setMarker(marker);
		// Seeds the needle with the service's last known fix so that it can appear before the
		// first update arrives.
		setLastLocation(LocationService.lastLocation);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Every dashboard runs, and headings arrive, only between onResume and onPause.
		dashView1.start();
		dashView2.start();
		dashView3.start();
		dashView4.start();
		dashView5.start();
		dashView6.start();
		MainApplication.getInstance().addSensorListener(locationListener);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		dashView1.stop();
		dashView2.stop();
		dashView3.stop();
		dashView4.stop();
		dashView5.stop();
		dashView6.stop();
		MainApplication.getInstance().removeSensorListener(locationListener);
	}

	public void setLastLocation(Location lastLocation)
	{
		this.lastLocation = lastLocation;
	}

	/**
	 * Each heading change redraws the rose and needle right away; the stored location is not
	 * updated here.
	 */
	private RawHeading locationListener = new RawHeading()
	{
		@Override
		public void onHeadingChanged(Float heading)
		{
			rotateCompass(heading);
		}
	};

	/**
	 * Scales each image so that its intrinsic width fills the smaller padded side, rotates it
	 * about the centre of that square, then shifts it to centre it. For example, a 400x300 view
	 * with no padding and a 200-wide drawable gives a dimension of 300, a scale of 1.5, a rotation
	 * about (150,150) and a shift of (50,0).
	 */
	private void rotateCompass(float azimuth)
	{
		final float availableWidth =
				compassView.getWidth() - compassView.getPaddingLeft() - compassView.getPaddingRight();
		final float availableHeight =
				compassView.getHeight() - compassView.getPaddingBottom() - compassView.getPaddingTop();

		final float compassDimension = Math.min(availableWidth, availableHeight);

		Matrix compassMatrix = compassView.getImageMatrix();
		compassMatrix.setTranslate(0, 0);
		compassMatrix.postScale(compassDimension / compassView.getDrawable().getIntrinsicWidth(),
				compassDimension / compassView.getDrawable().getIntrinsicWidth());
		// Rotating by the negated azimuth turns the rose against the device: a heading of 90 turns
		// it 90 degrees counter-clockwise, so its north mark points to the left.
		compassMatrix.postRotate(-azimuth, compassDimension / 2,
				compassDimension / 2);
		compassMatrix.postTranslate((availableWidth - compassDimension) / 2,
				(availableHeight - compassDimension) / 2);
		compassView.setImageMatrix(compassMatrix);
		compassView.setScaleType(ImageView.ScaleType.MATRIX);
		compassView.invalidate();

		// Without a fix the rose still turns, but the needle is hidden and left unchanged.
		if (lastLocation == null) {
			needleView.setVisibility(View.INVISIBLE);
			return;
		}
		needleView.setVisibility(View.VISIBLE);
		Matrix needleMatrix = needleView.getImageMatrix();
		needleMatrix.setTranslate(0, 0);
		needleMatrix.postScale(compassDimension / needleView.getDrawable().getIntrinsicWidth(),
				compassDimension / needleView.getDrawable().getIntrinsicWidth());
		// The needle turns by the bearing minus the heading. For example, a bearing of 45 with a
		// heading of 90 rotates it by -45, pointing it 45 degrees left of the device top.
		if (waypoint != null)
			needleMatrix.postRotate(-(azimuth - lastLocation.bearingTo(waypoint.getLocation())),
					compassDimension / 2, compassDimension / 2);
		else
			needleMatrix.postRotate(-(azimuth - lastLocation.bearingTo(geocache.getLocation())),
					compassDimension / 2, compassDimension / 2);
		needleMatrix.postTranslate((availableWidth - compassDimension) / 2,
				(availableHeight - compassDimension) / 2);
		needleView.setImageMatrix(needleMatrix);
		needleView.setScaleType(ImageView.ScaleType.MATRIX);
		needleView.invalidate();
	}

    /**
     * Measures the target height, sets the height to 0, makes the view visible, and grows the
     * height linearly. The last frame sets MATCH_PARENT instead of a fixed pixel count.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.MATCH_PARENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };

        // 8 ms per dp of height, with the dp value truncated before the multiply. For example, 240
        // px at density 2 gives 120 dp, or 960 ms.
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density) * 8);
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its last measured height and sets it to GONE on the final frame. The
     * leftover small height does no harm, because expand resets it to 0.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };

        // Collapse takes 8 ms per dp of height
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density) * 8);
        v.startAnimation(a);
    }
}
