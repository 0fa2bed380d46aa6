/*
 * Lists available GeoTours and downloads a chosen tour's geocaches into a local cache database.
 * onCreate and the refresh menu item call doRefresh, which fetches all tours and installs a
 * GeoToursAdapter that sorts them by distance from LocationService.lastLocation. Tapping a tour
 * leads to saveTourToDatabase, either directly or through a dialog when its database already
 * exists. That method stores each page of caches through GCDContentProvider and ends with a
 * snackbar offering to open the database. Both network flows are registered with
 * SubscriptionHelper, and cancelling their loading dialog clears it.
 */
package com.evrevia.activity;

import android.content.ContentProviderClient;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evrevia.activity.base.BaseActivity;
import com.evrevia.annotation.InjectView;
import com.evrevia.cachedb.CacheDatabase;
import com.evrevia.compass.LocationService;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.geocache.Geocache;
import com.evrevia.theme.ThemeUtils;
import com.evrevia.ui.LoadingDialog;
import com.evrevia.util.AuthUtils;
import com.evrevia.util.TraceLog;
import com.evrevia.util.UnitFormatter;
import com.evrevia.util.rx.SubscriptionHelper;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.gcapi_v1.impl.GeoToursApiImpl;
import com.evrevia.gcapi_v1.model.GeoTour;
import com.evrevia.util.loc.Geopoint;
import com.mikepenz.gcdroid_font_typeface_library.GCDroidFont;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class GeoToursActivity extends BaseActivity
{


    private class GeoToursAdapter extends RecyclerView.Adapter
    {

        /**
         * Holds the caller's own list, which the constructor sorts in place.
         */
        public final List<GeoTour> tours;

        class TourViewHolder extends RecyclerView.ViewHolder
        {
            public final TextView nameView;
            public final TextView infoView;
            public final ImageView coverImageView;
            public final TextView distanceView;

            public TourViewHolder(View itemView)
            {
                super(itemView);

                nameView = itemView.findViewById(R.id.title);
                infoView = itemView.findViewById(R.id.subtitle);
                coverImageView = itemView.findViewById(R.id.coverImage);
                distanceView = itemView.findViewById(R.id.distance);
            }
        }

        public GeoToursAdapter(List<GeoTour> tours)
        {
            // Sort by distance from the current position
            this.tours = tours;
            // Orders tours by distance from the last known location. Any exception while building
            // the points or measuring makes the comparison return 1, treating a as the farther
            // tour.
            Collections.sort(this.tours, (a, b) ->
            {
                try
                {
                    Geopoint aPoint = new Geopoint(a.getPostedCoordinates().getLatitude(), a.getPostedCoordinates().getLongitude());
                    Geopoint bPoint = new Geopoint(b.getPostedCoordinates().getLatitude(), b.getPostedCoordinates().getLongitude());

                    Geopoint currentPos = new Geopoint(LocationService.lastLocation);
                    double aDistance = currentPos.distanceTo(aPoint);
                    double bDistance = currentPos.distanceTo(bPoint);

                    return Double.compare(aDistance, bDistance);
                }
                catch (Exception e)
                {
                    return 1;
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            final View wptView = LayoutInflater.from(parent.getContext())
                    .inflate(2131493009, parent, false);
            TourViewHolder tvh = new TourViewHolder(wptView);
            wptView.setOnClickListener(v ->
            {
                // Tours without geocaches only show a toast. The position is read at click time,
                // so it follows the row's current place in the list.
                if (tours.get(tvh.getAdapterPosition()).getGeocacheCount() == 0)
                {
                    Toast.makeText(GeoToursActivity.this, 2131755478, Toast.LENGTH_SHORT).show();
                }
                else
                {

                    GeoTour gt = tours.get(tvh.getAdapterPosition());
                    // The database is named after the sanitized tour name, so downloading the same
                    // tour again finds the same database.
                    String database = CacheDatabase.sanitizeFileName(gt.getName());

                    if (CacheStore.databaseExists(database))
                    {
                        // The negative button just closes the dialog. The neutral button opens the
                        // existing database and finishes this activity, and the positive button
                        // deletes the database and downloads the tour again.
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(GeoToursActivity.this);
                        builder.negativeText(2131755341);
                        builder.title(2131755699);
                        builder.positiveText(2131755691);

                        builder.content(2131755664);
                        builder.neutralText(2131756101);

                        builder.onNeutral((dialog, which) ->
                        {
                            SnackbarManager.dismiss();
                            startActivity(new Intent(GeoToursActivity.this, CacheListActivity.class)
                                    .putExtra("com.evrevia.extra.database", database));
                            finish();
                        });

                        builder.onPositive((dialog, which) ->
                        {
                            CacheStore.deleteDatabase(database);
                            saveTourToDatabase(database, gt);
                        });

                        builder.show();
                    }
                    else
                    {
                        saveTourToDatabase(database, gt);
                    }
                }
            });
            return tvh;
        }

        /**
         * Downloads the tour's geocaches page by page, converts each page to local Geocache
         * objects and bulk-inserts them. If every page yields 0, a toast is shown instead of the
         * open-database snackbar.
         */
        public final void saveTourToDatabase(String database, GeoTour tour)
        {
            String dialogMessage = GeoToursActivity.this.getString(2131755013,
                    GeoToursActivity.this.getString(2131755355));
            String dialogTitle = GeoToursActivity.this.getString(2131755388);

            // Show a progress dialog while the tour is loaded and saved
            final LoadingDialog progress = LoadingDialog.show(GeoToursActivity.this, dialogTitle, dialogMessage, true, true, dialogInterface -> SubscriptionHelper.clear());
            // Each page is mapped to its inserted count, and reduce adds the counts: pages of 50,
            // 50 and 12 give 112. toSingle turns a source that emits no pages into an error
            // instead of a count.
            SubscriptionHelper.add(
                    ((Observable<List<com.evrevia.gcapi_v1.model.Geocache>>) GeoToursApiImpl.getGeocachesByGeoTour(tour.getReferenceCode(), !AuthUtils.isPremium())).map(page ->
                    {
                        // An empty page contributes 0 without acquiring the provider.
                        if (page.size() == 0)
                            return 0;

                        String saveLog = "Saving data to " + database + " (" + page.size() + ")";

                        // Save page to ContentProvider here
                        Uri contentProviderUrl = GCDContentProvider.buildCacheUri(database);
                        ContentProviderClient client = null;

                        try
                        {
                            client = MainApplication.getAppContentResolver()
                                    .acquireContentProviderClient(contentProviderUrl);

                            // The cast expects the provider to run in this process, because only
                            // then is a local provider object available.
                            GCDContentProvider provider = (GCDContentProvider) client.getLocalContentProvider();

                            Vector<Geocache> caches = new Vector<>();

                            // Insert in database here
                            for (com.evrevia.gcapi_v1.model.Geocache c : page)
                            {
                                Geocache cache = new Geocache(database);

                                cache.readFrom(c);
                                caches.add(cache);
                            }

                            // The returned count is the number of caches converted from this page.
                            provider.bulkInsertCaches(contentProviderUrl, caches);
                            return caches.size();

                        }
                        catch (Exception ex)
                        {
                            // Rethrown so the failure reaches the error consumer, which dismisses
                            // the progress dialog and logs it. The finally block still releases
                            // the client.
                            throw ex;
                        }
                        finally
                        {
                            if (client != null)
                                client.release();
                            String doneLog = "Saving data to " + database + " done";
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .reduce((res, b) -> res + b)
                    .toSingle().subscribe(count ->
                    {
                        // The progress dialog is closed whatever the count, and also on error
                        // below.
                        progress.dismiss();
                        if (count > 0)
                        {
                            showDatabaseSaved(database, 2131755477);
                        }
                        else
                        {
                            Toast.makeText(GeoToursActivity.this, 2131755666, Toast.LENGTH_SHORT).show();
                        }
                    }, error ->
                    {
                        progress.dismiss();
                        TraceLog.logException(error);
                    }));

        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            TourViewHolder wpHolder = (TourViewHolder) holder;
            wpHolder.nameView.setText(tours.get(position).getName());

            // Shows the pluralised cache count followed by the tour's favorite points and a heart.
            wpHolder.infoView.setText(getResources()
                    .getQuantityString(2131689472, tours.get(position).getGeocacheCount(),
                            tours.get(position).getGeocacheCount()) + " | " + tours.get(position).getFavoritePoints() + " ♡");

            // Recomputed on every bind from the last known location, so the distance shows the
            // position at the time the row was drawn.
            Geopoint tourPoint = new Geopoint(tours.get(position).getPostedCoordinates().getLatitude(), tours.get(position).getPostedCoordinates().getLongitude());
            Geopoint currentPos = new Geopoint(LocationService.lastLocation);

            wpHolder.distanceView.setText(UnitFormatter.formatDistance(currentPos.distanceTo(tourPoint)));
            Picasso.with(GeoToursActivity.this).load(tours.get(position).getCoverImageUrl()).into((wpHolder).coverImageView, null);

            String picassoLog = "PICASSO URL " + tours.get(position).getCoverImageUrl();
        }

        @Override
        public int getItemCount()
        {
            return tours.size();
        }
    }

    @InjectView(id = android.R.id.list)
    public RecyclerView recyclerView;
    @InjectView(id = R.id.emptyView)
    public View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(2131492916);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        doRefresh(null);
    }

    /**
     * view is unused and is null from both callers. The adapter is installed only when tours
     * exist, so an empty result leaves the empty view in place. The progress dialog closes on
     * error or on completion.
     */
    public void doRefresh(View view)
    {
        final LoadingDialog progressDialog = LoadingDialog
                .show(this, getString(2131755479), getString(2131755606), true, true, dialogInterface -> SubscriptionHelper.clear());

        SubscriptionHelper.add(GeoToursApiImpl.geAllGeotours().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(geoTours ->
                {
                    if (geoTours.size() > 0)
                    {
                        recyclerView.setAdapter(new GeoToursAdapter(geoTours));
                        emptyView.setVisibility(View.INVISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);

                    }
                },

                throwable ->
                {
                    progressDialog.dismiss();
                    SnackbarManager.show(Snackbar.with(GeoToursActivity.this).text(2131755389).textColor(ThemeUtils.getErrorColor()));
                }, progressDialog::dismiss));

    }

    /**
     * Tells that the tour was saved and offers to open its database, as the lab import does.
     */
    private void showDatabaseSaved(final String database, int messageId)
    {
        SnackbarManager.show(Snackbar.with(this)
                .text(messageId)
                .actionLabel(R.string.open_db)
                .actionColor(ThemeUtils.getAccentColor())
                .actionListener(snackbar -> {
                    // Animation is turned off so the snackbar goes at once, before
                    // CacheListActivity opens on the database and this activity finishes.
                    snackbar.animation(false);
                    SnackbarManager.dismiss();
                    startActivity(new Intent(this, CacheListActivity.class)
                            .putExtra("com.evrevia.extra.database", database));
                    finish();
                }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // The item has no ID, so onOptionsItemSelected recognises it by comparing its title with
        // the same string resource.
        MenuItem refreshItem = menu.add(getString(2131755929));
        IconicsDrawable icon = new IconicsDrawable(this, GCDroidFont.Icon.gcd_refresh);
        icon.color(MainApplication.getThemeColor(R.attr.theme_toolbar_text_color));
        icon.actionBar();
        refreshItem.setIcon(icon)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getTitle().equals(getString(2131755929)))
        {
            doRefresh(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
