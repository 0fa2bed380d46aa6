/*
 * Shows the caches of one local cache database, or of the internal live database, as a list that
 * can be sorted and filtered. Each row shows a distance, a direction arrow and status styling, and
 * the user can act on one or several selected caches. onCreate or onResume picks the database and
 * switchDb opens it, restoring that database's stored filter and sort and restarting the cursor
 * loader. loaderCallbacks builds the query from dbName, filter and getSortOrder, and applyCursor
 * hands the result to cacheAdapter. Location and compass updates redraw rows through
 * refreshListIfReady, which does nothing until the first load has finished and while a cache
 * refresh is running.
 */
package com.evrevia.activity;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.ResourceHelper;
import com.evrevia.activity.base.BaseListActivity;
import com.evrevia.activity.base.DrawerLayoutHelper;
import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.InjectView;
import com.evrevia.annotation.Persisted;
import com.evrevia.api.SessionPrefs;
import com.evrevia.api.live.SearchGeocaches;
import com.evrevia.cachedb.CacheDatabase;
import com.evrevia.compass.LocationService;
import com.evrevia.compass.QuantizedHeading;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.contentprovider.fieldnotes.FieldNoteStore;
import com.evrevia.event.NameFilter;
import com.evrevia.gcapi_new.AddGeocachesToBookmarkListApi;
import com.evrevia.gcapi_new.GetBookmarkListsForUserApi;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.interfaces.IGCApiResult;
import com.evrevia.gcapi_new.results.BookmarkListsByUserIDResult;
import com.evrevia.gcapi_new.sync.CacheRefresher;
import com.evrevia.enums.CacheType;
import com.evrevia.sync.ProgressTask;
import com.evrevia.cache.task.CacheRefreshTask;
import com.evrevia.cache.task.ImportUnfoundCachesTask;
import com.evrevia.ui.CacheFilterView;
import com.evrevia.ui.LoadingDialog;
import com.evrevia.ui.adapters.CacheListAdapter;
import com.evrevia.ui.listeners.waypoint.Waypoint;
import com.evrevia.util.AuthUtils;
import com.evrevia.util.DeviceInfo;
import com.evrevia.util.DrawableCache;
import com.evrevia.util.Flag;
import com.evrevia.util.IntentHelper;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.ScreenUtils;
import com.evrevia.util.TraceLog;
import com.evrevia.util.UnitFormatter;
import com.evrevia.util.loc.Geopoint;
import com.google.android.gms.ads.AdView;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import org.oscim.core.GeoPoint;

public class CacheListActivity extends BaseListActivity {
	/**
	 * Maps each localized sort title, in menu order, to a pair of ORDER BY clauses. Index 0 is
	 * used while sortAscending is true and index 1 otherwise. For favourite points, index 0 puts
	 * the most points first, so "ascending" here only means the first clause of the pair.
	 */
	private static LinkedHashMap<String, String[]> sortOrders = new LinkedHashMap<String, String[]>();

	@InjectView(id = R.id.drawer_layout) private DrawerLayout drawerLayout;
	@InjectView(id = R.id.adView) private AdView adView;
	@InjectView(id = R.id.show_map) private FloatingActionButton showMapButton;

	private CacheFilterView filterAdapter;
	private CacheListAdapter cacheAdapter;
	private CursorLoader cursorLoader;

	@Persisted private Boolean sortAscending = true;
	/**
	 * Holds the active ORDER BY clause. The sort menu can only flip direction when this matches an
	 * entry in sortOrders, and switchDb falls back to "Dist ASC" when the stored value matches
	 * none.
	 */
	@Persisted private String sortOrder = "Dist ASC";
	/**
	 * Uses the same extra key that doShowMap and doCopyToOffline put on their intents. A null
	 * value means no database has been chosen, so onCreate falls back to the last used one.
	 */
	@BundleField(key = "com.evrevia.extra.database") @Persisted private String dbName = null;
	/**
	 * When true, onCreate replaces dbName with the internal live database and onCreateOptionsMenu
	 * inflates the live menu.
	 */
	@BundleField(key = "com.evrevia.extra.livedata") @Persisted private Boolean liveData = false;
	/**
	 * Selection clause handed to the loader. An empty string means unfiltered and clears the
	 * toolbar subtitle.
	 */
	private String filter = "";

	/**
	 * Position used by the view binder for row distances and bearings. onLocationChanged replaces
	 * it only after enough movement.
	 */
	private Location location = LocationService.lastLocation;
	/**
	 * While enabled, the next loaded cursor scrolls the list to the top and then disables the
	 * flag. switchDb enables it so that a newly opened database starts at its first row.
	 */
	private Flag scrollPending = new Flag(true);
	/**
	 * Created by switchDb and cancelled and cleared by whichever loader callback runs next.
	 */
	private LoadingDialog progressDialog = null;

	static {
		// The keys are read from string resources through the application context, so that context
		// must exist when this class is loaded.
		sortOrders.put(MainApplication.getAppContext().getString(R.string.distance), new String[] { "Dist ASC", "Dist DESC" });
		// SQLite's || puts the code's length in front of it: "GC1" becomes "3GC1" and "GC12"
		// becomes "4GC12". As long as lengths have one digit, shorter codes come first and codes
		// of equal length compare as text.
		sortOrders.put(MainApplication.getAppContext().getString(R.string.gc_code), new String[] { "(LENGTH(Code) || Code) ASC", "(LENGTH(Code) || Code) DESC" });
		sortOrders.put(MainApplication.getAppContext().getString(R.string.cache_type), new String[] { "CacheType ASC", "CacheType DESC" });
		sortOrders.put(MainApplication.getAppContext().getString(R.string.date_placed), new String[] { "PlacedDate ASC", "PlacedDate DESC" });
		sortOrders.put(MainApplication.getAppContext().getString(R.string.cache_name), new String[] { "Name COLLATE NOCASE ASC", "Name COLLATE NOCASE DESC" });
		sortOrders.put(MainApplication.getAppContext().getString(R.string.difficulty), new String[] { "Difficulty ASC", "Difficulty DESC" });
		sortOrders.put(MainApplication.getAppContext().getString(R.string.terrain), new String[] { "Terrain ASC", "Terrain DESC" });
		// Favourite sorts use distance as a second key, so caches with equal points are ordered
		// nearest first in both directions.
		sortOrders.put(MainApplication.getAppContext().getString(R.string.fav_points), new String[] { "FavPoints DESC, Dist ASC", "FavPoints ASC, Dist ASC" });
	}

	/**
	 * Becomes true once the first cursor has arrived. Until then refreshListIfReady ignores sensor
	 * and location updates.
	 */
	private boolean loaded = false;
	/**
	 * True between onRefreshStart and onRefreshDone of a cache refresh. During that time
	 * refreshListIfReady skips redraws.
	 */
	@Persisted private boolean refreshing = false;

	/**
	 * Redraws the rows when the quantized heading changes. Its heading field is read by the Dir
	 * binder to turn the arrows. It is registered in onResume and removed in onPause.
	 */
	private QuantizedHeading compassListener = new QuantizedHeading() {
		@Override
		public void onHeadingChanged(Float heading) {
			refreshListIfReady();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The filter view becomes the content of the drawer that wraps the list layout.
		filterAdapter = new CacheFilterView(this);
		DrawerLayoutHelper.wrapWithDrawer(this, R.layout.act_cachelist, filterAdapter);

		if (adView != null) {
			// The ad view is paused while the screen is set up and resumed at the end of onCreate.
			adView.pause();
		}

		getListView().setEmptyView(findViewById(R.id.emptyview));

		getListView().setItemsCanFocus(true);
		// The from-columns and the target views pair up by position, for example Name with the
		// name text and Summary with the detail line. Every listed column is handled by the view
		// binder below.
		cacheAdapter = new CacheListAdapter(this, R.layout.cache_list_item, null, new String[] { "Name", "Summary", "CacheType", "Dist", "Dir", "FavPoints" }, new int[] { R.id.listitem_cachename, R.id.listitem_detail, R.id.img_cachetype, R.id.distance, R.id.img_direction, R.id.img_favcount }, 0);
		// Starts in the compact row layout when the saved preference asks for it; doExpandCollaps
		// toggles that preference.
		cacheAdapter.setUseSimpleLayout(PreferenceMigrator.getPrefs().getBoolean(ResourceHelper.PrefKeys.cacheListShortViewModePref, false));
		cacheAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// Column indexes used below follow getProjection: 1 Code, 2 CacheType, 7 Found, 8
				// Archived, 9 TempDisabled, 11 HasCorrected, 12 Owned, 13 Latitude, 14 Longitude.
				// Reordering the projection breaks these lookups. Returning true means the view
				// was set here, and false leaves the adapter's default binding.
				String columnName = cursor.getColumnName(columnIndex);
				if ("CacheType".equals(columnName)) {
					ImageView iv = (ImageView) view;
					// The Found, Owned and HasCorrected columns hold 1 or 0 and are passed as the
					// found, owned and corrected flags.
					iv.setImageDrawable(getCacheIcon(cursor, cursor.getString(columnIndex), cursor.getInt(7) == 1, cursor.getInt(12) == 1, cursor.getInt(11) == 1));
					return true;
				} else if ("Dist".equals(columnName)) {
					// The distance is computed from the current location rather than read from the
					// Dist column, so rows follow location changes without a requery. A position
					// of exactly 0,0 counts as unknown; the text is then made INVISIBLE and still
					// keeps its space.
					if (location != null && (cursor.getDouble(13) != 0 || cursor.getDouble(14) != 0)) {
						float distance = new Geopoint(location).distanceTo(new Geopoint(cursor.getDouble(13), cursor.getDouble(14)));
						TextView tv = (TextView) view;
						tv.setText(UnitFormatter.formatDistance(distance));
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.INVISIBLE);
					}
					return true;
				}
				else if ("Dir".equals(columnName)) {
					if (location != null && (cursor.getDouble(13) != 0 || cursor.getDouble(14) != 0)) {
						float bearing = new Geopoint(location).bearingTo(new Geopoint(cursor.getDouble(13), cursor.getDouble(14)));
						ImageView iv = (ImageView) view;
						Matrix matrix = new Matrix(iv.getImageMatrix());
						// The arrow is turned by the bearing minus the device heading, so it
						// points to the cache relative to the way the phone faces. For example, a
						// bearing of 90 with a heading of 30 rotates it by 60 degrees.
						matrix.setRotate(bearing - compassListener.heading, iv.getHeight() / 2, iv.getWidth() / 2);
						iv.setImageMatrix(matrix);
						iv.setScaleType(ImageView.ScaleType.MATRIX);
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.INVISIBLE);
					}
					return true;
				}
				else if ("Name".equals(columnName)) {
					TextView tv = (TextView) view;
					tv.setText(cursor.getString(columnIndex));
					// Archived takes priority over temporarily disabled. Both get strikethrough;
					// archived text is red, and disabled text gets the other color. The last
					// branch clears the flag because list rows are reused and may still carry
					// strikethrough from an earlier row.
					if (cursor.getInt(8) == 1) {
						tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						tv.setTextColor(0xFFCC0000);
					} else if (cursor.getInt(9) == 1) {
						tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						tv.setTextColor(ResourceHelper.ResourceIds.fallbackLayoutId);
					} else {
						tv.setPaintFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
						tv.setTextColor(ResourceHelper.ResourceIds.defaultLayoutId);
					}
					return true;
				} else if ("Summary".equals(columnName)) {
					// For types G, Y and Q, the detail line shows only the code instead of the
					// summary.
					if (cursor.getString(2).equals(CacheType.G.name()) || cursor.getString(2).equals(CacheType.Y.name()) || cursor.getString(2).equals(CacheType.Q.name())) {
						TextView tv = (TextView) view;
						tv.setText(cursor.getString(1));
					} else {
						TextView tv = (TextView) view;
						tv.setText(cursor.getString(columnIndex));
					}
					return true;
				} else if ("FavPoints".equals(columnName)) {
					// GONE rather than INVISIBLE, so a row without favourite points reserves no
					// space for the badge.
					if (cursor.getInt(columnIndex) == 0)
						view.setVisibility(View.GONE);
					else
						view.setVisibility(View.VISIBLE);
					return true;
				}
				return false;
			}
		});
		getListView().setAdapter(cacheAdapter);
		getListView().setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			// Set while select all or invert change many rows, so that onItemCheckedStateChanged
			// does not retitle the mode for each row. The title is set once after the loop.
			private boolean batchSelecting = false;

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				if (batchSelecting) return;
				mode.setTitle(getString(R.string.X_selected, getListView().getCheckedItemCount()));
				mode.invalidate();
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mode.setTitle(getString(R.string.X_selected, getListView().getCheckedItemCount()));
				mode.invalidate();
				// The map button is hidden while the action mode is open and shown again in
				// onDestroyActionMode.
				showMapButton.setVisibility(View.INVISIBLE);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				MenuInflater menuInflater = getMenuInflater();
				menu.clear();
				// Fewer than two checked items get the single-item menu. This runs again on every
				// invalidate, so the menu follows the selection count.
				menuInflater.inflate(getListView().getCheckedItemCount() < 2 ? R.menu.mnu_cachelist_context : R.menu.mnu_cachelist_context_multi, menu);

				menu.findItem(R.id.item_refresh).setVisible(AuthUtils.isPremium());

				// Sharing is offered for up to 10 selected caches and adding to a bookmark list
				// for up to 1000. The premium check below runs last, so it hides the bookmark item
				// whatever the count.
				if (getListView().getCheckedItemCount() > 10) {
					menu.findItem(R.id.item_share_cache).setVisible(false);
				}
				else {
					menu.findItem(R.id.item_share_cache).setVisible(true);
				}

				if (getListView().getCheckedItemCount() > 1000) {
					menu.findItem(R.id.item_add_to_bm).setVisible(false);
				}
				else {
					menu.findItem(R.id.item_add_to_bm).setVisible(true);
				}

				if (!AuthUtils.isPremium()) {
					menu.findItem(R.id.item_add_to_bm).setVisible(false);
				}

				return true;
			}

			@Override
			public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
				// Any exception thrown by an action is swallowed, and the action stops there. This
				// includes the ones getSelectedCaches and getSelectedCodes throw when a checked
				// row cannot be resolved. The method returns true in every case.
				try {
					switch (item.getItemId()) {
						case R.id.item_refresh:
							Vector<String> selectedCodes = getSelectedCodes();
							ArrayList<Vector<String>> codeLists = new ArrayList<Vector<String>>();
							int i = 0;
							Vector<String> currentCodes = new Vector<String>();
							// split the codes into batches of 30
							for (String code : selectedCodes) {
								// A new Vector starts each time the counter wraps to 0. With 65
								// selected codes this yields three batches of 30, 30 and 5.
								if (i == 0) {
									currentCodes = new Vector<String>(30);
									codeLists.add(currentCodes);
								}
								currentCodes.add(code);
								i++;
								if (i == 30) {
									i = 0;
								}
							}
							refreshCaches(codeLists);
							mode.finish();
							break;
						case R.id.item_info_cache:
							// Info, compass and navigation act only on the first selected cache,
							// in the order getCheckedItemIds returns.
							Vector<CacheItem> infoList = getSelectedCaches();
							IntentHelper.startCacheDetails(CacheListActivity.this, dbName, infoList.get(0).code);
							mode.finish();
							break;
						case R.id.item_compass_to_cache:
							Vector<CacheItem> compassList = getSelectedCaches();
							IntentHelper.startCompass(CacheListActivity.this, dbName, compassList.get(0).code, null);
							mode.finish();
							break;
						case R.id.item_navigate_to_cache:
							CacheItem item2 = getSelectedCaches().get(0);
							// GeoPoint takes microdegrees, so a latitude of 52.5 becomes 52500000;
							// the cast to int drops anything beyond that.
							IntentHelper.showNavigationChooser(CacheListActivity.this, new Waypoint().setName(item2.name).setCode(item2.code).setPosition(new GeoPoint((int) (item2.latitude * 1E6), (int) (item2.longitude * 1E6))));
							mode.finish();
							break;
						case R.id.item_select_all:
							batchSelecting = true;
							// Only rows that are not yet checked are changed, and the title is
							// updated once after the loop.
							for (int i2 = 0; i2 < getListView().getCount(); i2++) {
								if (!getListView().isItemChecked(i2)) {
									getListView().setItemChecked(i2, true);
								}
							}
							batchSelecting = false;
							mode.setTitle(getString(R.string.X_selected, getListView().getCheckedItemCount()));
							mode.invalidate();
							break;
						case R.id.item_select_invert:
							batchSelecting = true;
							for (int i2 = 0; i2 < getListView().getCount(); i2++) {
								getListView().setItemChecked(i2, !getListView().isItemChecked(i2));
							}
							batchSelecting = false;
							mode.setTitle(getString(R.string.X_selected, getListView().getCheckedItemCount()));
							mode.invalidate();
							break;
						case R.id.item_open_cache:
							Vector<CacheItem> openList = getSelectedCaches();
							// Type G opens the mark details page, type Q opens nothing, and every
							// other type opens the coordinate page. The action mode ends in all
							// three cases.
							if (openList.get(0).cacheType.equals(CacheType.G)) {
								IntentHelper.openMarkDetailsPage((Context) CacheListActivity.this, openList.get(0).code);
							}
							else if (!openList.get(0).cacheType.equals(CacheType.Q)){
								IntentHelper.openCoordPage((Context) CacheListActivity.this, openList.get(0).code);
							}
							mode.finish();
							break;
						case R.id.item_delete_cache:
							final Vector<CacheItem> deleteList = getSelectedCaches();
							// The dismiss listener ends the action mode whether or not the user
							// confirms the deletion.
							new MaterialDialog.Builder(CacheListActivity.this).content(R.string.really_delete_all_selected_caches).positiveText(R.string.yes).negativeText(R.string.no).dismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									mode.finish();
								}
							}).callback(new MaterialDialog.ButtonCallback() {

								@Override
								public void onPositive(MaterialDialog dialog) {
									new ProgressTask(CacheListActivity.this, getString(R.string.deleting_caches)) {
										@Override
										protected Object doInBackground(Object... args) {
											try {
												// A single cache is deleted through its child URI.
												// Several caches are deleted in one call on the
												// provider, using a quoted list of codes.
												if (deleteList.size() == 1) {
													MainApplication.getAppContentResolver().delete(GCDContentProvider.buildCacheChildUri(dbName, deleteList.get(0).code), null, null);
												} else {
													Uri uri = GCDContentProvider.buildCacheUri(dbName);
													ContentProviderClient provider = null;
													try {
														provider = MainApplication.getAppContentResolver().acquireContentProviderClient(uri);
														// getLocalContentProvider only returns the provider
														// object when the provider runs in this process. Any
														// failure here is logged.
														GCDContentProvider gcdProvider = (GCDContentProvider) provider.getLocalContentProvider();
														// Each code is appended followed by quote, comma,
														// quote, and then the last two characters are cut.
														// For codes A and B the string goes from 'A','B','
														// to 'A','B'.
														String caches = "'";
														for (CacheItem item : deleteList) {
															caches += item.code + "','";
														}
														caches = caches.substring(0, caches.length() - 2);
														gcdProvider.deleteCachesByCode(uri, caches);
													} catch (Exception exx) {
														TraceLog.logException(exx);
													} finally {
														if (provider != null) {
															// The client is released in finally, so it is
															// returned even when the delete fails.
															provider.release();
														}
													}
												}
											} catch (Exception ex) {
												// do nothing
											}
											return null;
										}
									}.execute((Object[]) null);
								}

							}).show();
							break;
						case R.id.item_share_cache:
							Vector<CacheItem> list = getSelectedCaches();
							// One cache is shared with its code and name. Several are shared as
							// two parallel arrays whose entries match by index.
							if (list.size() == 1) {
								IntentHelper.shareCache(CacheListActivity.this, list.get(0).code, list.get(0).name);
							}
							else {
								String[] codes = new String[list.size()];
								String[] names = new String[list.size()];
								for (int i2 = 0; i2 < list.size(); i2++) {
									codes[i2] = list.get(i2).code;
									names[i2] = list.get(i2).name;
								}
								IntentHelper.shareCaches(CacheListActivity.this, codes, names);
							}
							mode.finish();
							break;
						case R.id.item_add_to_bm:
							// Unlike the other actions, this one leaves the action mode open.
							addToBookmarkLists(getSelectedCodes());
							break;
					}
				} catch (Exception e) {
					// do nothing
				}

				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				showMapButton.setVisibility(View.VISIBLE);
			}
		});

		// Live mode always uses the internal live database, whatever database was passed in or
		// saved.
		if (liveData)
			dbName = "sqlite_internal_live";

		Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// The drawer toggle links the toolbar's navigation button to the drawer.
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.placeholder, R.string.placeholder);
		drawerLayout.setDrawerListener(drawerToggle);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		drawerToggle.syncState();

		showMapButton.setImageDrawable(DrawableCache.get(R.drawable.ic_map_dark));

		setTitle("");


		if (adView != null) {
			adView.resume();
		}

		// The database comes first from the intent or the saved state, and otherwise from the
		// last-used preference. If there is neither, or the named database does not exist and is
		// not the live one, the user is asked to pick one. Otherwise it opens directly.
		String loadDbName = dbName;
		if (loadDbName == null)
			loadDbName = PreferenceMigrator.getPrefs().getString(ResourceHelper.PrefKeys.lastDbPref, null);

		if (loadDbName == null) {
			doSelectDb((View) null);
		} else {
			if (!CacheStore.databaseExists(loadDbName) && !loadDbName.equals("sqlite_internal_live"))
				doSelectDb((View) null);
			else
				switchDb(loadDbName);
		}
	}

	@Override
	public void onLocationChanged(Location loc) {
		// A new fix is accepted if there is none yet, if it is more than 10 m away, or if it is
		// more than 10 s newer and more than 2 m away. A fix 5 m away and 3 s newer is ignored.
		if (location == null || location.distanceTo(loc) > 10 || (loc.getTime() - location.getTime() > 10000 && location.distanceTo(loc) > 2)) {
			location = loc;
			refreshListIfReady();
		}
	}

	/**
	 * Opens a database as the list source: creates it if it cannot be opened, restores its stored
	 * filter and sort, shows a loading dialog and restarts the loader.
	 */
	private void switchDb(String db) {
		if (!CacheStore.isOpenable(db)) {
			CacheDatabase.createDatabase(db, true);
		}
		dbName = db;
		// The live database is never stored as the last one used, so a normal start or onResume
		// does not reopen it.
		if(!dbName.equals("sqlite_internal_live")){
			PreferenceMigrator.getPrefs().edit().putString(ResourceHelper.PrefKeys.lastDbPref, dbName).apply();
		}
		filter = CacheStore.getFilter(dbName);
		filterAdapter.restoreFromQuery(filter);
		sortOrder = CacheStore.getSort(dbName);

		// Works out sortAscending from which half of a known pair the stored clause matches. A
		// clause that matches no pair resets the sort to nearest first.
		boolean found = false;
		for (String[] sortOrderSet : sortOrders.values()) {
			if (sortOrderSet[0].equalsIgnoreCase(sortOrder)) {
				sortAscending = true;
				found = true;
				break;
			} else if (sortOrderSet[1].equalsIgnoreCase(sortOrder)) {
				sortAscending = false;
				found = true;
				break;
			}
		}

		if (!found) {
			sortOrder = "Dist ASC";
			sortAscending = true;
		}

		// The dialog stays up until applyCursor or onLoaderReset cancels it.
		progressDialog = LoadingDialog.show(this, "", getString(R.string.loading_db_please_wait), true);
		scrollPending.setEnabled(true);
		bindItemClickListener();
	}

	public void doSelectDb(View view) {
		Set<String> keySet = CacheDatabase.loadDatabaseFiles().keySet();

		// Names appear in the iteration order of the key set that loadDatabaseFiles returns.
		final String[] names = keySet.toArray(new String[keySet.size()]);
		new MaterialDialog.Builder(this).title(R.string.select_db).items(names).itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
				switchDb(text.toString());
			}
		}).cancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the picker when no database is open closes the activity, since there
				// is nothing to list.
				if (dbName == null)
					finish();
			}
		}).show();
	}

	/**
	 * Reloads the list: restartLoader drops loader 0 and calls onCreateLoader, which builds a
	 * fresh query from the current dbName, filter and sort order. Every change of database, filter
	 * or sort reaches the list through here.
	 */
	private void bindItemClickListener() {
		if (cursorLoader != null) {
			cursorLoader.setSelection(filter);
			cursorLoader.setSortOrder(getSortOrder());
		}
		cursorLoader = (CursorLoader) getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
	}

	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			applyCursor(loader, data);
		}

		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The projection is computed when the loader is created, so the location embedded in
			// the distance SQL stays fixed until the next restart.
			return new CursorLoader(CacheListActivity.this, GCDContentProvider.buildCacheUri(dbName), getProjection(), filter, null, getSortOrder());
		}

		public void applyCursor(Loader<Cursor> loader, Cursor cursor) {
			cacheAdapter.changeCursor(cursor);
			// Scrolls to the top only on the first load after switchDb, not on later reloads.
			if (scrollPending.getEnabled()) {
				getListView().setSelection(0);
				scrollPending.setEnabled(false);
			}
			// The title shows the database name, or the live label, followed by the row count, for
			// example "mydb (42)".
			setTitle((liveData ? getString(R.string.live_db) : dbName) + " (" + cursor.getCount() + ")");
			if (filter.equals("")) {
				getSupportActionBar().setSubtitle(null);
			} else {
				getSupportActionBar().setSubtitle(getString(R.string.filtered));
			}
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
			}
			setSupportProgressBarIndeterminateVisibility(false);
			// From now on, heading and location changes redraw the rows.
			loaded = true;
		}

		public void onLoaderReset(Loader<Cursor> loader) {
			// Detaches the cursor from the adapter, because the loader is releasing it.
			cacheAdapter.swapCursor(null);
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
			}
			setSupportProgressBarIndeterminateVisibility(false);
		}
	};

	/**
	 * A distance sort needs a known location, because otherwise getProjection returns a constant 0
	 * for Dist. In that case the rows are sorted by name instead.
	 */
	private String getSortOrder() {
		if (sortOrder.startsWith("Dist") && LocationService.lastLocation == null)
			return "Name ASC";
		else
			return sortOrder;
	}

	/**
	 * Both arrays keep the same column order, which the view binder and getCacheIcon read by
	 * index. Without a last location, Dist and Dir are the constant 0. With one, its coordinates
	 * are embedded in the distance and bearing SQL functions. Owned is 1 where OwnerId equals the
	 * signed-in user's id. The _id comes from gc2int(Code), and getSelectedCaches turns it back
	 * with int2gc.
	 */
	private String[] getProjection() {
		if (LocationService.lastLocation == null) {
			return new String[]{
					"gc2int(Code) AS _id",
					"Code",
					"CacheType",
					"Name",
					"Code || ' · ' || Container || ' · ' || 'D:' || Difficulty || ' T:' || Terrain || (CASE WHEN FavPoints>0 THEN ' · ' || FavPoints || 'x' ELSE '' END) AS Summary",
					"0 AS Dist",
					"0 AS Dir",
					"Found",
					"Archived",
					"TempDisabled",
					"PlacedDate",
					"HasCorrected",
					"OwnerId = " + SessionPrefs.getUserId() + " AS Owned",
					"Latitude",
					"Longitude",
					"FavPoints"
			};
		} else {
			return new String[]{
					"gc2int(Code) AS _id",
					"Code",
					"CacheType",
					"Name",
					"Code || ' · ' || Container || ' · ' || 'D:' || Difficulty || ' T:' || Terrain || (CASE WHEN FavPoints>0 THEN ' · ' || FavPoints || 'x' ELSE '' END) AS Summary",
					"distance(Latitude, Longitude, " + LocationService.lastLocation.getLatitude() + ", " + LocationService.lastLocation.getLongitude() + ") AS Dist",
					"bearing(Latitude, Longitude, " + LocationService.lastLocation.getLatitude() + ", " + LocationService.lastLocation.getLongitude() + ") AS Dir",
					"Found",
					"Archived",
					"TempDisabled",
					"PlacedDate",
					"HasCorrected",
					"OwnerId = " + SessionPrefs.getUserId() + " AS Owned",
					"Latitude",
					"Longitude",
					"FavPoints"
			};
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Live mode and offline databases use different option menus.
		getMenuInflater().inflate(liveData ? R.menu.mnu_cachelist_live : R.menu.mnu_cachelist, menu);

		menu.findItem(R.id.action_refresh).setVisible(AuthUtils.isPremium());

		// The sort item may be missing from the inflated menu, hence the null check.
		MenuItem sortItem = menu.findItem(R.id.action_sort);
		if (sortItem != null) {
			SubMenu submenu = sortItem.getSubMenu();
			// The submenu lists the titles in the map's insertion order. Each click looks its pair
			// up again by the item title.
			for (String title : sortOrders.keySet()) {
				submenu.add(title).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						setSupportProgressBarIndeterminateVisibility(true);

						// Picking the current sort flips its direction, and picking any other sort
						// starts ascending. With "Dist ASC" active, choosing distance again gives
						// "Dist DESC".
						if (sortOrders.get(item.getTitle().toString())[sortAscending ? 0 : 1].equals(sortOrder)) {
							sortAscending = !sortAscending;
						} else {
							sortAscending = true;
						}
						sortOrder = sortOrders.get(item.getTitle().toString())[sortAscending ? 0 : 1];
						// The sort is stored per database, so switchDb restores it the next time
						// that database opens.
						CacheStore.setSort(dbName, sortOrder);
						bindItemClickListener();
						return true;
					}
				});
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Refreshes every cache in the currently filtered list, not only the selected ones. The codes
	 * are read from column 1 and split into batches of 30, as in the context action.
	 */
	public void doRefreshCaches(MenuItem item) {
		ArrayList<Vector<String>> codeLists = new ArrayList<Vector<String>>();
		Cursor cursor = MainApplication.getAppContentResolver().query(GCDContentProvider.buildCacheUri(dbName), getProjection(), filter, null, getSortOrder());
		int i = 0;
		Vector<String> currentCodes = new Vector<String>();
		try {
			if (cursor.moveToFirst()) {
				do {
					// split the codes into batches of 30
					if (i == 0) {
						currentCodes = new Vector<String>(30);
						codeLists.add(currentCodes);
					}

					currentCodes.add(cursor.getString(1));
					i++;
					if (i == 30) {
						i = 0;
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		refreshCaches(codeLists);
	}

	public void doFilter(MenuItem item) {
		doFilter((View) null);
	}

	public void doFilter(View view) {
		// Toggles the left filter drawer: closes it if open, otherwise opens it.
		if(drawerLayout.isDrawerOpen(drawerLayout.findViewById(R.id.left_drawer)))
			drawerLayout.closeDrawer(drawerLayout.findViewById(R.id.left_drawer));
		else
			drawerLayout.openDrawer(drawerLayout.findViewById(R.id.left_drawer));
	}

	public void doShowMap(View view) {
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing map activity forward instead of
		// stacking a new one.
		startActivity(new Intent(this, CacheMapVtmActivity.class).putExtra("com.evrevia.extra.database", dbName).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}

	public void onEventMainThread(NameFilter name) {
		setSupportProgressBarIndeterminateVisibility(true);
		// CacheStore.setFilter stores the filter for this database and returns the clause that
		// becomes the loader selection.
		filter = CacheStore.setFilter(dbName, name.name);
		bindItemClickListener();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		TextView detailText = (TextView) v.findViewById(R.id.listitem_detail);
		// The code is read back from the row's detail text, taking the part before the first
		// middle dot. This works because Summary starts with the code, and for types G, Y and Q
		// the text is the code alone.
		String code = detailText.getText().toString().split("·")[0].trim();
		IntentHelper.startCacheDetails(this, dbName, code);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The event bus and the compass listener are registered in onResume and removed here, so
		// neither delivers while the screen is in the background.
		MainApplication.unregisterEventBus(this);
		MainApplication.getInstance().removeSensorListener(compassListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		MainApplication.registerEventBus(this);
		MainApplication.getInstance().addSensorListener(compassListener);

		// The last-used database preference may have been changed elsewhere; if it differs from
		// the open database, the list switches to it. Live mode skips this because its database is
		// never stored there.
		if (!liveData) {
			String configDbName = PreferenceMigrator.getPrefs().getString(ResourceHelper.PrefKeys.lastDbPref, null);
			if (configDbName != null && (dbName == null || !configDbName.equals(dbName))) {
				switchDb(configDbName);
			}
		}

		if (dbName != null) {
			try {
				String tempFilter = CacheStore.getFilter(dbName);
				// If the stored filter changed while this screen was away, it is restored to the
				// drawer and replayed through onEventMainThread, which reloads the list.
				if (!tempFilter.equals(filter)) {
					filter = tempFilter;
					filterAdapter.restoreFromQuery(filter);
					onEventMainThread(new NameFilter(filter));
				}
			} catch (Exception e) {
				TraceLog.logException(e);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always returns false, so no menu item is handled by this method.
		return false;
	}

	private void refreshCaches(ArrayList<Vector<String>> codeLists) {
		// Runs the refresher on the given code batches. The overrides lock out list redraws and
		// adjust the screen orientation for the duration of the refresh.
		new CacheRefresher(this, codeLists, dbName) {

			@Override
			protected void onRefreshStart() {
				super.onRefreshStart();
				ScreenUtils.setAutoOrientation(CacheListActivity.this);
				// Holds off refreshListIfReady until onRefreshDone.
				refreshing = true;
			}

			@Override
			protected void onRefreshDone(Object result) {
				super.onRefreshDone(result);
				refreshing = false;
				// Reloads the cursor so the refreshed data appears, then redraws the rows.
				bindItemClickListener();
				refreshListIfReady();
				ScreenUtils.unlockOrientation(CacheListActivity.this);
			}

		}.showRefreshOptions(getString(R.string.refresh_caches));
	}

	public void doSelectDb(MenuItem item) {
		doSelectDb((View) null);
	}

	public void doEmptyDatabase(MenuItem item) {
		new MaterialDialog.Builder(this).content(R.string.really_delete_all_caches).positiveText(R.string.ok).negativeText(R.string.cancel)
		.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
				// After the database is reinitialized, the loader is restarted so the list shows
				// its new contents.
				CacheDatabase.initAndClose(dbName);
				bindItemClickListener();
			}
		})
		.show();
	}

	public void doAdvancedSearch(MenuItem item) {
		if (DeviceInfo.ensureAccess(this)) {
			if (AuthUtils.ensurePremium(this)) {
				// Request code 6 is the one onActivityResult checks for a returned search
				// configuration.
				startActivityForResult(new Intent(this, AdvancedCacheSearchActivity.class), 6);
			}
		}
	}

	/**
	 * Each online search sets the managed live mode preference, resets the sort and filter, and
	 * starts a task with its search options.
	 */
	public void doNormalSearch(MenuItem item) {
		if (AuthUtils.ensureSignedIn(this)) {
			PreferenceMigrator.getPrefs().edit().putBoolean(ResourceHelper.PrefKeys.managedLiveModePref, true).apply();
			resetSearchFilters();
			new CacheRefreshTask(CacheListActivity.this).executeWithCallback(null, new SearchGeocaches.SearchOptions());
		}
	}

	public void doFtfSearch(MenuItem item) {
		if (DeviceInfo.ensureAccess(this) && AuthUtils.ensurePremium(this)) {
			PreferenceMigrator.getPrefs().edit().putBoolean(ResourceHelper.PrefKeys.managedLiveModePref, true).apply();
			resetSearchFilters();
			new ImportUnfoundCachesTask(CacheListActivity.this).executeWithCallback(null, (Object[]) null);
		}
	}

	public void doHideSearch(MenuItem item) {
		if (DeviceInfo.ensureAccess(this) && AuthUtils.ensurePremium(this)) {
			PreferenceMigrator.getPrefs().edit().putBoolean(ResourceHelper.PrefKeys.managedLiveModePref, true).apply();
			resetSearchFilters();
			new CacheRefreshTask(CacheListActivity.this).executeWithCallback(null, new SearchGeocaches.SearchOptions().setAvailable(false).setNotFoundByUsers(false).setNotHiddenByUsers(false).setExcludeIgnoreList(false));
		}
	}

	public void doOwnedSearch(MenuItem item) {
		if (DeviceInfo.ensureAccess(this) && AuthUtils.ensurePremium(this)) {
			PreferenceMigrator.getPrefs().edit().putBoolean(ResourceHelper.PrefKeys.managedLiveModePref, true).apply();
			resetSearchFilters();
			new CacheRefreshTask(CacheListActivity.this).executeWithCallback(null, new SearchGeocaches.SearchOptions().setAvailable(false).setNotFoundByUsers(false).setNotHiddenByUsers(false).setHiddenByUsers(true));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful advanced search is handled. Its options arrive as a parcelable extra
		// and run through the same task as the other searches.
		if(resultCode == RESULT_OK && requestCode == 6) {
			PreferenceMigrator.getPrefs().edit().putBoolean(ResourceHelper.PrefKeys.managedLiveModePref, true).apply();
			SearchGeocaches.SearchOptions options = data.getParcelableExtra("com.evrevia.extra.search_config");
			resetSearchFilters();
			new CacheRefreshTask(CacheListActivity.this).executeWithCallback(null, options);
		}
	}

	private void resetSearchFilters() {
		// Index 0 of the distance pair is "Dist ASC", so the sort becomes nearest first.
		sortOrder = sortOrders.get(MainApplication.getAppContext().getString(R.string.distance))[0];
		sortAscending = true;
		filter = "";
		filterAdapter.restoreFromQuery(filter);
		// Clears the stored filter and sort rows of the current database through raw SQL URIs.
		MainApplication.getAppContentResolver().delete(GCDContentProvider.buildRawUri(dbName, "DELETE FROM Filter"), null, null);
		MainApplication.getAppContentResolver().delete(GCDContentProvider.buildRawUri(dbName, "DELETE FROM Sorting"), null, null);
		// Only updates the existing loader's settings; this method does not restart it.
		if (cursorLoader != null) {
			cursorLoader.setSelection(filter);
			cursorLoader.setSortOrder(getSortOrder());
		}
	}

	public void doCopyToOffline(MenuItem item) {
		if (DeviceInfo.ensureAccess(this)) {
			Vector<String> dbNames = new Vector<String>();
			// The entry for a new database comes first, followed by the existing databases.
			dbNames.add(CacheDatabase.newDatabaseName);
			dbNames.addAll(CacheDatabase.loadDatabaseFiles().keySet());
			String[] names = dbNames.toArray(new String[dbNames.size()]);
			new MaterialDialog.Builder(this).title(R.string.merge_into).items(names).itemsCallback(new MaterialDialog.ListCallback() {
				@Override
				public void onSelection(MaterialDialog dialog, View view, final int which, CharSequence text) {
					String destinationDb = text.toString();
					if (destinationDb.equals(CacheDatabase.newDatabaseName)) {
						FrameLayout layout = new FrameLayout(CacheListActivity.this);
						final EditText input = new EditText(CacheListActivity.this);
						input.setGravity(Gravity.LEFT);
						layout.addView(input, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
						input.setText(getString(R.string.new_name_caps));
						input.setSelection(input.getText().length());

						new MaterialDialog.Builder(CacheListActivity.this)
								.title(R.string.new_name)
								.customView(layout, true)
								.positiveText(R.string.ok)
								.negativeText(R.string.cancel)
								.callback(new MaterialDialog.ButtonCallback() {
									@Override
									public void onPositive(MaterialDialog dialog) {
										String newName = input.getText().toString();
										if (newName.equals("sqlite_internal_live")) {
											dialog.dismiss();
										}
										// An existing name only shows a toast and leaves the name
										// dialog open so the user can try another.
										if (CacheStore.databaseExists(newName)) {
											Toast.makeText(CacheListActivity.this, getString(R.string.db_X_already_exists, newName), Toast.LENGTH_SHORT).show();
										}
										else {
											dialog.dismiss();
											// The live database is renamed to the new name. The
											// activity finishes and starts again on the renamed
											// database.
											if (CacheStore.renameDatabase("sqlite_internal_live", newName)) {
												Toast.makeText(CacheListActivity.this, getString(R.string.db_converted_offline), Toast.LENGTH_SHORT).show();
												finish();
												Intent intent = new Intent(CacheListActivity.this, CacheListActivity.class).putExtra("com.evrevia.extra.database", newName);
												startActivity(intent);
											}
											else {
												Toast.makeText(CacheListActivity.this, getString(R.string.conversion_to_offline_db_failed), Toast.LENGTH_LONG).show();
											}
										}
									}
								}).show();
					} else {
						// The live caches are merged into the chosen database, and the list
						// reopens on that database.
						CacheDatabase.copyCachesInto("sqlite_internal_live", destinationDb);
						finish();
						Intent intent = new Intent(CacheListActivity.this, CacheListActivity.class).putExtra("com.evrevia.extra.database", destinationDb);
						startActivity(intent);
					}
				}
			}).show();
		}
	}

	public void doExpandCollaps(MenuItem item) {
		// Flips the stored compact-view preference; notifyDataSetChanged then redraws the rows in
		// the new layout.
		boolean useSimpleLayout = !PreferenceMigrator.getPrefs().getBoolean(ResourceHelper.PrefKeys.cacheListShortViewModePref, false);
		PreferenceMigrator.getPrefs().edit().putBoolean(ResourceHelper.PrefKeys.cacheListShortViewModePref, useSimpleLayout).apply();
		if(cacheAdapter != null) {
			cacheAdapter.setUseSimpleLayout(useSimpleLayout);
			cacheAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs two asynchronous calls in a row: the first fetches the user's bookmark lists, and the
	 * second adds the codes to the list the user picks. Failures of either call show a toast, and
	 * exceptions are also logged.
	 */
	private void addToBookmarkLists(final Vector<String> codes) {
		new GetBookmarkListsForUserApi(CacheListActivity.this, new IGCApiCallback() {

			@Override
			public void onCompleted(Exception exception, IGCApiResult result) {
				if (exception != null || result == null) {
					if (exception != null) {
						TraceLog.logException(exception);
					}
					Toast.makeText(CacheListActivity.this, getString(R.string.error_loading_bms), Toast.LENGTH_SHORT).show();
				} else {
					final BookmarkListsByUserIDResult bmLists = (BookmarkListsByUserIDResult) result;
					// The lists are sorted before the names are built, so the dialog index `which`
					// points to the same entry in BookmarkLists.
					bmLists.sortBookmarkLists();
					final String[] names = new String[bmLists.BookmarkLists.length];
					for (int i = 0; i < bmLists.BookmarkLists.length; i++) {
						names[i] = bmLists.BookmarkLists[i].ListName;
					}
					new MaterialDialog.Builder(CacheListActivity.this).items(names).itemsCallback(new MaterialDialog.ListCallback() {
						@Override
						public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
							final String selection = text.toString();
							System.out.println(selection);
							// The chosen list is identified by its GUID, and all codes are sent in
							// one request.
							new AddGeocachesToBookmarkListApi(CacheListActivity.this, codes.toArray(new String[codes.size()]), bmLists.BookmarkLists[which].ListGUID, new IGCApiCallback() {

								@Override
								public void onCompleted(Exception exception, IGCApiResult addResult) {
									if (exception != null || addResult == null) {
										if (exception != null) {
											TraceLog.logException(exception);
										}
										Toast.makeText(CacheListActivity.this, getString(R.string.error_adding_cache_to_bm), Toast.LENGTH_SHORT).show();
									} else {
										// A reply with a non-OK status shows the server's status
										// message instead of the success text.
										if (addResult.getStatus().isOK()) {
											Toast.makeText(CacheListActivity.this, getString(R.string.cache_added_to_bm), Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(CacheListActivity.this, addResult.getStatus().StatusMessage, Toast.LENGTH_SHORT).show();
										}
									}
								}
							});
						}
					}).show();
				}
			}
		});
	}

	/**
	 * Lays an overlay over the type icon, by priority: found, either by the column or by a field
	 * note for the code; then owned; then corrected coordinates. Without any of these, the plain
	 * cached icon is returned.
	 */
	private Drawable getCacheIcon(Cursor cursor, String cacheType, boolean found, boolean owned, boolean corrected) {
		Drawable icon = DrawableCache.get(CacheType.fromName(cacheType).cacheIcon);

		if (found || FieldNoteStore.hasFoundCode(cursor.getString(1))) {
			return new LayerDrawable(new Drawable[]{icon, DrawableCache.typeOverlayFound});
		} else if (owned) {
			return new LayerDrawable(new Drawable[]{icon, DrawableCache.typeOverlayOwned});
		} else if (corrected) {
			return new LayerDrawable(new Drawable[]{icon, DrawableCache.typeOverlayCorrected});
		} else {
			return icon;
		}
	}

	/**
	 * Snapshot of one selected row, read by getSelectedCaches for the context actions.
	 */
	private static class CacheItem {
		String code;
		String name;
		float latitude;
		float longitude;
		String gcNote;
		CacheType cacheType;
	}

	/**
	 * Runs one query per checked id. It throws if an id is -1 or if its row cannot be found, and
	 * onActionItemClicked then drops the action.
	 */
	private Vector<CacheItem> getSelectedCaches() throws Exception {
		Vector<CacheItem> selectedCaches = new Vector<CacheItem>();
		for (long id : getListView().getCheckedItemIds()) {
			if (id == -1) {
				throw new Exception();
			}

			String[] projection = new String[] { "Code", "Name", "Latitude", "Longitude", "gcNote", "CacheType" };
			// int2gc turns the list id back into the code, which matches gc2int(Code) AS _id in
			// getProjection.
			Cursor cursor = MainApplication.getAppContentResolver().query(GCDContentProvider.buildCacheChildUri(dbName, "Code = int2gc(" + id + ")"), projection, null, null, null);

			try {
				if (cursor.moveToFirst()) {
					CacheItem item = new CacheItem();
					item.code = cursor.getString(0);
					item.name = cursor.getString(1).trim();
					item.latitude = cursor.getFloat(2);
					item.longitude = cursor.getFloat(3);
					item.gcNote = cursor.getString(4);
					item.cacheType = CacheType.fromName(cursor.getString(5));
					selectedCaches.add(item);
				} else {
					throw new Exception();
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return selectedCaches;
	}

	/**
	 * Resolves the checked ids to codes in the same way as getSelectedCaches, with the same
	 * exceptions, but reads only the Code column.
	 */
	private Vector<String> getSelectedCodes() throws Exception {
		Vector<String> codes = new Vector<String>();
		for (long id : getListView().getCheckedItemIds()) {
			if (id == -1) {
				throw new Exception();
			}

			String[] projection = new String[] { "Code" };
			Cursor cursor = MainApplication.getAppContentResolver().query(GCDContentProvider.buildCacheChildUri(dbName, "Code = int2gc(" + id + ")"), projection, null, null, null);

			try {
				if (cursor.moveToFirst()) {
					String code = cursor.getString(0);
					codes.add(code);
				} else {
					throw new Exception();
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return codes;
	}

	/**
	 * Redraws the rows for new heading or location data without requerying. It does nothing during
	 * a cache refresh, before the first load, or before the adapter exists.
	 */
	private void refreshListIfReady() {
		if (refreshing) return;
		if (cacheAdapter != null) {
			if (loaded) {
				cacheAdapter.refresh();
			}
		}
	}
}
