/*
 * Shows a small dashboard tile with one live reading the user can choose, such as the time,
 * position, GPS accuracy, battery level or details of the marked geocache. Each reading is a
 * DashOption constant that carries a long name for the picker, a short title, a refresh interval
 * and an UpdateFunc that writes into the info TextView. init inflates the layout and takes the
 * starting option from the layout attribute, then from saved preferences. setOption restarts the
 * updateTask loop on the view's Handler, and start and stop pair that loop with the heading
 * listener. setMarker loads the geocache for a waypoint and restarts the loop so marker-based
 * readings refresh.
 */
package com.evrevia.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.compass.LocationService;
import com.evrevia.compass.RawHeading;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.logtype.LogType;
import com.evrevia.geocache.Geocache;
import com.evrevia.geocache.LogEntry;
import com.evrevia.ui.listeners.waypoint.Waypoint;
import com.evrevia.util.DateFormatter;
import com.evrevia.util.Position;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.UnitFormatter;
import com.evrevia.util.astro.SunCalculator;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class DashView extends LinearLayout implements View.OnClickListener {

	/**
	 * Static, so every DashView shares the last heading reported to any registered listener;
	 * HEADING reads it on each tick instead of getting it passed in.
	 */
	private static float heading = 0.0F;

	private TextView infoView;
	private TextView titleView;
	private Handler handler;
	private DashOption option;
	private Waypoint marker;
	private Geocache geocache;
	private String optionKey;

	/**
	 * Registered in start and removed in stop, so the shared heading only changes while at least
	 * one tile is running.
	 */
	private RawHeading locationListener = new RawHeading() {

        @Override
		public void onHeadingChanged(Float value) {
			heading = value;
		}
	};

	/**
	 * Draws the current option once, then reposts itself while the interval is positive; options
	 * with an interval of -1 are drawn only once for each start call.
	 */
	Runnable updateTask = new Runnable() {

		@Override
		public void run() {
			if (option != null) {
				option.mUpdateFunc.update(infoView, marker, geocache);
				if (option.mUpdateInterval > 0) {
					handler.postDelayed(updateTask, option.mUpdateInterval);
				}
			}
		}

	};

	public DashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public DashView(Context context) {
		super(context);
		init(null);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public DashView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * Resolves enum labels through the application context, because the DashOption constants are
	 * built in a static initializer with no view context.
	 */
	private static String appString(int id) {
		return MainApplication.getAppContext().getString(id);
	}

	/**
	 * Layout order matters: the child views must exist before the listeners, the Handler and the
	 * first setOption. The default TIME_OF_DAY is replaced first by the XML attribute and then by
	 * any saved preference.
	 */
	public void init(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.dashview, this, true);

		infoView = (TextView) findViewById(R.id.txt_info);
		titleView = (TextView) findViewById(R.id.txt_title);
		setOnClickListener(this);
		infoView.setOnClickListener(this);
		titleView.setOnClickListener(this);
		handler = new Handler();
		infoView.setText("---");
		titleView.setText("");
		option = DashOption.TIME_OF_DAY;
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DashView);
			for (int i = 0; i < a.getIndexCount(); i++) {
				int attr = a.getIndex(i);
				switch (attr) {
				// Index 0 of the DashView styleable holds an enum constant name such as "SPEED";
				// valueOf throws on an unknown or null name, and the catch keeps the option
				// already chosen.
				case 0:
					String str = a.getString(attr);
					try {
						option = DashOption.valueOf(str);
					} catch (Exception e) {
					}
					break;
				}
			}
			// The TypedArray has to be recycled once its values are read, since the framework
			// reuses these arrays.
			a.recycle();
		}
		// The preference key is built from the view's resource entry name. Each DashView therefore
		// needs its own id to keep a separate stored choice.
		// Without an id there is no entry name, so no choice is read or stored.
		optionKey = this.getId() == View.NO_ID ? null
				: "dashview_option_" + getResources().getResourceEntryName(this.getId());
		if (optionKey != null) {
			// The stored value is the option's long name. A name that no longer matches any
			// option, for example after a language change, resolves to TIME_OF_DAY through
			// fromLongName.
			option = DashOption.fromLongName(PreferenceMigrator.getPrefs().getString(optionKey, option.mLongName));
		}
		setOption(option);
	}

	/**
	 * The title comes from the field this.option, not from the parameter, so callers assign the
	 * field before they call this, as init and onClick do.
	 */
	private void setOption(DashOption option) {
		if (option == null) {
			return;
		}
		stop();
		// Resets the text to 22 dip because CACHE_LOCATION and LOCATION shrink it to 14 for their
		// two-line output; without this, a later option would keep the small size.
		infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		titleView.setText(this.option.mShortName);
		start();
	}

	@Override
	public void onClick(View v) {
		// The dialog lists the long names in alphabetical order, and the callback maps the chosen
		// text back to an option.
		new MaterialDialog.Builder(getContext()).items(DashOption.getLongNames()).itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View v, int which, CharSequence txt) {
				option = DashOption.fromLongName(txt.toString());
				setOption(option);
				if (optionKey != null) {
					// toString returns the long name, which matches the format init reads back
					// through fromLongName.
					PreferenceMigrator.getPrefs().edit().putString(optionKey, option.toString()).apply();
				}
			}
		}).show();
	}

	/**
	 * Calls stop first so that repeated starts neither chain a second update loop nor register the
	 * heading listener twice; the first update then runs synchronously.
	 */
	public void start() {
		stop();
		MainApplication.getInstance().addSensorListener(locationListener);
		updateTask.run();
	}

	/**
	 * removeCallbacks drops only the pending repost; an update that is already running will still
	 * finish.
	 */
	public void stop() {
		handler.removeCallbacks(updateTask);
		MainApplication.getInstance().removeSensorListener(locationListener);
	}

	/**
	 * A null waypoint clears the geocache too, so the cache-based options fall back to "---".
	 */
	public void setMarker(Waypoint waypoint) {
		marker = waypoint;
		if (marker == null) {
			geocache = null;
		} else {
			try {
				// Single quotes in the code are doubled to keep the value inside the SQL string
				// literal, e.g. O'X becomes 'O''X'. Any load failure leaves the geocache null.
				geocache = CacheStore.loadCache(marker.getUrl(),
						"code='" + String.valueOf(marker.getCode()).replace("'", "''") + "'");
			} catch (Exception e) {
				geocache = null;
			}
		}
		// Restarting redraws at once, which one-shot options with interval -1 need in order to
		// show the new marker at all.
		start();
	}

	private static abstract class UpdateFunc {
		public abstract void update(TextView view, Waypoint marker, Geocache geocache);
	}

	/**
	 * The constructor order is long name, short title, refresh interval in milliseconds (-1 means
	 * drawn once per start), then the function that renders the value.
	 */
	private enum DashOption {
		ACCURACY(appString(R.string.dash_long_accuracy), appString(R.string.dash_short_accuracy), 1000, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				float accuracy = LocationService.lastLocation.getAccuracy();
				// An accuracy of 0 means none is known, so the text is blanked; otherwise it is
				// shown with a plus-minus sign, e.g. "± 5 m".
				view.setText(accuracy > 0 ? "\u00b1 " + UnitFormatter.formatDistance(accuracy) : "");
			}
		}),
		BATTERY_LEVEL(appString(R.string.dash_long_battery_level), appString(R.string.dash_short_battery_level), 10000, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				// Registering a null receiver for the sticky battery broadcast returns its last
				// Intent without subscribing; EXTRA_LEVEL defaults to 0 when absent.
				Intent intent = MainApplication.getAppContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				view.setText(level + " %");
			}
		}),
		BEARING(appString(R.string.dash_long_bearing), appString(R.string.dash_short_bearing), 1000, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				if (waypoint != null) {
					float bearing = LocationService.lastLocation.bearingTo(waypoint.toLocation());
					// bearingTo returns -180 to 180 degrees; negative values are shifted by 360
					// into compass form, e.g. -90 becomes 270 °.
					view.setText(Math.round(bearing < 0 ? bearing + 360 : bearing) + " \u00B0");
					
				} else {
					view.setText("---");
				}
			}
		}),
		CACHE_LOCATION(appString(R.string.dash_long_cache_location), appString(R.string.dash_short_cache_location), -1, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				// Two stacked lines need the smaller 14 dip size; setOption restores 22 dip when
				// the option changes.
				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				if (waypoint != null) {
					view.setText(new Position(waypoint.toLocation()).latitude.toString() + "\n"
							+ new Position(waypoint.toLocation()).longitude.toString());
				} else {
					view.setText("---");
				}
			}
		}),
		DATE(appString(R.string.dash_long_date), appString(R.string.dash_short_date), 1000, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				view.setText(DateFormatter.formatLongDate(new java.util.Date()));
			}
		}),
		DISTANCE_TO_DEST(appString(R.string.dash_long_dist_to_dest), appString(R.string.dash_short_dist_to_dest), 1000, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				if (waypoint != null) {
					float distance = LocationService.lastLocation.distanceTo(waypoint.toLocation());
					view.setText(UnitFormatter.formatDistance(distance));
				} else {
					view.setText("---");
				}
			}
		}),
		ELEVATION(appString(R.string.dash_long_elevation), appString(R.string.dash_short_elevation), 1000, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				view.setText(UnitFormatter.formatAltitude(LocationService.lastLocation.getAltitude()));
			}
		}),
		DIFFICULTY_TERRAIN(appString(R.string.dash_long_dif_ter), appString(R.string.dash_short_dif_ter), -1, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				if (g != null) {
					view.setText(g.difficulty + " / " + g.terrain);
				} else {
					view.setText("---");
				}
			}
		}),
		GPS_SIGNAL_STRENGTH(appString(R.string.dash_long_gps_strength), appString(R.string.dash_short_gps_strength), 1000, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				// When no LocationService instance exists, the previous text stays unchanged.
				if (LocationService.instance != null) {
					view.setText(LocationService.instance.getSatelliteSummary());
				}
			}
		}),
		GCCODE(appString(R.string.dash_long_gc_code), appString(R.string.dash_short_gc_code), -1, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				if (waypoint != null) {
					view.setText(waypoint.getCode());
				} else {
					view.setText("---");
				}
			}
		}),
		HEADING(appString(R.string.dash_long_heading), appString(R.string.dash_short_heading), 1000, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				if (waypoint != null) {
					// Same normalization as BEARING, e.g. -45 shows as 315 °, but it is shown only
					// while a waypoint is set.
					float value = heading;
					view.setText(Math.round(value < 0 ? value + 360 : value) + " \u00B0");
				} else {
					view.setText("---");
				}
			}
		}),
		LOCATION(appString(R.string.dash_long_lat_lon), appString(R.string.dash_short_lat_lon), 1000, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				view.setText(new Position(LocationService.lastLocation).latitude.toString() + "\n"
						+ new Position(LocationService.lastLocation).longitude.toString());
			}
		}),
		LATITUDE(appString(R.string.dash_long_latitude), appString(R.string.dash_short_latitude), 1000, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				view.setText(new Position(LocationService.lastLocation).latitude.toString());
			}
		}),
		LONGITUDE(appString(R.string.dash_long_longitude), appString(R.string.dash_short_longitude), 1000, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				view.setText(new Position(LocationService.lastLocation).longitude.toString());
			}
		}),
		LAST_4_LOGS(appString(R.string.dash_long_last_4_logs), appString(R.string.dash_short_last_4_logs), -1, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				if (g != null) {
					// Logs are loaded into the geocache on each draw, before the code reads
					// g.logs.
					CacheStore.loadLogs(g);
					int count = Math.min(4, g.logs.size());
					// Builds one space-dash pair per log, up to four; with 3 logs the text is " -
					// - -", and each dash at index 1, 3 and 5 is covered by that log's icon span.
					SpannableString str = new SpannableString(" - - - -".substring(0, count * 2));
					for (int i = 0; i < count; i++) {
						try {
							LogEntry log = g.logs.get(i + 0);
							ImageSpan span = new ImageSpan(view.getContext(), log.type.iconResId);
							// force baseline alignment of the icon through reflection
							try {
								// Sets the private alignment field so the icon sits on the text
								// baseline; if reflection fails, the span keeps its default
								// alignment.
								Field field = DynamicDrawableSpan.class.getDeclaredField("mVerticalAlignment");
								field.setAccessible(true);
								try {
									field.set(span, DynamicDrawableSpan.ALIGN_BASELINE);
								} catch (Exception e) {
								}
							} catch (Exception e) {
							}
							// Span i covers only the dash character [2i+1, 2i+2); an exception for
							// a single log skips that icon and leaves its dash visible.
							str.setSpan(span, i * 2 + 1, i * 2 + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} catch (Exception e) {
						}
					}
					// With no logs the string is empty, so "---" is shown instead of a blank line.
					if (StringUtils.isEmpty(str)) {
						view.setText("---");
					} else {
						view.setText(str);
					}
				} else {
					view.setText("---");
				}
			}
		}),
		LAST_FOUND_DATE(appString(R.string.dash_long_last_found_date), appString(R.string.dash_short_last_found_date), -1, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				if (g != null) {
					CacheStore.loadLogs(g);
					String text = "---";
					if (g.logs.size() > 0) {
						LogType type = g.getFoundLogType();
						// Shows the date of the first log, in the order loadLogs supplies them,
						// whose type equals the geocache's found log type; without a match the
						// text stays "---".
						for (LogEntry log : g.logs) {
							if (log.type.equals(type)) {
								text = log.date;
								break;
							}
						}
					}
					view.setText(text);
				} else {
					view.setText("---");
				}
			}
		}),
		SIZE(appString(R.string.dash_long_size), appString(R.string.dash_short_size), -1, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				if (g != null) {
					view.setText(g.containerType);
				} else {
					view.setText("---");
				}
			}
		}),
		SPEED(appString(R.string.dash_long_speed), appString(R.string.dash_short_speed), 1000, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				view.setText(UnitFormatter.formatSpeed(LocationService.lastLocation.getSpeed()));
			}
		}),
		SUNSET(appString(R.string.dash_long_sunset), appString(R.string.dash_short_sunset), -1, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				// Computed from the last location and the default time zone for today's date; with
				// interval -1 it is not refreshed until the next start.
				view.setText(DateFormatter.formatShortTime((new SunCalculator(LocationService.lastLocation,
						TimeZone.getDefault().getID())).getSunset(Calendar.getInstance()).getTime()));
			}
		}),
		SUNRISE(appString(R.string.dash_long_sunrise), appString(R.string.dash_short_sunrise), -1, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				view.setText(DateFormatter.formatShortTime((new SunCalculator(LocationService.lastLocation,
						TimeZone.getDefault().getID())).getSunrise(Calendar.getInstance()).getTime()));
			}
		}),
		TIME_OF_DAY(appString(R.string.dash_long_time), appString(R.string.dash_short_time), 1000, new UpdateFunc() {
			@Override
			public void update(TextView view, Waypoint waypoint, Geocache g) {
				view.setText(DateFormatter.formatMediumTime(new java.util.Date()));
			}
		});

		public String mLongName;
		public String mShortName;
		public UpdateFunc mUpdateFunc;
		public int mUpdateInterval;
		/**
		 * values() returns a new array, so sorting this copy leaves the declaration order that
		 * values() returns unchanged.
		 */
		private static DashOption[] sortedValues = DashOption.values();
		private static Vector<String> longNames;
		
		static {
			longNames = new Vector<String>();
			for (DashOption option : values()) longNames.add(option.mLongName);
			Collections.sort(longNames); 
			// Sorts by long name so the picker lists the options alphabetically in the current
			// language.
			Arrays.sort(sortedValues, new Comparator<DashOption>() {
				@Override
				public int compare(DashOption lhs, DashOption rhs) {
					return lhs.mLongName.compareTo(rhs.mLongName);
				}
			});
		}

		private DashOption(String longName, String shortName, int updateInterval, UpdateFunc updateFunc) {
			mLongName = longName;
			mShortName = shortName;
			mUpdateFunc = updateFunc;
			mUpdateInterval = updateInterval;
		}

		@Override
		public String toString() {
			return mLongName;
		}

		/**
		 * Linear scan over all options; a null or unmatched name returns TIME_OF_DAY, so callers
		 * always get a usable option.
		 */
		public static DashOption fromLongName(String name) {
			for (DashOption option : DashOption.values()) {
				if (option.mLongName.equals(name)) {
					return option;
				}
			}
			return TIME_OF_DAY;
		}

		public static DashOption[] getSortedValues() {
			return sortedValues;
		}

		/**
		 * The names follow sortedValues, so the dialog's item order matches the alphabetical
		 * option order.
		 */
		public static String[] getLongNames() {
			DashOption[] options = getSortedValues();
			String[] names = new String[options.length];
			for (int i = 0; i < options.length; i++) names[i] = options[i].toString();
			return names;
		}
	}

}
