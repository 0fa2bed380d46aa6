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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.activity.base.BaseActivity;
import app.core.common.AppUtils;
import app.core.data.db.CacheDatabase;
import app.core.data.db.Databases;
import app.core.inject.InjectView;
import app.core.location.LocationTracker;
import app.core.model.Cache;
import app.core.util.rx.RxTasks;
import app.core.widget.LoadingDialog;
import c.p.a.s;
import c.p.a.x;
import c.t.a.D;
import support.dialog.RxProgress;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.gcapi_v1.impl.GeoToursApiImpl;
import com.evrevia.gcapi_v1.model.GeoTour;
import com.evrevia.gcapi_v1.model.Geocache;
import com.evrevia.util.loc.Geopoint;
import com.mikepenz.gcdroid_font_typeface_library.GCDroidFont;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class GeoToursActivity extends BaseActivity
{


    private class GeoToursAdapter extends RecyclerView.Adapter
    {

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
            Collections.sort(this.tours, (a, b) ->
            {
                try
                {
                    Geopoint aPoint = new Geopoint(a.getPostedCoordinates().getLatitude(), a.getPostedCoordinates().getLongitude());
                    Geopoint bPoint = new Geopoint(b.getPostedCoordinates().getLatitude(), b.getPostedCoordinates().getLongitude());

                    Geopoint currentPos = new Geopoint(LocationTracker.lastLocation);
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
                if (tours.get(tvh.c()).getGeocacheCount() == 0)
                {
                    Toast.makeText(GeoToursActivity.this, 2131755478, Toast.LENGTH_SHORT).show();
                }
                else
                {

                    GeoTour gt = tours.get(tvh.c());
                    String database = Databases.toDatabaseName(gt.getName());

                    if (CacheDatabase.databaseExists(database))
                    {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(GeoToursActivity.this);
                        builder.e(2131755341);
                        builder.a(2131755699);
                        builder.c(2131755691);

                        builder.b(2131755664);
                        builder.d(2131756101);

                        builder.y = (dialog, which) ->
                        {
                            x.a();
                            startActivity(new Intent(GeoToursActivity.this, CacheListActivity.class)
                                    .putExtra("com.evrevia.extra.database", database));
                            finish();
                        };

                        builder.w = (dialog, which) ->
                        {
                            Databases.delete(database);
                            saveTourToDatabase(database, gt);
                        };

                        builder.b();
                    }
                    else
                    {
                        saveTourToDatabase(database, gt);
                    }
                }
            });
            return tvh;
        }

        public final void saveTourToDatabase(String database, GeoTour tour)
        {
            String dialogMessage = GeoToursActivity.this.getString(2131755013,
                    GeoToursActivity.this.getString(2131755355));
            String dialogTitle = GeoToursActivity.this.getString(2131755388);

            // Show a progress dialog while the tour is loaded and saved
            RxProgress.run(GeoToursActivity.this, dialogMessage, dialogTitle,
                    GeoToursApiImpl.getGeocachesByGeoTour(tour.getReferenceCode(), !AppUtils.isPremiumMember()).b(page ->
                    {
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

                            GCDContentProvider provider = (GCDContentProvider) client.getLocalContentProvider();

                            Vector<Cache> caches = new Vector<>();

                            // Insert in database here
                            for (Geocache c : page)
                            {
                                Cache cache = new Cache(database);

                                cache.readFrom(c);
                                caches.add(cache);
                            }

                            provider.bulkInsertCaches(contentProviderUrl, caches);
                            return caches.size();

                        }
                        catch (Exception ex)
                        {
                            throw ex;
                        }
                        finally
                        {
                            if (client != null)
                                client.release();
                            String doneLog = "Saving data to " + database + " done";
                        }
                    }).a(g.c.a.a.b_2.a())
                    .a((res, b) -> res + b)
                    .c(), count ->
                    {
                        if (count > 0)
                        {
                            AppUtils.showDatabaseSaved(GeoToursActivity.this, database, 2131755477);
                        }
                        else
                        {
                            Toast.makeText(GeoToursActivity.this, 2131755666, Toast.LENGTH_SHORT).show();
                        }
                    });

        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            TourViewHolder wpHolder = (TourViewHolder) holder;
            wpHolder.nameView.setText(tours.get(position).getName());

            wpHolder.infoView.setText(getResources()
                    .getQuantityString(2131689472, tours.get(position).getGeocacheCount(),
                            tours.get(position).getGeocacheCount()) + " | " + tours.get(position).getFavoritePoints() + " ♡");

            Geopoint tourPoint = new Geopoint(tours.get(position).getPostedCoordinates().getLatitude(), tours.get(position).getPostedCoordinates().getLongitude());
            Geopoint currentPos = new Geopoint(LocationTracker.lastLocation);

            wpHolder.distanceView.setText(AppUtils.formatDistance(currentPos.distanceTo(tourPoint)));
            D.a().a(tours.get(position).getCoverImageUrl()).a((wpHolder).coverImageView, null);

            String picassoLog = "PICASSO URL " + tours.get(position).getCoverImageUrl();
        }

        @Override
        public int getItemCount()
        {
            return tours.size();
        }
    }

    @InjectView(android.R.id.list)
    public RecyclerView recyclerView;
    @InjectView(R.id.emptyView)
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

    public void doRefresh(View view)
    {
        final LoadingDialog progressDialog = LoadingDialog
                .show(this, getString(2131755479), getString(2131755606), true, true, dialogInterface -> RxTasks.cancelAll());

        RxTasks.add(GeoToursApiImpl.geAllGeotours().b(g.c.f.b_2.b()).a(g.c.a.a.b_2.a()).a(geoTours ->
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
                    x.a(new s(GeoToursActivity.this).f(2131755389).g(AppUtils.getErrorColor()));
                }, progressDialog::dismiss));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        MenuItem refreshItem = menu.add(getString(2131755929));
        c.n.a.b_2 icon = new c.n.a.b_2(this, GCDroidFont.Icon.gcd_refresh);
        icon.c(MainApplication.getThemeColor(2130969520));
        icon.a();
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
