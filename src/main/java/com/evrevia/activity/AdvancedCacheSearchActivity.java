/*
 * Dialog activity for building an advanced geocache search. It restores the filter from the last
 * saved query string, or from a default query. Apply saves the current query, builds
 * SearchGeocaches.SearchOptions from the filter plus the search center and bounds, and returns
 * them as the result. Reset only reloads the default query into the filter; nothing is saved until
 * Apply.
 */
package com.evrevia.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evrevia.R;
import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.activity.base.BaseDialogActivity;
import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.InjectView;
import com.evrevia.api.live.SearchGeocaches;
import com.evrevia.compass.LocationService;
import com.evrevia.ui.CacheSearchFilter;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.ScreenUtils;

public class AdvancedCacheSearchActivity extends BaseDialogActivity {

	/**
	 * Used both as the fallback when no query has been saved and as the target of the Reset
	 * button.
	 */
	private static String defaultQuery = "Caches.OwnerId = 000 AND Caches.Archived = 0 AND Caches.TempDisabled = 0 AND Caches.Found = 0" ;

    /**
     * Starts as the last known location when the activity is constructed.
     */
    @BundleField(key = "com.evrevia.extra.search_center")
    Location searchCenter = LocationService.lastLocation;
    @BundleField(key = "com.evrevia.extra.search_bounds")
    double[] searchBounds = null;

    @InjectView(id = R.id.searchFilter)
    private CacheSearchFilter searchFilter;

    @InjectView(id = R.id.btnReset)
    private Button resetButton;

    @InjectView(id = R.id.btnApply)
    private Button applyButton;


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_searchcache);
        searchFilter.restoreFromQuery(PreferenceMigrator.getPrefs()
                .getString(PrefKeys.lastAdvancedCacheSearchPref, defaultQuery));

        applyButton.setText(getString(R.string.search));
        resetButton.setText(getString(R.string.reset));

        setTitle(getString(R.string.advanced_search));

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Hides the keyboard before saving so a focused text field does not stay open over
                // the closing dialog.
                ScreenUtils.hideKeyboard(getCurrentFocus(), 0);
                // The query string is saved before the options are built, so the next opening
                // restores this filter even if the search fails.
                PreferenceMigrator.getPrefs().edit()
                        .putString(PrefKeys.lastAdvancedCacheSearchPref,
                                searchFilter.getQueryString()).apply();

                // Results are capped at 50 per page. The center and bounds come from the fields
                // above, and bounds may be null.
                SearchGeocaches.SearchOptions op = new SearchGeocaches.SearchOptions()
                        .setMaxPerPage(50)
                        .setLocation(searchCenter)
                        .setViewport(searchBounds)
                        .setGeocacheName(searchFilter.getCacheName())
                        .setDifficulty(searchFilter.getDifficultyFilter())
                        .setTerrain(searchFilter.getTerrainFilter())
                        .setAvailable(searchFilter.applyFilters())
                        .setNotFoundByUsers(searchFilter.excludeFound())
                        .setNotHiddenByUsers(searchFilter.resetFilters())
                        .setGeocacheTypes(searchFilter.getTypes())
                        .setFavoritePoints(searchFilter.getFavoriteFilter())
                        .setContainerSizes(searchFilter.getSizes())
                        ;


                Intent res = new Intent().putExtra("com.evrevia.extra.search_config", op);
                setResult(RESULT_OK, res);
                finish();

            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                ScreenUtils.hideKeyboard(getCurrentFocus(), 0);
                // Resets only the filter view; the saved preference keeps the last applied query
                // until Apply is pressed again.
                searchFilter.restoreFromQuery(defaultQuery);
            }
        });

    }

}
