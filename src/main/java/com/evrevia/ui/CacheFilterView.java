/*
 * A filter drawer for geocache listings whose checkboxes, range bars and name field are turned
 * into the WHERE part of an SQL select on the Caches table, and whose state can be rebuilt from
 * such a WHERE string. initViews inflates the layout and wires listeners that keep three selection
 * counters and the summary labels up to date. The per-filter methods read the widgets and return
 * Conditions, which getQueryString and applyFilters combine and render. restoreFromQuery runs the
 * other way, matching the static regex patterns against the rendered text to set the widgets, so
 * the patterns must stay in step with how the filter methods render.
 */
package com.evrevia.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appyvet.materialrangebar.RangeBar;
import com.crashlytics.android.Crashlytics;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.api.SessionPrefs;
import com.evrevia.contentprovider.fieldnotes.FieldNoteStore;
import com.evrevia.event.NameFilter;
import com.evrevia.sql.Condition;
import com.evrevia.sql.SelectStatement;
import com.evrevia.sql.Table;
import com.evrevia.sql.conditions.AndCondition;
import com.evrevia.sql.conditions.ComparisonCondition;
import com.evrevia.sql.conditions.InCondition;
import com.evrevia.sql.conditions.NotCondition;
import com.evrevia.sql.conditions.SpaceNode;
import com.evrevia.sql.render.SqlWriter;
import com.evrevia.theme.ThemeUtils;
import com.evrevia.util.ScreenUtils;
import com.evrevia.util.TraceLog;

import java.text.DecimalFormatSymbols;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("ViewConstructor")
public class CacheFilterView extends LinearLayout {
	/**
	 * Matches either a single equality or an IN list; for the IN form, group 2 captures the
	 * quoted, comma-separated items with their surrounding spaces, as in " 'T', 'M' ".
	 */
	private static Pattern cacheTypePattern = Pattern.compile("Caches\\.CacheType = '(.*?)'|Caches\\.CacheType IN \\(( ('(.*?)',? )*)\\)");
	private static Pattern containerPattern = Pattern.compile("Caches\\.Container = '(.*?)'|Caches\\.Container IN \\(( ('(.*?)',? )*)\\)");
	/**
	 * Group 2 holds the value of a single equality; groups 4 and 5 hold the lower and upper bounds
	 * of the AND range form. Only ratings written as a digit 1 to 5, a dot and 0 or 5 are
	 * recognised.
	 */
	private static Pattern difficultyPattern = Pattern.compile("(Caches\\.Difficulty = ([1-5]\\.[05]))|(Caches\\.Difficulty >= ([1-5]\\.[05]) AND Caches\\.Difficulty <= ([1-5]\\.[05]))");
	private static Pattern terrainPattern = Pattern.compile("(Caches\\.Terrain = ([1-5]\\.[05]))|(Caches\\.Terrain >= ([1-5]\\.[05]) AND Caches\\.Terrain <= ([1-5]\\.[05]))");
	/**
	 * These three patterns only test whether the column appears at all, since the matching filters
	 * are added only when their checkbox is cleared.
	 */
	private static Pattern ownerIdPattern = Pattern.compile("Caches\\.OwnerId");
	private static Pattern archivedPattern = Pattern.compile("Caches\\.Archived");
	private static Pattern foundPattern = Pattern.compile("Caches\\.Found");
	/**
	 * Captures the text between the percent signs; parseCacheName undoes the quote and caret
	 * escaping in that text.
	 */
	private static Pattern cacheNamePattern = Pattern.compile("Caches\\.Name LIKE '%(.+?)%'");
	/**
	 * Same group layout as the difficulty pattern: group 2 for an exact count, groups 4 and 5 for
	 * a range.
	 */
	private static Pattern favPointsPattern = Pattern.compile("(Caches\\.FavPoints = ([0-9]+))|(Caches\\.FavPoints >= ([0-9]+) AND Caches\\.FavPoints <= ([0-9]+))");

	// Marker for "no restriction"; never added to the statement
	private static Condition allFilter = new SpaceNode();

	/**
	 * Maps each favorites range bar pin index to a point count; the last entry, Integer.MAX_VALUE,
	 * is the open upper end shown as infinity.
	 */
	private static final int[] favPointSteps = { 0, 1, 5, 10, 25, 50, 100, 500, Integer.MAX_VALUE };

	/**
	 * Clamps out-of-range indices to the ends of the table, e.g. -1 gives 0 and 12 gives
	 * Integer.MAX_VALUE.
	 */
	protected static int favPointAt(int step) {
		if (step < 0)
			return favPointSteps[0];
		else if (step < favPointSteps.length)
			return favPointSteps[step];
		else
			return favPointSteps[favPointSteps.length - 1];
	}

	/**
	 * Returns the first step whose value is at least favPoints, so values between steps round up:
	 * 30 gives step 5 (value 50), and 0 gives step 0. Anything above 500 lands on the last step.
	 */
	protected static int stepForFavPoints(int favPoints) {
		for (int i = 0; i < favPointSteps.length; i++) {
			if (favPoints <= favPointSteps[i])
				return i;
		}
		return favPointSteps.length - 1;
	}

	/**
	 * Caught by getQueryString and applyFilters, which then give up on building a selection.
	 */
	private static class FilterException extends RuntimeException {
	}
	/**
	 * Map the codes stored in the Container and CacheType columns to the checkbox ids;
	 * restoreFromQuery uses them to check the boxes for parsed values and to clear every box
	 * first.
	 */
	private static final TreeMap<String, Integer> sizeIds = new TreeMap<String, Integer>();
	private static final TreeMap<String, Integer> cacheTypeIds = new TreeMap<String, Integer>();
	static {
		sizeIds.put("Micro", R.id.chk_size_micro);
		sizeIds.put("Small", R.id.chk_size_small);
		sizeIds.put("Regular", R.id.chk_size_regular);
		sizeIds.put("Large", R.id.chk_size_large);
		sizeIds.put("Not chosen", R.id.chk_size_not_chosen);
		sizeIds.put("Other", R.id.chk_size_other);
		sizeIds.put("Virtual", R.id.chk_size_virtual);

		cacheTypeIds.put("T", R.id.chk_tradi);
		cacheTypeIds.put("M", R.id.chk_multi);
		cacheTypeIds.put("U", R.id.chk_mystery);
		cacheTypeIds.put("B", R.id.chk_letterbox);
		cacheTypeIds.put("R", R.id.chk_earth);
		cacheTypeIds.put("V", R.id.chk_virtual);
		cacheTypeIds.put("W", R.id.chk_webcam);
		cacheTypeIds.put("I", R.id.chk_wherigo);
		cacheTypeIds.put("Y", R.id.chk_waymark);
		cacheTypeIds.put("G", R.id.chk_benchmark);
		cacheTypeIds.put("E", R.id.chk_event);
		cacheTypeIds.put("C", R.id.chk_cito);
		cacheTypeIds.put("Z", R.id.chk_mega_giga);
		cacheTypeIds.put("Q", R.id.chk_lab);
		cacheTypeIds.put("X", R.id.chk_rest);
	}

	/**
	 * Counters start at the full totals (15 types, 7 sizes, 3 statuses), which the filter methods
	 * read as "everything selected" and turn into no condition.
	 */
	protected int selectedTypeCount = 15;
	private int selectedSizeCount = 7;
	private int selectedStatusCount = 3;

	/**
	 * Builds the widgets first so restoreFromQuery has views to set from the given WHERE text.
	 */
	public CacheFilterView(final Context context, String query) {
		super(context);
		initViews(context);
		this.restoreFromQuery(query);
	}

	/**
	 * Without a query no restore runs, so widget state and the counters keep their starting
	 * values.
	 */
	public CacheFilterView(Context context) {
		super(context);
		this.initViews(context);
	}

	public CacheFilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initViews(context);
	}

	public CacheFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initViews(context);
	}

	private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Shows the clear button only while the name field holds text.
			if (((EditText) findView(R.id.txt_cachename)).getText().toString().equals(""))
				findViewById(R.id.imgClearSearch).setVisibility(GONE);
			else
				findViewById(R.id.imgClearSearch).setVisibility(VISIBLE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	/**
	 * The inflated layout is added before any lookup, because during construction findView
	 * searches from this view's own root and would find nothing otherwise.
	 */
	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.drawer_filter, null);
		this.addView(rootView);
		((ImageButton) findViewById(R.id.imgClearSearch)).setImageDrawable(getResources().getDrawable(ThemeUtils.getThemedDrawable(R.drawable.ic_clear_dark)));
		
		((RangeBar) findView(R.id.rangebar_diff)).setPinRadius(11F);
		((RangeBar) findView(R.id.rangebar_diff)).setTickHeight(11F);
		((RangeBar) findView(R.id.rangebar_diff)).setConnectingLineWeight(5F);
		((RangeBar) findView(R.id.rangebar_diff)).setBarWeight(5F);

		((RangeBar) findView(R.id.rangebar_terr)).setPinRadius(11F);
		((RangeBar) findView(R.id.rangebar_terr)).setTickHeight(11F);
		((RangeBar) findView(R.id.rangebar_terr)).setConnectingLineWeight(5F);
		((RangeBar) findView(R.id.rangebar_terr)).setBarWeight(5F);

		((RangeBar) findView(R.id.rangebar_favorites)).setPinRadius(11F);
		((RangeBar) findView(R.id.rangebar_favorites)).setTickHeight(11F);
		((RangeBar) findView(R.id.rangebar_favorites)).setConnectingLineWeight(5F);
		((RangeBar) findView(R.id.rangebar_favorites)).setBarWeight(5F);
		
		((EditText) findView(R.id.txt_cachename)).addTextChangedListener(searchTextWatcher);
		
		findView(R.id.imgClearSearch).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((EditText) findView(R.id.txt_cachename)).setText("");
			}
		});

		((RangeBar) findView(R.id.rangebar_diff)).setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			// Looked up once when the listener is created; the same pattern is used for the
			// favorites and terrain listeners below.
			private TextView rangeText = (TextView) findView(R.id.difficulty_range);

			@Override
			public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
				// Pin index i stands for rating i / 2 + 1, e.g. index 3 shows 2.5; equal pins show
				// one value instead of a range.
				if (leftPinIndex == rightPinIndex)
					this.rangeText.setText(leftPinIndex / 2f + 1F + "");
				else
					this.rangeText.setText(getContext().getString(R.string.X_to_Y, leftPinIndex / 2F + 1F, rightPinIndex / 2F + 1F));
			}
		});

		((RangeBar) findView(R.id.rangebar_favorites)).setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			private TextView rangeText = (TextView) findView(R.id.favorites_range);

			@Override
			public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
				// Pin indices are turned into point counts through favPointAt, e.g. pins 2 and 4
				// show 5 to 25.
				String from = Integer.toString(favPointAt(leftPinIndex));
				String to = Integer.toString(favPointAt(rightPinIndex));
				// The top step is shown as the locale's infinity symbol rather than the raw
				// Integer.MAX_VALUE.
				if (favPointAt(rightPinIndex) == Integer.MAX_VALUE)
					to = DecimalFormatSymbols.getInstance().getInfinity();
				// When both pins sit together, only the upper text is shown, which is the infinity
				// symbol if both are on the last step.
				if (leftPinIndex == rightPinIndex)
					this.rangeText.setText(to);
				else
					this.rangeText.setText(getContext().getString(R.string.X_to_Y_String, from, to));
			}
		});

		((RangeBar) findView(R.id.rangebar_terr)).setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			private TextView rangeText = (TextView) findView(R.id.terrain_range);

			@Override
			public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
				if (leftPinIndex == rightPinIndex)
					this.rangeText.setText(leftPinIndex / 2f + 1F + "");
				else
					this.rangeText.setText(getContext().getString(R.string.X_to_Y, leftPinIndex / 2F + 1F, rightPinIndex / 2F + 1F));
			}
		});

		// Each listener updates its group's counter and summary label on every click.
		this.setStatusListener(R.id.chk_inactive);
		this.setStatusListener(R.id.chk_found);
		this.setStatusListener(R.id.chk_owned);

		this.setCacheTypeListener(R.id.chk_cito);
		this.setCacheTypeListener(R.id.chk_earth);
		this.setCacheTypeListener(R.id.chk_event);
		this.setCacheTypeListener(R.id.chk_lab);
		this.setCacheTypeListener(R.id.chk_letterbox);
		this.setCacheTypeListener(R.id.chk_mega_giga);
		this.setCacheTypeListener(R.id.chk_multi);
		this.setCacheTypeListener(R.id.chk_mystery);
		this.setCacheTypeListener(R.id.chk_tradi);
		this.setCacheTypeListener(R.id.chk_wherigo);
		this.setCacheTypeListener(R.id.chk_webcam);
		this.setCacheTypeListener(R.id.chk_virtual);
		this.setCacheTypeListener(R.id.chk_waymark);
		this.setCacheTypeListener(R.id.chk_benchmark);
		this.setCacheTypeListener(R.id.chk_rest);

		this.setSizeListener(R.id.chk_size_micro);
		this.setSizeListener(R.id.chk_size_not_chosen);
		this.setSizeListener(R.id.chk_size_other);
		this.setSizeListener(R.id.chk_size_regular);
		this.setSizeListener(R.id.chk_size_large);
		this.setSizeListener(R.id.chk_size_small);
		this.setSizeListener(R.id.chk_size_virtual);

		// Apply publishes the current selection; reset restores defaults and then publishes.
		findView(R.id.btnApply).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				applyFilters();
			}
		});
		findView(R.id.btnReset).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetFilters();
			}
		});

		// Selecting all or none sets the counter directly to the full total or to zero, keeping it
		// in step with the boxes without going through the click handlers.
		findView(R.id.btn_type_all).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CacheFilterView.this.findView(R.id.chk_cito).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_earth).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_event).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_lab).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_letterbox).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_mega_giga).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_multi).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_mystery).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_tradi).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_wherigo).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_webcam).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_virtual).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_waymark).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_benchmark).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_rest).setSelected(true);

				// 15 is the number of cache type checkboxes and the value cacheTypeFilter treats
				// as no restriction.
				selectedTypeCount = 15;
				((TextView) findView(R.id.number_of_cache_types)).setText(getContext().getString(R.string.selected_all));
			}
		});
		findView(R.id.btn_type_none).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CacheFilterView.this.findView(R.id.chk_cito).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_earth).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_event).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_lab).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_letterbox).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_mega_giga).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_multi).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_mystery).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_tradi).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_wherigo).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_webcam).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_virtual).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_waymark).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_benchmark).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_rest).setSelected(false);

				selectedTypeCount = 0;
				((TextView) findView(R.id.number_of_cache_types)).setText(getContext().getString(R.string.selected_none));
			}
		});

		findView(R.id.btn_size_all).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CacheFilterView.this.findView(R.id.chk_size_micro).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_size_not_chosen).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_size_other).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_size_regular).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_size_small).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_size_large).setSelected(true);
				CacheFilterView.this.findView(R.id.chk_size_virtual).setSelected(true);

				selectedSizeCount = 7;

				((TextView) findView(R.id.number_of_sizes)).setText(getContext().getString(R.string.selected_all));
			}
		});
		findView(R.id.btn_size_none).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CacheFilterView.this.findView(R.id.chk_size_micro).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_size_not_chosen).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_size_other).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_size_regular).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_size_small).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_size_large).setSelected(false);
				CacheFilterView.this.findView(R.id.chk_size_virtual).setSelected(false);

				selectedSizeCount = 0;

				((TextView) findView(R.id.number_of_sizes)).setText(getContext().getString(R.string.selected_none));
			}
		});
	}

	/**
	 * Sets every widget and counter from a WHERE string in the format getQueryString produces; an
	 * empty string matches no pattern and so restores the defaults. Any exception is logged and
	 * stops the restore partway.
	 */
	public void restoreFromQuery(String query) {
		try {
			// Starts from all three statuses selected and removes one per status whose column
			// appears, because each status filter is only rendered when its box is cleared.
			selectedStatusCount = 3;
			if (hasOwnerId(query)) {
				this.setUnchecked(R.id.chk_owned);
				selectedStatusCount--;
			} else {
				this.setChecked(R.id.chk_owned);
			}
			if (hasArchived(query)) {
				this.setUnchecked(R.id.chk_inactive);
				selectedStatusCount--;
			} else {
				this.setChecked(R.id.chk_inactive);
			}
			if (hasFound(query)) {
				this.setUnchecked(R.id.chk_found);
				selectedStatusCount--;
			} else {
				this.setChecked(R.id.chk_found);
			}

			((EditText) findView(R.id.txt_cachename)).setText(parseCacheName(query));

			// Pin index = rating * 2 - 2 (ratings 1.0 to 5.0 in half steps)
			float[] difficulty = parseDifficulty(query);
			// Example: a difficulty of 1.5 to 3.0 sets pins 1 and 4; no match resets to the full
			// span, pins 0 to 8.
			if (difficulty != null) {
				((RangeBar) findView(R.id.rangebar_diff)).setRangePinsByIndices((int) (difficulty[0] * 2F - 2F), (int) (difficulty[1] * 2F - 2F));
			} else {
				((RangeBar) findView(R.id.rangebar_diff)).setRangePinsByIndices(0, 8);
			}
			float[] terrain = parseTerrain(query);
			if (terrain != null) {
				((RangeBar) findView(R.id.rangebar_terr)).setRangePinsByIndices((int) (terrain[0] * 2F - 2F), (int) (terrain[1] * 2F - 2F));
			} else {
				((RangeBar) findView(R.id.rangebar_terr)).setRangePinsByIndices(0, 8);
			}
			int[] favPoints = parseFavPoints(query);
			// Counts become pins through stepForFavPoints, so a stored range of 5 to 25 selects
			// pins 2 and 4.
			if (favPoints != null) {
				((RangeBar) findView(R.id.rangebar_favorites)).setRangePinsByIndices(stepForFavPoints(favPoints[0]), stepForFavPoints(favPoints[1]));
			} else {
				((RangeBar) findView(R.id.rangebar_favorites)).setRangePinsByIndices(0, 8);
			}

			// A matched container clause means only the listed sizes were selected: all boxes are
			// cleared, then each listed size that has a checkbox is checked and counted.
			String[] containers = parseContainers(query);
			if (containers != null) {
				selectedSizeCount = 0;
				for (int id : sizeIds.values()) {
					this.setUnchecked(id);
				}

				// Values with no entry in sizeIds are skipped and not counted.
				for (String test : containers) {
					Integer id = sizeIds.get(test);
					if (id != null) {
						setChecked(id);
						selectedSizeCount++;
					}
				}
			} else {
				selectedSizeCount = 7;
				for (int id : sizeIds.values()) {
					this.setChecked(id);
				}
			}

			// Same approach as sizes; type codes with no checkbox in cacheTypeIds, such as the
			// extra codes cacheTypeFilter adds for the mega/giga and rest boxes, are skipped and
			// not counted.
			String[] cachetypes = parseCacheTypes(query);
			if (cachetypes != null) {
				selectedTypeCount = 0;
				for (int id : cacheTypeIds.values()) {
					this.setUnchecked(id);
				}

				for (String test : cachetypes) {
					Integer id = cacheTypeIds.get(test);
					if (id != null) {
						setChecked(id);
						selectedTypeCount++;
					}
				}
			} else {
				selectedTypeCount = 15;
				for (int id : cacheTypeIds.values()) {
					this.setChecked(id);
				}
			}

			// Summary labels show none, all, or "count out of total", with totals of 3, 7 and 15.
			if (selectedStatusCount == 0)
				((TextView) findView(R.id.number_of_stati)).setText(getContext().getString(R.string.selected_none));
			else if (selectedStatusCount == 3)
				((TextView) findView(R.id.number_of_stati)).setText(getContext().getString(R.string.selected_all));
			else
				((TextView) findView(R.id.number_of_stati)).setText(getContext().getString(R.string.X_out_of_Y, selectedStatusCount, 3));
			if (selectedSizeCount == 0)
				((TextView) findView(R.id.number_of_sizes)).setText(getContext().getString(R.string.selected_none));
			else if (selectedSizeCount == 7)
				((TextView) findView(R.id.number_of_sizes)).setText(getContext().getString(R.string.selected_all));
			else
				((TextView) findView(R.id.number_of_sizes)).setText(getContext().getString(R.string.X_out_of_Y, selectedSizeCount, 7));

			if (selectedTypeCount == 0)
				((TextView) findView(R.id.number_of_cache_types)).setText(getContext().getString(R.string.selected_none));
			else if (selectedTypeCount == 15)
				((TextView) findView(R.id.number_of_cache_types)).setText(getContext().getString(R.string.selected_all));
			else
				((TextView) findView(R.id.number_of_cache_types)).setText(getContext().getString(R.string.X_out_of_Y, selectedTypeCount, 15));

			// Range labels repeat the format of the range bar listeners, since setting pins here
			// is not relied on to refresh them.
			if (terrain == null)
				((TextView) findView(R.id.terrain_range)).setText(getContext().getString(R.string.X_to_Y, 1F, 5F));
			else if (terrain[0] == terrain[1])
				((TextView) findView(R.id.terrain_range)).setText(terrain[0] + "");
			else
				((TextView) findView(R.id.terrain_range)).setText(getContext().getString(R.string.X_to_Y, terrain[0], terrain[1]));
			if (difficulty == null)
				((TextView) findView(R.id.difficulty_range)).setText(getContext().getString(R.string.X_to_Y, 1F, 5F));
			else if (difficulty[0] == difficulty[1])
				((TextView) findView(R.id.difficulty_range)).setText(difficulty[0] + "");
			else
				((TextView) findView(R.id.difficulty_range)).setText(getContext().getString(R.string.X_to_Y, difficulty[0], difficulty[1]));
		} catch (Exception e) {
			// Restore errors are reported but not rethrown, leaving the widgets as far as the
			// restore got.
			Crashlytics.logException(e);
		}
	}

	private void setCacheTypeListener(int id) {
		findView(id).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onCacheTypeChecked(v);
			}
		});
	}

	private void setSizeListener(int id) {
		findView(id).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSizeChecked(v);
			}
		});
	}

	private void setStatusListener(int id) {
		findView(id).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onStatusChecked(v);
			}
		});
	}

	/**
	 * Reads the state the view holds when the click reaches this handler: selected adds one,
	 * unselected subtracts one; the label then follows the same none/all/partial rule as
	 * restoreFromQuery.
	 */
	protected void onCacheTypeChecked(View checkBox) {
		if (checkBox.isSelected())
			selectedTypeCount++;
		else
			selectedTypeCount--;

		if (selectedTypeCount == 0)
			((TextView) findView(R.id.number_of_cache_types)).setText(getContext().getString(R.string.selected_none));
		else if (selectedTypeCount == 15)
			((TextView) findView(R.id.number_of_cache_types)).setText(getContext().getString(R.string.selected_all));
		else
			((TextView) findView(R.id.number_of_cache_types)).setText(getContext().getString(R.string.X_out_of_Y, selectedTypeCount, 15));
	}

	/**
	 * Searches from the topmost view of the hierarchy this view belongs to, so ids are found
	 * anywhere in the window once attached.
	 */
	protected View findView(int id) {
		return this.getRootView().findViewById(id);
	}

	private void onSizeChecked(View checkBox) {
		if (checkBox.isSelected())
			selectedSizeCount++;
		else
			selectedSizeCount--;

		if (selectedSizeCount == 0)
			((TextView) findView(R.id.number_of_sizes)).setText(getContext().getString(R.string.selected_none));
		else if (selectedSizeCount == 7)
			((TextView) findView(R.id.number_of_sizes)).setText(getContext().getString(R.string.selected_all));
		else
			((TextView) findView(R.id.number_of_sizes)).setText(getContext().getString(R.string.X_out_of_Y, selectedSizeCount, 7));
	}

	private void onStatusChecked(View checkBox) {
		if (checkBox.isSelected())
			selectedStatusCount++;
		else
			selectedStatusCount--;

		if (selectedStatusCount == 0)
			((TextView) findView(R.id.number_of_stati)).setText(getContext().getString(R.string.selected_none));
		else if (selectedStatusCount == 3)
			((TextView) findView(R.id.number_of_stati)).setText(getContext().getString(R.string.selected_all));
		else
			((TextView) findView(R.id.number_of_stati)).setText(getContext().getString(R.string.X_out_of_Y, selectedStatusCount, 3));
	}

	protected boolean isChecked(int id) {
		return findView(id).isSelected();
	}

	protected void setChecked(int id) {
		findView(id).setSelected(true);
	}

	protected void setUnchecked(int id) {
		findView(id).setSelected(false);
	}

	/**
	 * When all 7 sizes are selected no condition is needed; otherwise the checked sizes are listed
	 * in a fixed order.
	 */
	private Condition sizeFilter(Table table) {
		if (this.selectedSizeCount == 7)
			return allFilter;
		Vector<String> sizes = new Vector<String>();
		if (isChecked(R.id.chk_size_micro))
			sizes.add("Micro");
		if (isChecked(R.id.chk_size_small))
			sizes.add("Small");
		if (isChecked(R.id.chk_size_regular))
			sizes.add("Regular");
		if (isChecked(R.id.chk_size_large))
			sizes.add("Large");
		if (isChecked(R.id.chk_size_not_chosen))
			sizes.add("Not chosen");
		if (isChecked(R.id.chk_size_other))
			sizes.add("Other");
		if (isChecked(R.id.chk_size_virtual))
			sizes.add("Virtual");

		// One size becomes an equality, which the container pattern's first branch recognises;
		// more become an IN list. With no size checked an IN with an empty array is built.
		if (sizes.size() == 1)
			return new ComparisonCondition(table, "Container", "=", sizes.get(0));
		else
			return new InCondition(table, "Container", sizes.toArray(new String[] {}));
	}

	/**
	 * Type codes are listed in alphabetical order, and some boxes contribute several codes.
	 */
	private Condition cacheTypeFilter(Table table) {
		if (this.selectedTypeCount == 15)
			return allFilter;
		Vector<String> cacheTypes = new Vector<String>();
		if (isChecked(R.id.chk_letterbox))
			cacheTypes.add("B");
		if (isChecked(R.id.chk_cito))
			cacheTypes.add("C");
		if (isChecked(R.id.chk_event))
			cacheTypes.add("E");
		if (isChecked(R.id.chk_benchmark))
			cacheTypes.add("G");
		if (isChecked(R.id.chk_wherigo))
			cacheTypes.add("I");
		if (isChecked(R.id.chk_multi))
			cacheTypes.add("M");
		if (isChecked(R.id.chk_lab))
			cacheTypes.add("Q");
		if (isChecked(R.id.chk_earth))
			cacheTypes.add("R");
		if (isChecked(R.id.chk_tradi))
			cacheTypes.add("T");
		if (isChecked(R.id.chk_mystery))
			cacheTypes.add("U");
		if (isChecked(R.id.chk_virtual))
			cacheTypes.add("V");
		if (isChecked(R.id.chk_webcam))
			cacheTypes.add("W");
		if (isChecked(R.id.chk_waymark))
			cacheTypes.add("Y");
		// The mega/giga box covers two codes, "Z" and "J".
		if (isChecked(R.id.chk_mega_giga)) {
			cacheTypes.add("Z");
			cacheTypes.add("J");
		}
		// The rest box covers seven codes, so its selection spans more than one stored value.
		if (isChecked(R.id.chk_rest)) {
			cacheTypes.add("X");
			cacheTypes.add("P");
			cacheTypes.add("H");
			cacheTypes.add("L");
			cacheTypes.add("D");
			cacheTypes.add("F");
			cacheTypes.add("A");
		}

		if (cacheTypes.size() == 1)
			return new ComparisonCondition(table, "CacheType", "=", cacheTypes.get(0));
		else
			return new InCondition(table, "CacheType", cacheTypes.toArray(new String[] {}));
	}

	/**
	 * Pin indices map to ratings as index / 2 + 1, so pins 0 and 8 give 1.0 to 5.0, the full span,
	 * which returns no condition.
	 */
	private Condition terrainFilter(Table table) {
		float leftPin = ((RangeBar) findView(R.id.rangebar_terr)).getLeftIndex() / 2F + 1F;
		float rightPin = ((RangeBar) findView(R.id.rangebar_terr)).getRightIndex() / 2F + 1F;

		// Equal pins give an equality, which terrainPattern's first branch recognises; other spans
		// give the >= / <= pair its second branch expects.
		if (leftPin == 1 && rightPin == 5)
			return allFilter;
		if (leftPin == rightPin) {
			return new ComparisonCondition(table, "Terrain", "=", leftPin);
		} else {
			return new AndCondition(new ComparisonCondition(table, "Terrain", ">=", leftPin), new ComparisonCondition(table, "Terrain", "<=", rightPin));
		}
	}

	/**
	 * Pins are converted through favPointAt, so the full span is 0 to Integer.MAX_VALUE and
	 * returns no condition.
	 */
	private Condition favPointsFilter(Table table) {
		int leftPin = favPointAt(((RangeBar) findView(R.id.rangebar_favorites)).getLeftIndex());
		int rightPin = favPointAt(((RangeBar) findView(R.id.rangebar_favorites)).getRightIndex());

		// A range whose top pin is on the last step still renders Integer.MAX_VALUE as its upper
		// bound.
		if (leftPin == 0 && rightPin == Integer.MAX_VALUE)
			return allFilter;
		if (leftPin == rightPin) {
			return new ComparisonCondition(table, "FavPoints", "=", leftPin);
		} else {
			return new AndCondition(new ComparisonCondition(table, "FavPoints", ">=", leftPin), new ComparisonCondition(table, "FavPoints", "<=", rightPin));
		}
	}

	private Condition difficultyFilter(Table table) {
		float leftPin = ((RangeBar) findView(R.id.rangebar_diff)).getLeftIndex() / 2F + 1F;
		float rightPin = ((RangeBar) findView(R.id.rangebar_diff)).getRightIndex() / 2F + 1F;

		if (leftPin == 1 && rightPin == 5)
			return allFilter;
		if (leftPin == rightPin) {
			return new ComparisonCondition(table, "Difficulty", "=", leftPin);
		} else {
			return new AndCondition(new ComparisonCondition(table, "Difficulty", ">=", leftPin), new ComparisonCondition(table, "Difficulty", "<=", rightPin));
		}
	}

	/**
	 * With owned caches hidden, rows whose OwnerId equals the signed-in user's id from
	 * SessionPrefs are excluded.
	 */
	private Condition ownerFilter(Table table) {
		if (this.isChecked(R.id.chk_owned))
			return allFilter;

		return new ComparisonCondition(table, "OwnerId", "<>", SessionPrefs.getUserId().longValue());
	}

	/**
	 * Returns null for an empty field so callers can treat "no name" with one check.
	 */
	public String getCacheName() {
		String filter = ((EditText) findView(R.id.txt_cachename)).getText().toString();

		if (StringUtils.isEmpty(filter))
			return null;

		return filter;
	}

	/**
	 * The name text is passed with the LIKE operator; the rendered form is expected to match
	 * cacheNamePattern when restored.
	 */
	private Condition nameFilter(Table table) {
		if (getCacheName() == null)
			return allFilter;

		return new ComparisonCondition(table, "Name", "LIKE", getCacheName());
	}

	/**
	 * Hiding inactive caches requires both Archived and TempDisabled to be 0; restore only looks
	 * for the Archived column.
	 */
	private Condition archivedFilter(Table table) {
		if (this.isChecked(R.id.chk_inactive))
			return allFilter;

		return new AndCondition(new ComparisonCondition(table, "Archived", "=", 0L), new ComparisonCondition(table, "TempDisabled", "=", 0L));
	}

	/**
	 * Hiding found caches excludes rows with Found set and rows whose Code is among the codes
	 * FieldNoteStore reports as submitted.
	 */
	private Condition foundFilter(Table table) {
		if (this.isChecked(R.id.chk_found))
			return allFilter;

		return new AndCondition(new ComparisonCondition(table, "Found", "=", 0L), new NotCondition(new InCondition(table, "Code", FieldNoteStore.getSubmittedCodes())));
	}

	/**
	 * Restoring from an empty string sets every default, and applying then publishes the resulting
	 * selection.
	 */
	private void resetFilters() {
		this.restoreFromQuery("");
		this.applyFilters();

	}

	/**
	 * Builds the same statement as applyFilters but returns the WHERE text instead of publishing
	 * it, or an empty string when no condition was added or a FilterException occurs.
	 */
	public String getQueryString() {
		try {
			SqlWriter writer = new SqlWriter("");
			Table table = new Table("Caches");

			SelectStatement sqlStatement = new SelectStatement();
			sqlStatement.addColumns(table.allColumns());

			addFilter(sqlStatement, nameFilter(table));
			addFilter(sqlStatement, difficultyFilter(table));
			addFilter(sqlStatement, terrainFilter(table));
			addFilter(sqlStatement, ownerFilter(table));
			addFilter(sqlStatement, archivedFilter(table));
			addFilter(sqlStatement, foundFilter(table));
			addFilter(sqlStatement, sizeFilter(table));
			addFilter(sqlStatement, cacheTypeFilter(table));
			addFilter(sqlStatement, favPointsFilter(table));

			sqlStatement.write(writer);

			// Collapses all whitespace runs to single spaces, the spacing the parse patterns are
			// written for.
			String selection = writer.toString().replace("\n", " ").replaceAll("\\s+", " ");
			// Everything up to and including the five letters of WHERE is dropped, so "... WHERE
			// X" yields " X" with its leading space.
			if (selection.indexOf("WHERE") > 0)
				return selection.substring(selection.indexOf("WHERE") + 5);
			else
				return "";
		} catch (FilterException e) {
			return "";
		}
	}

	/**
	 * Hides the keyboard, builds the selection, and posts it as a NameFilter event on the
	 * application's event bus.
	 */
	private void applyFilters() {
		ScreenUtils.hideKeyboard(findViewById(R.id.txt_cachename), 0);
		String selection = "";
		try {
			SqlWriter writer = new SqlWriter("");
			Table table = new Table("Caches");

			SelectStatement sqlStatement = new SelectStatement();
			sqlStatement.addColumns(table.allColumns());

			addFilter(sqlStatement, nameFilter(table));
			addFilter(sqlStatement, difficultyFilter(table));
			addFilter(sqlStatement, terrainFilter(table));
			addFilter(sqlStatement, ownerFilter(table));
			addFilter(sqlStatement, archivedFilter(table));
			addFilter(sqlStatement, foundFilter(table));
			addFilter(sqlStatement, sizeFilter(table));
			addFilter(sqlStatement, cacheTypeFilter(table));
			addFilter(sqlStatement, favPointsFilter(table));

			sqlStatement.write(writer);

			selection = writer.toString().replace("\n", " ").replaceAll("\\s+", " ");
			if (selection.indexOf("WHERE") > 0)
				selection = selection.substring(selection.indexOf("WHERE") + 5);
			else
				selection = "";
			// After posting, the drawer is closed through the grandparent, which is cast to
			// DrawerLayout and so must be one; a FilterException returns before this and leaves
			// the drawer open.
			MainApplication.postEventBus(new NameFilter(selection));
		} catch (FilterException e) {
			return;
		}
		((DrawerLayout) getParent().getParent()).closeDrawers();
	}

	/**
	 * Each filter method returns the shared allFilter instance for "no restriction", so comparing
	 * against it skips those and only real conditions reach the statement.
	 */
	private void addFilter(SelectStatement sqlStatement, Condition filter) {
		if (!filter.equals(allFilter))
			sqlStatement.addCondition(filter);

	}

	/**
	 * Example: "Caches.Difficulty >= 1.5 AND Caches.Difficulty <= 3.0" yields {1.5, 3.0};
	 * "Caches.Difficulty = 2.0" yields {2.0, 2.0}; no match yields null.
	 */
	private static float[] parseDifficulty(String filterString) {
		Matcher m = difficultyPattern.matcher(filterString);
		if (!m.find())
			return null;

		// Group 2 is null when the range branch matched, so groups 4 and 5 hold the bounds.
		if (m.group(2) == null) {
			if (m.group(4) == null || m.group(5) == null)
				return null;
			else
				return new float[] { Float.parseFloat(m.group(4)), Float.parseFloat(m.group(5)) };
		} else {
			return new float[] { Float.parseFloat(m.group(2)), Float.parseFloat(m.group(2)) };
		}

	}

	private static float[] parseTerrain(String filterString) {
		Matcher m = terrainPattern.matcher(filterString);
		if (!m.find())
			return null;

		if (m.group(2) == null) {
			if (m.group(4) == null || m.group(5) == null)
				return null;
			else
				return new float[] { Float.parseFloat(m.group(4)), Float.parseFloat(m.group(5)) };
		} else {
			return new float[] { Float.parseFloat(m.group(2)), Float.parseFloat(m.group(2)) };
		}

	}

	/**
	 * Same group layout as parseDifficulty, but parsed as ints; an exact count gives both bounds
	 * the same value.
	 */
	private static int[] parseFavPoints(String filterString) {
		Matcher m = favPointsPattern.matcher(filterString);
		if (!m.find())
			return null;

		if (m.group(2) == null) {
			if (m.group(4) == null || m.group(5) == null)
				return null;
			else
				return new int[] { Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)) };
		} else {
			return new int[] { Integer.parseInt(m.group(2)), Integer.parseInt(m.group(2)) };
		}

	}

	/**
	 * Only presence matters; the value in the clause is not read.
	 */
	private static boolean hasOwnerId(String filterString) {
		Matcher m = ownerIdPattern.matcher(filterString);
		return m.find();
	}

	private static boolean hasArchived(String filterString) {
		Matcher m = archivedPattern.matcher(filterString);
		return m.find();
	}

	private static boolean hasFound(String filterString) {
		Matcher m = foundPattern.matcher(filterString);
		return m.find();
	}

	/**
	 * Returns an empty string when no name clause is found, which clears the name field on
	 * restore.
	 */
	private static String parseCacheName(String filterString) {
		Matcher m = cacheNamePattern.matcher(filterString);
		if (!m.find())
			return "";
		// Turns doubled quotes back into single quotes and drops the caret before an escaped
		// caret, percent or underscore.
		TraceLog.logDebug(m.group(1) + " --> " + m.group(1).replace("''", "'").replace("^^", "^").replace("^%", "%").replace("^_", "_"));
		return m.group(1).replace("''", "'").replace("^^", "^").replace("^%", "%").replace("^_", "_");
	}

	/**
	 * Example: "Caches.Container IN ( 'Micro', 'Small' )" gives group 2 " 'Micro', 'Small' ",
	 * which splits into " 'Micro'" and "'Small' " and after trimming and removing quotes becomes
	 * {"Micro", "Small"}.
	 */
	private static String[] parseContainers(String filterString) {
		Matcher m = containerPattern.matcher(filterString);
		if (!m.find())
			return null;

		if (m.group(2) == null) {
			if (m.group(1) != null)
				return new String[] { m.group(1) };
			else
				return new String[] {};
		} else {
			// Splitting on ", " leaves the outer spaces and quotes on each item, which the loop
			// then removes.
			String[] result = m.group(2).split(", ");
			for (int i = 0; i < result.length; ++i) {
				result[i] = result[i].trim().replace("'", "");
			}
			return result;
		}
	}

	/**
	 * Works like parseContainers, returning the type codes listed in the single-value or IN form
	 * of the CacheType clause, or null if there is none.
	 */
	private static String[] parseCacheTypes(String filterString) {
		Matcher m = cacheTypePattern.matcher(filterString);
		if (!m.find())
			return null;

		if (m.group(2) == null) {
			if (m.group(1) != null)
				return new String[] { m.group(1) };
			else
				return new String[] {};
		} else {
			String[] result = m.group(2).split(", ");
			for (int i = 0; i < result.length; ++i) {
				result[i] = result[i].trim().replace("'", "");
			}
			return result;
		}
	}
}
