package com.evrevia.ui;

import android.content.Context;
import android.database.DatabaseUtils;
import android.location.Location;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrevia.R;
import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.compass.LocationService;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.enums.CacheType;
import com.evrevia.geocache.Geocache;
import com.evrevia.geocache.LogEntry;
import com.evrevia.ui.listeners.waypoint.Waypoint;
import com.evrevia.util.AuthUtils;
import com.evrevia.util.IntentHelper;
import com.evrevia.util.UnitFormatter;

/**
 * Widget that is used to show waypoint information.
 * Its buttons open the cache details, the log dialog, an external page,
 * set the waypoint as destination or start navigation to it.
 */
public class CacheDetailsView extends LinearLayout
{
    /**
     * the selected cache
     */
    private Waypoint selectedCache;

    /**
     * public constructor for xml inflation of views that use this widget
     * @param context current activities context
     */
    public CacheDetailsView(Context context)
    {
        this(context, null, 0);
    }

    /**
     * public constructor for xml inflation of views that use this widget
     * @param context current activities context
     * @param attrs xml attributes
     */
    public CacheDetailsView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * public constructor for xml inflation of views that use this widget
     * @param context current activities context
     * @param attrs xml attributes
     * @param defStyle default style, not passed on to the superclass
     */
    public CacheDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        // The layout editor preview gets an empty view: inflation and listener wiring are skipped
        // there.
        if(isInEditMode())
            return;

        // Inflating with attachToRoot true makes the layout's children children of this view, so
        // the findViewById calls below and in the other methods find them.
        LayoutInflater.from(context).inflate(R.layout.cache_info, this, true);
        findViewById(R.id.btn_info).setOnClickListener(clickListener);
        findViewById(R.id.btn_log).setOnClickListener(clickListener);
        findViewById(R.id.btn_set_dest).setOnClickListener(clickListener);
        findViewById(R.id.btn_start_nav).setOnClickListener(clickListener);
        findViewById(R.id.btn_open_extern).setOnClickListener(clickListener);
    }

    /**
     * click listener for the action buttons of this view
     */
    private OnClickListener clickListener = new OnClickListener() {
        /**
         * handles a click on one of the action buttons
         * @param v the button that got clicked
         */
        @Override
        public void onClick(View v) {
            // Clicks do nothing until setSelectedCache has been given a non-null waypoint.
            if (selectedCache == null)
                return;

            switch (v.getId()) {
                case R.id.btn_info:
                    IntentHelper.startCacheDetails(getContext(),
                            selectedCache.getSource(), selectedCache.getCode());
                    break;
                case R.id.btn_log:
                    // The log dialog opens only when ensureSignedIn returns true; otherwise the
                    // click ends here.
                    if (!AuthUtils.ensureSignedIn(getContextActivity()))
                        return;
                    IntentHelper.showLogDialog(getContextActivity(),
                            selectedCache.getSource(),
                            selectedCache.getCode(), selectedCache.getName(), CacheType
                                    .fromString(selectedCache.getCacheType()));
                    break;
                case R.id.btn_set_dest:
                    IntentHelper.startCacheMapWithWaypoint(getContext(),
                            selectedCache.getSource(),
                            selectedCache.getCode(),
                            selectedCache.getCoordinates());
                    break;
                case R.id.btn_start_nav:
                    IntentHelper.showNavigationChooser(getContextActivity(),
                            selectedCache);
                    break;
                case R.id.btn_open_extern:
                    IntentHelper.openCoordPage(getContext(),
                            selectedCache.getCode());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * returns the current activity context for the view
     * by casting the superclass getContext() method to BaseLocationActivity
     * @return the current activity context
     */
    public BaseLocationActivity getContextActivity() {
        // The cast throws ClassCastException when this view is hosted by a context that is not a
        // BaseLocationActivity.
        return (BaseLocationActivity) getContext();
    }

    /**
     * updates the distance text view with the distance to the last known location
     */
    public void updateDistance() {
        // If there is no selection or no last location, the distance text keeps whatever it showed
        // before.
        if (selectedCache != null && LocationService.lastLocation != null)
            setTextById(R.id.distance, UnitFormatter.formatDistance(selectedCache.toLocation().distanceTo(LocationService.lastLocation)));
    }

    /**
     * returns the location of the selected cache, if a last known location exists
     * @return location of the selected cache or null
     */
    public Location getLocation() {
        // Returns null until a last location is known, even while a cache is selected.
        if (selectedCache != null && LocationService.lastLocation != null && selectedCache
                != null)
            return selectedCache.toLocation();
        else
            return null;
    }

    /**
     * returns the formatted version of the selected caches distance
     * @return the text of the distance view
     */
    public String getDistance() {
        // The text is refreshed first. Without a last location this returns the previously shown
        // distance, or the layout's initial text.
        updateDistance();
        return ((TextView) findViewById(R.id.distance)).getText().toString();
    }

    /**
     * notifies the views that the selected cache should get re-populated
     */
    public void reloadSelectedCache() {
        // Re-reads the cache and its logs from the store for the same waypoint and refills every
        // view.
        setSelectedCache(selectedCache);
    }

    /**
     * do we have a currently selected cache for the view
     * @return indication
     */
    public boolean hasSelectedCache() {
        return selectedCache != null;
    }

    /**
     * sets the currently selected waypoint for the view and fills the views
     * with the data of its cache
     * @param selectedCache the waypoint to show, may be null
     */
    public void setSelectedCache(Waypoint selectedCache) {
        // The selection is stored before the null check, so passing null disables the buttons but
        // leaves the old contents on screen.
        this.selectedCache = selectedCache;

        if (this.selectedCache == null)
            return;

        // The code is quoted and escaped with sqlEscapeString before it goes into the selection
        // string. If no cache is found, the method returns before any view is changed.
        Geocache gc = CacheStore.loadCache(this.selectedCache.getSource(),
                "code=" + DatabaseUtils.sqlEscapeString(this.selectedCache.getCode()));

        /*
         * set up basic cache information, log functionality and distance
         */
        if (selectedCache.isWaypoint() && gc != null)
            setTextById(R.id.gccode, selectedCache.getWaypointCode());
        else if (gc == null)
            return;
        else
            setTextById(R.id.gccode, gc.code);
        ((ImageView) findViewById(R.id.cachetype))
                .setImageDrawable(gc.buildIcon());
        updateDistance();
        setTextById(R.id.name, gc.getName());

        /*
         * hide all difficulty, terrain and last log views for these cache types
         */
        if (gc.getCacheType().equals(CacheType.G.name())
                || gc.getCacheType().equals(CacheType.Q.name())) {
            // These two cache types show no difficulty, terrain, size row or last log.
            findViewById(R.id.d_t_size).setVisibility(GONE);
            findViewById(R.id.difficulty).setVisibility(GONE);
            findViewById(R.id.terrain).setVisibility(GONE);
            findViewById(R.id.difficulty_num).setVisibility(GONE);
            findViewById(R.id.terrain_num).setVisibility(GONE);
            findViewById(R.id.lastlog_wrapper).setVisibility(GONE);
        } else {
            // The view is reused for other caches, so visibility has to be restored explicitly
            // after one of the two types above.
            findViewById(R.id.d_t_size).setVisibility(VISIBLE);
            findViewById(R.id.difficulty).setVisibility(VISIBLE);
            findViewById(R.id.terrain).setVisibility(VISIBLE);
            findViewById(R.id.difficulty_num).setVisibility(VISIBLE);
            findViewById(R.id.terrain_num).setVisibility(VISIBLE);
            findViewById(R.id.lastlog_wrapper).setVisibility(VISIBLE);
        }

        /*
         * set difficulty, terrain ratings and the caches size
         */
        ((RatingBar) findViewById(R.id.difficulty)).setRating(gc.difficulty);
        ((RatingBar) findViewById(R.id.terrain)).setRating(gc.terrain);

        ((TextView) findViewById(R.id.difficulty_num)).setText(String
                .format("%1.1f",
                        gc.difficulty));
        ((TextView) findViewById(R.id.terrain_num)).setText(String
                .format("%1.1f",
                        gc.terrain));

        ((ImageView) findViewById(R.id.size)).setImageDrawable(gc
                .getSizeIcon());
        ((TextView) findViewById(R.id.txt_size)).setText(gc.containerType);

        // The favorite count and its icon appear only for a positive count; both are hidden again
        // for zero.
        if (gc.favoritePoints > 0) {
            ((TextView) findViewById(R.id.txt_favcount)).setText(gc.favoritePoints + "x");
            findViewById(R.id.txt_favcount).setVisibility(VISIBLE);
            findViewById(R.id.img_favcount).setVisibility(VISIBLE);

        } else {
            findViewById(R.id.txt_favcount).setVisibility(GONE);
            findViewById(R.id.img_favcount).setVisibility(GONE);
        }

        /*
         * get the last four log entries and display them here
         */
        CacheStore.loadLogs(gc);
        // Shows the text of the first loaded log, or an empty string when there are no logs.
        setTextById(R.id.lastlog, gc.logs.size() > 0 ? gc.logs.get(0).text : "");
        // Eight characters give four icon slots at the odd indices 1, 3, 5 and 7. Slot k covers
        // [2k+1, 2k+2); for slot 2 that is [5, 6).
        SpannableString spanTxt = new SpannableString(" - - - -");
        int j = 0;
        // With fewer than four logs, the leading slots get blank placeholders so the logs fill the
        // right end. With one log, j ends at 3: slots 0 to 2 are blank and slot 3 shows log 0.
        if(gc.logs.size() < 4) {
            for (int i = 0; i < 4 - gc.logs.size(); i++) {
                ImageSpan span = new ImageSpan(getContext(), R.drawable.log_blank_spaceholder);
                spanTxt.setSpan(span, j + j + 1, j + j + 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                j++;
            }
        }

        // The remaining slots take logs from index 0 onward; i - j maps a slot to its log index.
        for (int i = j; i < 4; i++) {
            LogEntry logtype = null;
            try {
                logtype = gc.logs.get(i-j);
                ImageSpan span = new ImageSpan(getContext(), logtype.type.iconResId);
                spanTxt.setSpan(span, i + i + 1, i + i + 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e1) {
                ImageSpan span = new ImageSpan(getContext(), R.drawable.log_blank_spaceholder);
                spanTxt.setSpan(span, i + i + 1, i + i + 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        ((TextView) findViewById(R.id.lastfour)).setText(spanTxt);
    }

    /**
     * sets the texts of a given textview within this view
     * @param id the resourceID/id of the view
     * @param value text to display
     */
    public void setTextById(int id, String value) {
        ((TextView) findViewById(id)).setText(value);
    }

    /**
     * consumes all touch events so they are not passed on to views below
     * @param ev not used
     * @return always true
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }
}
