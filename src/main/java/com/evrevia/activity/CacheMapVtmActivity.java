/*
 * Shows the caches of one cache database as markers on a VTM map, over either an online raster map
 * or an offline map file, with a path to a target cache, the user's location and an info panel
 * that switches views. onCreate creates the database if needed, builds the fixed marker layers in
 * initLayers, restores the last base map and then calls refreshOverlays. refreshOverlays runs the
 * background query built by buildCacheQuery; its result replaces the cache markers and then
 * re-runs updateSelection and showSelection. Shared state ties these together: selectedCache (the
 * tapped marker), currentCache with gcCode and waypointId (the target), the panelFlags bitmask
 * read by updatePanels, and filterText, a raw SQL condition added to every cache query. Listeners,
 * the event bus and the content observer are registered in onResume and removed in onPause, and
 * location fixes reach the markers, path and compass arrows through onLocationChanged.
 */
package com.evrevia.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import io.requery.android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.ResourceHelper;
import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.activity.base.BaseMapActivity;
import com.evrevia.activity.base.DrawerLayoutHelper;
import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.InjectView;
import com.evrevia.annotation.Persisted;
import com.evrevia.api.live.SearchGeocaches.SearchOptions;
import com.evrevia.cachedb.CacheDatabase;
import com.evrevia.compass.LocationService;
import com.evrevia.compass.QuantizedHeading;
import com.evrevia.compass.StableHeading;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.contentprovider.fieldnotes.FieldNotesObserver;
import com.evrevia.contentprovider.maps.MapsHelper;
import com.evrevia.event.CollectionFilter;
import com.evrevia.event.IncludeFilter;
import com.evrevia.event.ExcludeFilter;
import com.evrevia.event.TypeFilter;
import com.evrevia.event.RangeFilter;
import com.evrevia.event.NameFilter;
import com.evrevia.gcapi_new.sync.CacheRefresher;
import com.evrevia.geocache.Geocache;
import com.evrevia.net.NetworkStateSubject;
import com.evrevia.sync.CacheLoader;
import com.evrevia.sync.ResultCallback;
import com.evrevia.cache.task.BatchCacheDownloadTask;
import com.evrevia.cache.task.CacheRefreshTask;
import com.evrevia.cache.task.ImportUnfoundCachesTask;
import com.evrevia.enums.CacheType;
import com.evrevia.ui.CacheDetailsView;
import com.evrevia.ui.CacheFilterView;
import com.evrevia.ui.DashView;
import com.evrevia.ui.actions.ActionItem;
import com.evrevia.ui.actions.ActionMenu;
import com.evrevia.ui.actions.CheckableActionItem;
import com.evrevia.ui.listeners.Callback;
import com.evrevia.ui.listeners.badge.CountBadge;
import com.evrevia.ui.listeners.waypoint.Waypoint;
import com.evrevia.util.AppInfo;
import com.evrevia.util.AuthUtils;
import com.evrevia.util.DeviceInfo;
import com.evrevia.util.DrawableCache;
import com.evrevia.util.IntentHelper;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.ScreenUtils;
import com.evrevia.util.StorageDirs;
import com.evrevia.util.TraceLog;
import com.evrevia.util.ObservableValue.Observer;
import com.evrevia.util.query.QueryRunner;
import com.evrevia.util.query.QueryTask;
import com.evrevia.vtm.CountyTileLayer;
import com.evrevia.vtm.EvreviaThemeFile;
import com.evrevia.vtm.GeocachingTileSource;
import com.evrevia.vtm.MapPositions;
import com.evrevia.vtm.MultiUrlTileSource;
import com.evrevia.vtm.NewThemeFile;
import com.evrevia.vtm.ScaleBar;
import com.evrevia.vtm.VtmMapView;
import com.evrevia.vtm.custom.EventLayer;
import com.evrevia.vtm.layers.CacheMarkerItem;
import com.evrevia.vtm.layers.CacheMarkerLayer;
import com.evrevia.vtm.layers.LocationMarkerLayer;
import com.evrevia.vtm.layers.MarkerSymbols;
import com.evrevia.vtm.layers.OrientationButtonLayer;
import com.evrevia.vtm.layers.PathLayer;
import com.evrevia.vtm.layers.SelectedCacheLayer;
import com.evrevia.vtm.tiles.GcTileDataSource;
import com.evrevia.vtm.tiles.GcTileLayer;
import com.evrevia.vtm.tiles.GcTileLoader;
import com.melnykov.fab.FloatingActionButton;
import com.mikepenz.gcdroid_font_typeface_library.GCDroidFont;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.oscim.backend.CanvasAdapter;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.layers.Layer;
import org.oscim.layers.TileGridLayer;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.layers.tile.bitmap.BitmapTileLayer;
import org.oscim.layers.tile.buildings.BuildingLayer;
import org.oscim.layers.tile.vector.OsmTileLayer;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.layers.tile.vector.labeling.LabelLayer;
import org.oscim.map.Map;
import org.oscim.renderer.MapRenderer;
import org.oscim.theme.ThemeFile;
import org.oscim.theme.StreamRenderTheme;
import org.oscim.theme.ThemeLoader;
import org.oscim.tiling.TileSource;
import org.oscim.tiling.source.mapfile.MapFileTileSource;

public class CacheMapVtmActivity extends BaseMapActivity {
	/**
	 * Name of the cache database shown; it comes from the intent extra or saved state and must be
	 * set before onCreate uses it. The name "sqlite_internal_live" switches the screen into live
	 * mode, and every raw content provider query below is sent to this database.
	 */
	@BundleField(key = "com.evrevia.extra.database")
	@Persisted
	private String database;
	@InjectView(id = R.id.infobar_flipper)
	private ViewAnimator infobarFlipper;
	@InjectView(id = R.id.cachedetails)
	private CacheDetailsView cacheDetails;
	@InjectView(id = R.id.drawer_layout)
	private DrawerLayout drawerLayout;
	@InjectView(id = R.id.img_direction)
	private ImageView imgDirection;
	@InjectView(id = R.id.img_direction2)
	private ImageView imgDirection2;
	@InjectView(id = R.id.dashviewmap)
	private LinearLayout dashViewContainer;
	@InjectView(id = R.id.dashviewmap1)
	private DashView dashView1;
	@InjectView(id = R.id.dashviewmap2)
	private DashView dashView2;
	@InjectView(id = R.id.dashviewmap_simple)
	private View dashViewSimple;
	@InjectView(id = R.id.mapRetryMsg)
	private View mapRetryMsg;
	@InjectView(id = R.id.mapOrientation)
	private ImageButton mapOrientation;
	/**
	 * Set only in live mode when a toolbar exists; otherwise it stays null and updateLiveIcon
	 * returns at once.
	 */
	private ImageView liveButton;
	@InjectView(id = R.id.scaleBar)
	private ScaleBar scaleBar;
	@InjectView(id = R.id.show_list)
	private FloatingActionButton showList;
	@InjectView(id = R.id.btnCenterOnMe)
	private ImageView btnCenterOnMe;
	@InjectView(id = R.id.btnCenterOnCache)
	private ImageView btnCenterOnCache;
	@InjectView(id = R.id.btnShowCompass)
	private ImageView btnShowCompass;
	@InjectView(id = R.id.btnZoomIn)
	private ImageView btnZoomIn;
	@InjectView(id = R.id.btnZoomOut)
	private ImageView btnZoomOut;
	/**
	 * Static and starts true only in debuggable builds. It decides whether live mode adds the
	 * extra bitmap overlay layer and whether the map menu offers its toggle.
	 */
	private static volatile boolean bitmapOverlayEnabled = AppInfo.isDebuggable();
	private CacheFilterView filterHeader;
	private boolean liveMode;
	private SelectedCacheLayer selectionLayer;
	private LocationMarkerLayer locationMarkerLayer;
	private PathLayer pathLayer;
	/**
	 * Holds one marker per cache or cluster from the last query; applyResults replaces its items
	 * each time.
	 */
	private CacheMarkerLayer cacheLayer;
	/**
	 * Holds the waypoints of the target cache only; updateSelection fills it and empties it again
	 * when the target is gone.
	 */
	private CacheMarkerLayer waypointLayer;
	protected VtmMapView mapView2;
	protected TileSource tileSource;
	/**
	 * These menu items are created once per activity, but their listeners are set again each time
	 * doToggleMap or doShowCacheMenu builds a menu, so the newest closures always win.
	 */
	public final ActionItem manageMapsItem = new ActionItem(MainApplication.getAppContext().getString(R.string.act_manage_maps));
	public final ActionItem selectThemeItem = new ActionItem(MainApplication.getAppContext().getString(R.string.act_select_theme));
	public final ActionItem gcOverlayItem = new CheckableActionItem(MainApplication.getAppContext().getString(R.string.act_toggle_gcoverlay));
	public final ActionItem countyOverlayItem = new CheckableActionItem(MainApplication.getAppContext().getString(R.string.act_toggle_countyoverlay));
	public final ActionItem quickInfoItem = new ActionItem(MainApplication.getAppContext().getString(R.string.act_show_quickinfo));
	public final ActionItem logCacheItem = new ActionItem(MainApplication.getAppContext().getString(R.string.act_log_cache));
	public final ActionItem navigateItem = new ActionItem(MainApplication.getAppContext().getString(R.string.act_navi_to));
	public final ActionItem unselectItem = new ActionItem(MainApplication.getAppContext().getString(R.string.act_unselect_cache));
	public final ActionItem centerOnCacheItem = new ActionItem(MainApplication.getAppContext().getString(R.string.act_center_on_cache));
	@BundleField(key = "com.evrevia.extra.gccode")
	@Persisted
	private String gcCode;
	@BundleField(key = "com.evrevia.extra.waypoint_id")
	@Persisted
	private String waypointId;
	/**
	 * One icon per capital letter, indexed by the first letter of a cache type name minus 'A'; a
	 * type name starting with 'T' lands at index 19. The query falls back to index 'O' - 'A' = 14
	 * for letters outside A to Z.
	 */
	private Drawable[] markerIcons = new Drawable[26];
	@Persisted
	private Boolean liveAutoMode = false;
	/**
	 * Target marker that updateSelection resolves from gcCode and waypointId; applyResults resets
	 * it to null before each updateSelection so that method looks it up again among the new
	 * markers.
	 */
	private Waypoint currentCache = null;
	@Persisted
	private Waypoint selectedCache; // of user taps
	@Persisted
	private Boolean showLiveOverlay = false;
	private boolean locationFollowing = false;
	private boolean autoRotate = false;
	private boolean volumeZoomKeys = false;
	/**
	 * SQL condition taken from CacheStore.getFilter or a NameFilter event and pasted into the
	 * cache queries as written; the empty string means no filter and also hides the "filtered"
	 * subtitle.
	 */
	private String filterText = "";
	/**
	 * Base-map layers owned by showOnlineMap and showOfflineMap, which remove and rebuild all of
	 * them on every map switch; the marker layers from initLayers are not in this list, so they
	 * stay on the map.
	 */
	private Vector<Layer> mapLayers = new Vector<>();
	private CountyTileLayer overlayLayer = null;
	/**
	 * Total number of caches shown, summed from each row's Count column, so a cluster of 12 adds
	 * 12. The background query writes it and onPostExecute reads it for the title.
	 */
	private int cacheCount = 0;
	private QueryRunner queryRunner = new QueryRunner();
	private ActionMenu actionMenu;
	/**
	 * Going online clears the map so its tiles are requested again.
	 */
	private Observer<NetworkStateSubject.ConnectionState> networkListener = new Observer<NetworkStateSubject.ConnectionState>() {
		@Override
		public void onChanged(NetworkStateSubject.ConnectionState value) {
			if (value.equals(NetworkStateSubject.ConnectionState.ONLINE)) {
				redrawMap();
			}
			TraceLog.logDebug("NETWORK_STATE " + value);
		}
	};
	/**
	 * Registered on the field notes URI in onResume; each change reloads the details panel and the
	 * markers.
	 */
	private FieldNotesObserver cacheObserver = new FieldNotesObserver() {
		@Override
		public void onChange(boolean selfChange) {
			if (cacheDetails != null) {
				cacheDetails.reloadSelectedCache();
			}
			refreshOverlays();
		}
	};

	private ResultCallback searchCallback = new ResultCallback() {
		@Override
		public void onResult(Object result) {
			refreshOverlays();
		}
	};
	/**
	 * Its heading is subtracted from the bearing to the target when the direction arrows are
	 * rotated.
	 */
	private QuantizedHeading compassListener = new QuantizedHeading() {
		@Override
		public void onHeadingChanged(Float value) {
			rotateCompassArrows();
		}
	};
	/**
	 * Its heading turns the map only while auto-rotate is on; see alignBearing.
	 */
	private StableHeading orientationListener = new StableHeading() {
		@Override
		public void onHeadingChanged(Float value) {
			if (autoRotate) {
				alignBearing();
			}
		}
	};
	/**
	 * Handles taps on cache markers; taps on clusters are refused here so they do not select
	 * anything.
	 */
	ItemizedLayer.OnItemGestureListener<CacheMarkerItem> cacheTapListener = new ItemizedLayer.OnItemGestureListener() {
		@Override
		public boolean onItemSingleTapUp(int index, Object item) {
			return onCacheTap(index, (CacheMarkerItem) item);
		}
		@Override
		public boolean onItemLongPress(int index, Object item) {
			return onCacheLongPress(index, (CacheMarkerItem) item);
		}
		public boolean onCacheTap(int index, CacheMarkerItem marker) {
			// Cluster markers are marked visited in queryCaches, so a cluster tap or a null marker
			// clears the selection and returns false, leaving the gesture unconsumed; the panel is
			// not refreshed on this path.
			if (marker != null && !marker.getWaypoint().isVisited()) {
				selectedCache = marker.getWaypoint();
				showSelection();
				rotateCompassArrows();
				return true;
			} else {
				selectedCache = null;
				return false;
			}
		}
		public boolean onCacheLongPress(int index, CacheMarkerItem marker) {
			return false;
		}
	};
	ItemizedLayer.OnItemGestureListener<CacheMarkerItem> waypointTapListener = new ItemizedLayer.OnItemGestureListener() {
		@Override
		public boolean onItemSingleTapUp(int index, Object item) {
			return onWaypointTap(index, (CacheMarkerItem) item);
		}
		@Override
		public boolean onItemLongPress(int index, Object item) {
			return onWaypointLongPress(index, (CacheMarkerItem) item);
		}
		// A null marker keeps the previous selection, but the panel and arrows are still refreshed
		// and the tap is always consumed.
		public boolean onWaypointTap(int index, CacheMarkerItem marker) {
			if (marker != null) {
				selectedCache = marker.getWaypoint();
			}
			showSelection();
			rotateCompassArrows();
			return true;
		}
		public boolean onWaypointLongPress(int index, CacheMarkerItem marker) {
			return false;
		}
	};
	/**
	 * Number of batch downloads still running; while it is above zero, updateLiveIcon shows the
	 * loading icon.
	 */
	AtomicInteger loadingCount = new AtomicInteger(0);
	/**
	 * Later layers are drawn above earlier ones, so the path lies under the waypoints, then the
	 * caches, the selection ring, the location marker and the orientation button. Base-map layers
	 * are inserted later at low indexes and so end up beneath all of these.
	 */
	private void initLayers() {
		pathLayer = new PathLayer(mapView2.getMap());
		mapView2.getMap().layers().add(pathLayer);

		waypointLayer = new CacheMarkerLayer(mapView2.getMap(), waypointTapListener);
		mapView2.getMap().layers().add(waypointLayer);

		cacheLayer = new CacheMarkerLayer(mapView2.getMap(), cacheTapListener);
		// The circles setting is read once here; doToggleTenthMileCircles updates it later.
		cacheLayer.setCirclesEnabled(PreferenceMigrator.getPrefs().getBoolean(PrefKeys.tenthMileCirclesPref, false));
		mapView2.getMap().layers().add(cacheLayer);

		selectionLayer = new SelectedCacheLayer(mapView2.getMap());
		mapView2.getMap().layers().add(selectionLayer);

		// location and compass
		locationMarkerLayer = new LocationMarkerLayer(mapView2.getMap());
		mapView2.getMap().layers().add(locationMarkerLayer);

		OrientationButtonLayer orientationLayer = new OrientationButtonLayer(mapOrientation, mapView2.getMap(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (autoRotate) {
					setAutoRotate(false);
				}
			}
		});
		mapView2.getMap().layers().add(orientationLayer);
		// Whatever the map view reports through this callback leads to a new marker query.
		mapView2.setListener(new Callback() {
			@Override
			public void onAction() {
				refreshOverlays();
			}
		});

		// Start auto-following if set
		locationFollowing = false;
		autoRotate = false;
		if (PreferenceMigrator.getPrefs().getBoolean(PrefKeys.lastMapAutoFollowPref, true)) {
			doCenterOnMe(null);
			// Auto-rotate comes back only if it was on last time and map rotation is still allowed
			// in the settings.
			setAutoRotate(PreferenceMigrator.getPrefs().getBoolean(ResourceHelper.PrefKeys.lastMapAutoRotatePref, false)
					&& PreferenceMigrator.getPrefs().getBoolean(ResourceHelper.PrefKeys.enableMapRotationPref, true));
		} else {
			stopFollowing();
		}

		// The panel flags are rebuilt from the selection restored from saved state; flag 2 is set
		// only when a tapped cache exists.
		clearPanelFlags();
		if (selectedCache == null) {
			selectionLayer.clearSelection();
		} else {
			selectionLayer.setSelection(selectedCache);
			cacheDetails.setSelectedCache(selectedCache);
			((TextView) findViewById(R.id.map_dist)).setText(cacheDetails.getDistance());
			addPanelFlag(2);
		}
		updatePanels();

		// Replays the last known fix so the distance, arrows and location marker are filled before
		// a new fix arrives.
		if (LocationService.lastLocation != null) {
			onLocationChanged(LocationService.lastLocation);
		}
		rotateCompassArrows();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The annotated bundle and persisted fields, including database, are expected to be filled
		// by the base class during super.onCreate, before they are used below.
		super.onCreate(savedInstanceState);
		// Create the database if it cannot be opened
		if(!CacheStore.isOpenable(database)) {
			CacheDatabase.createDatabase(database, true);
		}
		// The font scale setting is stored as a string, for example "1.2", and is parsed and set
		// globally before the layout holding the map view is inflated below.
		float cnew_font_scale = Float.parseFloat(PreferenceMigrator.getPrefs().getString(ResourceHelper.PrefKeys.mapFontPrescalePref, "1.0"));
		CanvasAdapter.textScale = cnew_font_scale;
		// database must not be null here; the live database name turns on live mode, which changes
		// the title, the menus and the extra tile layers.
		liveMode = database.equals("sqlite_internal_live");
		filterHeader = new CacheFilterView(this);
		DrawerLayoutHelper.wrapWithDrawer(this, R.layout.act_mapviewvtm, filterHeader);
		Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.placeholder, R.string.placeholder);
		drawer.setDrawerListener(drawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		drawerToggle.syncState();
		showList.setImageDrawable(new IconicsDrawable(this, GCDroidFont.Icon.gcd_list).sizeDp(24).color(MainApplication.getThemeColor(R.attr.theme_toolbar_text_color)));

		// Fills markerIcons by the first letter of each cache type name, the same index scheme the
		// query uses for its CacheType column.
		for (CacheType type : CacheType.values()) {
			markerIcons[type.name().charAt(0) - 'A'] = DrawableCache.get(type.markerIcon);
		}
		mapView2 = (VtmMapView) findViewById(R.id.mapView);

		MapRenderer.setBackgroundColor(0xffdcdcdc);
		mapView2.getMap().getEventLayer().enableRotation(PreferenceMigrator.getPrefs().getBoolean(PrefKeys.enableMapRotationPref, true));
		mapView2.getMap().getEventLayer().enableTilt(false);
		((EventLayer) mapView2.getMap().getEventLayer()).listeners.add(new EventLayer.Listener() {
			@Override
			public void onMapEvent() {
				stopFollowing();
			}
		});
		// Both dashboards start stopped; updatePanels starts them only while the target panel,
		// child 1, is shown.
		dashView1.stop();
		dashView2.stop();
		getSupportActionBar().setTitle(liveMode ? getString(R.string.live_db_short) : database);
		if (liveMode && toolbar != null) {
			// Clicking the live button flips liveAutoMode and saves it. When it becomes true,
			// automatic loading pauses: CacheLoader is paused and GcTileLoader disabled. When it
			// becomes false, both run again and the map is cleared so tiles are fetched again.
			liveButton = (ImageView) LayoutInflater.from(this).inflate(R.layout.toolbar_livemap, toolbar).findViewById(R.id.btnLiveMapActive);
			liveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					liveAutoMode = !liveAutoMode;
					PreferenceMigrator.getPrefs().edit().putBoolean(PrefKeys.managedLiveModePref, liveAutoMode).apply();
					invalidateOptionsMenu();
					if (liveAutoMode) {
						CacheLoader.pause();
						GcTileLoader.enabled = false;
					} else {
						CacheLoader.resume();
						GcTileLoader.enabled = true;
						redrawMap();
					}
				}
			});
		}
		if (PreferenceMigrator.getPrefs().getBoolean(PrefKeys.stayAwakeMapPref, true)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// initLayers runs before a base map is chosen, so the base layers inserted at low indexes
		// later sit under the markers.
		initLayers();
		boolean displayDash;
		// The dashboard has separate settings for portrait (default on) and landscape (default
		// off).
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			displayDash = PreferenceMigrator.getPrefs().getBoolean(PrefKeys.dashviewOnMapPref, true);
		} else {
			displayDash = PreferenceMigrator.getPrefs().getBoolean(PrefKeys.dashviewOnMapLandscapePref, false);
		}
		dashViewContainer.setVisibility(displayDash ? View.VISIBLE : View.GONE);
		if (!displayDash) {
			dashViewSimple.setBackgroundDrawable(null);
		}
		// Load the last map, else fall back to Google Street
		boolean mapFound = false;
		// The last map is stored as "TILE#" plus a row name for an online map, or as a bare file
		// name inside the maps directory for an offline one. The default has no prefix, so it
		// takes the offline branch and is used only if such a file can be read.
		String lastMap = PreferenceMigrator.getPrefs().getString(PrefKeys.lastVtmMapPref, "--UNKNOWN--.--UNKNOWN--");
		if (lastMap.startsWith("TILE#")) { // online map, stored by name
			lastMap = lastMap.substring("TILE#".length());
			// Only an enabled row with exactly that name is used; a disabled or renamed map leads
			// to the fallback below.
			SQLiteDatabase db = MapsHelper.getInstance().getReadableDatabase();
			Cursor osmMaps = db.query("Maps", new String[] { "_id", "Name", "primaryURL", "secondaryURL", "maxZoom", "switchToSecondaryZoom" },
					"enabled = 1 AND Name = ?", new String[] { lastMap }, null, null, null);
			if (osmMaps.moveToFirst()) {
				mapFound = true;
				showOnlineMap(osmMaps.getString(1), osmMaps.getString(2), osmMaps.getString(3), osmMaps.getInt(4), osmMaps.getInt(5), true);
			}
			osmMaps.close();
		} else { // offline map file
			File file = new File(StorageDirs.getMapsDirectory(), lastMap);
			if (file.canRead()) {
				mapFound = true;
				showOfflineMap(file.getAbsolutePath(), false);
			}
		}
		if (!mapFound) {
			// Fallback to one fixed online map name; when it exists it is also saved as the last
			// map, so the next start finds it directly.
			SQLiteDatabase db = MapsHelper.getInstance().getReadableDatabase();
			Cursor osmMaps = db.query("Maps", new String[] { "_id", "Name", "primaryURL", "secondaryURL", "maxZoom", "switchToSecondaryZoom" },
					"enabled = 1 AND Name = '" + "Google Street" + "'", null, null, null, null);
			if (osmMaps.moveToFirst()) {
				mapFound = true;
				String name = osmMaps.getString(1);
				showOnlineMap(name, osmMaps.getString(2), osmMaps.getString(3), osmMaps.getInt(4), osmMaps.getInt(5), true);
				PreferenceMigrator.getPrefs().edit().putString(ResourceHelper.PrefKeys.lastVtmMapPref, "TILE#" + name).apply();
			}
			osmMaps.close();
		}
		// With no usable map at all, the user is told and the map menu opens 500 ms later,
		// anchored to the select-map button through that button's message queue.
		if (!mapFound) {
			Toast.makeText(CacheMapVtmActivity.this, getString(R.string.no_map_found_please_select), Toast.LENGTH_SHORT).show();
			findViewById(R.id.btnSelectMap).postDelayed(new Runnable() {
				@Override
				public void run() {
					doToggleMap(findViewById(R.id.btnSelectMap));
				}
			}, 500);
		}
		// A delayed first marker query and map clear follow once the activity has settled.
		btnCenterOnCache.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshOverlays();
				redrawMap();
			}
		}, 500);
		}
	/**
	 * Replaces the base map with an online raster map. The old base layers are unbound from the
	 * map's update and input events before they are removed, and the list is then filled again
	 * with the new layers.
	 */
	private void showOnlineMap(String mapName, String primaryURL, String secondaryURL, int maxZoom, int switchToSecondaryZoom, boolean refreshLayers) {
		for (Layer layer : mapLayers) {
			if (layer instanceof Map.UpdateListener) {
				mapView2.getMap().events.unbind((Map.UpdateListener) layer);
			}
			if (layer instanceof Map.InputListener) {
				mapView2.getMap().input.unbind((Map.InputListener) layer);
			}
		}
		mapView2.getMap().layers().removeAll(mapLayers);
		mapLayers.clear();
		MapRenderer.setBackgroundColor(0xffdcdcdc);
		// Each insert at a fixed index shifts the layers already at or after that index, so the
		// final stacking depends on the order of these calls; keep that order when changing them.
		if (liveMode && bitmapOverlayEnabled) {
			BitmapTileLayer bitmapLayer = new BitmapTileLayer(mapView2.getMap(), new GeocachingTileSource());
			bitmapLayer.getManager().setZoomTable(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 });
			mapLayers.add(bitmapLayer);
			mapView2.getMap().layers().add(1, bitmapLayer);
		}
		// A grey tile grid is inserted at the bottom of the list; it shows wherever raster tiles
		// have not loaded yet.
		TileGridLayer tilelayer = new TileGridLayer(mapView2.getMap(), 0xbebebebe, 1.0f, 16);
		mapLayers.add(tilelayer);
		mapView2.getMap().layers().add(0, tilelayer);
		// Re-applies the current map position after the layers have changed.
		mapView2.getMap().setMapPosition(mapView2.getMap().getMapPosition());
		// In live mode the GcTileLayer for live cache data is inserted above the tile grid.
		if (liveMode) {
			GcTileLayer cacheTiles = new GcTileLayer(mapView2.getMap());
			mapLayers.add(cacheTiles);
			mapView2.getMap().layers().add(1, cacheTiles);
		}
		// The base raster map uses the row's primary and secondary URLs, its maximum zoom and the
		// zoom at which it switches to the secondary URL; tiles exist for zoom 1 to 21.
		BitmapTileLayer bitmapLayer = new BitmapTileLayer(mapView2.getMap(), new MultiUrlTileSource(mapName, primaryURL, secondaryURL, maxZoom, switchToSecondaryZoom));
		bitmapLayer.getManager().setZoomTable(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21 });
		mapLayers.add(bitmapLayer);
		mapView2.getMap().layers().add(2, bitmapLayer);
		overlayLayer = new CountyTileLayer(mapView2.getMap());
		mapLayers.add(overlayLayer);
		mapView2.getMap().layers().add(3, overlayLayer);
		// A saved external theme path takes priority; otherwise the boolean setting chooses
		// between the two built-in themes.
		String lastVtmTheme = PreferenceMigrator.getPrefs().getString(PrefKeys.lastVtmThemePref, null);
		if (lastVtmTheme == null) {
			if (PreferenceMigrator.getPrefs().getBoolean(ResourceHelper.PrefKeys.vtmThemeNewPref, false)) {
				applyTheme(NewThemeFile.getInstance());
			} else {
				applyTheme(EvreviaThemeFile.getInstance());
			}
		} else {
			applyThemeUri(Uri.fromFile(new File(lastVtmTheme)));
		}
		// Raster maps keep whole zoom levels: rounding is turned on and the current position
		// snapped. showOfflineMap turns rounding off again for vector maps.
		MapPositions.roundZoom = true;
		mapView2.getMap().setMapPosition(MapPositions.snapPosition(mapView2.getMap()));
		// The county overlay starts in the state saved in the settings.
		overlayLayer.setEnabledChecked(this, PreferenceMigrator.getPrefs().getBoolean(ResourceHelper.PrefKeys.countyOverlayPref, false));
		redrawMap();
		if (refreshLayers) {
			refreshOverlays();
		}
	}
	/**
	 * Replaces the base map with an offline vector map file: one OsmTileLayer reads the file, and
	 * the label and building layers are built on that same tile layer so they draw from its tiles.
	 */
	private void showOfflineMap(String file, boolean refreshLayers) {
		MapPositions.roundZoom = false;
		for (Layer layer : mapLayers) {
			if (layer instanceof Map.UpdateListener) {
				mapView2.getMap().events.unbind((Map.UpdateListener) layer);
			}
			if (layer instanceof Map.InputListener) {
				mapView2.getMap().input.unbind((Map.InputListener) layer);
			}
		}
		mapView2.getMap().layers().removeAll(mapLayers);
		mapLayers.clear();
		// Kept in a field so the tile source of the current offline map can still be reached after
		// this method returns.
		tileSource = new MapFileTileSource();
		// Setting the map file
		tileSource.setOption("file", file);
		// Create a tile layer with the specified tile source.
		OsmTileLayer osm_tile_layerf = new OsmTileLayer(mapView2.getMap());
		osm_tile_layerf.setTileSource(tileSource);
		mapLayers.add(osm_tile_layerf);
		mapView2.getMap().layers().add(1, osm_tile_layerf);
		LabelLayer labelLayer = new LabelLayer(mapView2.getMap(), osm_tile_layerf);
		mapLayers.add(labelLayer);
		mapView2.getMap().layers().add(2, labelLayer);
		BuildingLayer buildingLayer = new BuildingLayer(mapView2.getMap(), osm_tile_layerf);
		mapLayers.add(buildingLayer);
		mapView2.getMap().layers().add(3, buildingLayer);
		// In live mode the live cache tiles and the optional bitmap overlay are inserted above the
		// building layer.
		if (liveMode) {
			GcTileLayer cacheTiles = new GcTileLayer(mapView2.getMap());
			mapLayers.add(cacheTiles);
			mapView2.getMap().layers().add(4, cacheTiles);
		}
		if (liveMode && bitmapOverlayEnabled) {
			BitmapTileLayer bitmapLayer = new BitmapTileLayer(mapView2.getMap(), new GeocachingTileSource());
			bitmapLayer.getManager().setZoomTable(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 });
			mapLayers.add(bitmapLayer);
			mapView2.getMap().layers().add(5, bitmapLayer);
		}
		overlayLayer = new CountyTileLayer(mapView2.getMap());
		mapLayers.add(overlayLayer);
		mapView2.getMap().layers().add(6, overlayLayer);
		String lastVtmTheme = PreferenceMigrator.getPrefs().getString(PrefKeys.lastVtmThemePref, null);
		if (lastVtmTheme == null) {
			if (PreferenceMigrator.getPrefs().getBoolean(ResourceHelper.PrefKeys.vtmThemeNewPref, false)) {
				applyTheme(NewThemeFile.getInstance());
			} else {
				applyTheme(EvreviaThemeFile.getInstance());
			}
		} else {
			applyThemeUri(Uri.fromFile(new File(lastVtmTheme)));
		}
		overlayLayer.setEnabledChecked(this, PreferenceMigrator.getPrefs().getBoolean(ResourceHelper.PrefKeys.countyOverlayPref, false));
		redrawMap();
		if (refreshLayers) {
			refreshOverlays();
		}
	}
	/**
	 * Resolves the target from gcCode and waypointId, loads its waypoints when the target cache
	 * changed, updates the target buttons, the path and the panels, and forgets a target that
	 * cannot be found.
	 */
	private void updateSelection() {
		// Waypoint markers store the waypoint code in their note, so when both code and note still
		// match there is nothing to rebuild and only the distance and arrows are refreshed from
		// the last fix.
		if (currentCache != null && currentCache.getCode().equals(gcCode) && currentCache.getNote().equals(waypointId)) { // Selection has not changed
			if (LocationService.lastLocation != null) {
				onLocationChanged(LocationService.lastLocation);
			}
			return;
		}
		// Waypoints are reloaded only when the target cache is not already in the waypoint layer.
		// Hidden waypoints and those at exactly 0,0 are left out, because 0,0 means no coordinates
		// were set.
		if (gcCode != null && waypointLayer.findItem(gcCode) == null) { // Load new cache
			// Remove others
			waypointLayer.removeAllItems();
			// Load new
			Geocache gc = CacheStore.loadCache(database, "code=" + DatabaseUtils.sqlEscapeString(gcCode));
			if (gc != null) {
				CacheStore.loadWaypoints(gc);
				for (com.evrevia.geocache.Waypoint wptdata : gc.waypoints) {
					if (!wptdata.isHidden() && (wptdata.coordinates[0] != 0 || wptdata.coordinates[1] != 0)) {
						Waypoint wpt = new Waypoint().setCode(gc.code).setUrl(wptdata.dbName).setPosition(wptdata.getPosition()).setTypeId(wptdata.getTypeId()).setLabel(wptdata.getLabel()).setName(wptdata.getName()).setHint(gc.getHint()).setNote(wptdata.code).setIcon(wptdata.getTypeIcon()).setDisabled(true);
						CacheMarkerItem item = new CacheMarkerItem(wpt);
						item.setMarker(MarkerSymbols.createSymbol(wpt.buildIcon(), MarkerSymbol.HotspotPlace.BOTTOM_CENTER));
						waypointLayer.addItem(item);
					}
				}
			}
		}
		// Look up the target, either a waypoint or a cache
		if (StringUtils.isNotEmpty(waypointId)) {
			currentCache = waypointLayer.findItemById(waypointId);
		} else {
			currentCache = cacheLayer.findItem(gcCode);
		}
		// With no target found, the buttons are hidden, the path cleared and the waypoints
		// removed; gcCode and waypointId are then nulled below, so the lost target is not looked
		// up again.
		if (currentCache == null) {
			btnCenterOnCache.setVisibility(View.INVISIBLE);
			btnShowCompass.setVisibility(View.INVISIBLE);
			pathLayer.clearPath();
			waypointLayer.removeAllItems();
		} else {
			// The target's hint holds its cache type name, which picks the icon of the
			// center-on-cache button.
			CacheType type = CacheType.fromString(currentCache.getHint());
			btnCenterOnCache.setImageDrawable(DrawableCache.get(type.cacheIcon));
			btnCenterOnCache.setVisibility(View.VISIBLE);
			btnShowCompass.setVisibility(View.VISIBLE);
			pathLayer.setTarget(currentCache);
			addPanelFlag(1);
			((TextView) findViewById(R.id.map_dest)).setText(currentCache.getLabel());
		}
		// The tapped-cache panel is refreshed only if the selection layer already shows a
		// selection.
		if (selectionLayer.hasSelection()) {
			if (selectedCache == null) {
				selectionLayer.clearSelection();
				removePanelFlag(2);
			} else {
				selectionLayer.setSelection(selectedCache);
				addPanelFlag(2);
				cacheDetails.setSelectedCache(selectedCache);
				((TextView) findViewById(R.id.map_dist)).setText(cacheDetails.getDistance());
				rotateCompassArrows();
			}
		}
		updatePanels();
		dashView1.setMarker(currentCache);
		dashView2.setMarker(currentCache);
		if (currentCache == null) {
			gcCode = null;
			waypointId = null;
		}
		if (LocationService.lastLocation != null) {
			onLocationChanged(LocationService.lastLocation);
		}
		mapView2.invalidate();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 6 comes from doAdvancedSearch and carries the search options to run; code
		// 11 comes from the theme file browser in the map menu.
		if (resultCode == RESULT_OK) {
			if (requestCode == 6) {
				SearchOptions options = data.getParcelableExtra("com.evrevia.extra.search_config");
				CacheRefreshTask task = new CacheRefreshTask(this);
				task.executeWithCallback(searchCallback, options);
			}
			if (requestCode == 11) {
				Uri uri = data.getParcelableExtra("com.evrevia.extra.filebrowser_uri");
				// The chosen theme path is saved before the theme is applied, so a theme that
				// fails to load is still tried again on the next map switch.
				String uriPath = new File(uri.getPath()).getAbsolutePath();
				PreferenceMigrator.getPrefs().edit().putString(ResourceHelper.PrefKeys.lastVtmThemePref, uriPath).apply();
				applyThemeUri(uri);
			}
		}
	}
	/**
	 * On a load error the user is told and the current theme stays as it was.
	 */
	private void applyTheme(ThemeFile theme){
		try {
			mapView2.getMap().setTheme(ThemeLoader.load(theme));
		} catch (Exception e) {
			Toast.makeText(CacheMapVtmActivity.this, R.string.invalid_theme_file, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * The parent folder of the theme file is passed along so the theme can find files it names by
	 * relative path; if loading fails, the default built-in theme is applied instead.
	 */
	private void applyThemeUri(Uri theme){
		try {
			mapView2.getMap().setTheme(ThemeLoader.load(new StreamRenderTheme(new File(theme.getPath()).getParent(), getContentResolver().openInputStream(theme))));
		} catch (Exception e) {
			Toast.makeText(CacheMapVtmActivity.this, R.string.invalid_theme_file, Toast.LENGTH_SHORT).show();
			applyTheme(EvreviaThemeFile.getInstance());
		}
	}
	/**
	 * Empties the filter text, resets the drawer view and deletes every row of the database's
	 * Filter table.
	 */
	private void clearFilter() {
		filterText = "";
		filterHeader.restoreFromQuery(filterText);
		MainApplication.getAppContentResolver().delete(GCDContentProvider.buildRawUri(database, "DELETE FROM Filter"), null, null);
	}
	/**
	 * Undoes each registration made in onResume, so nothing is called while the screen is hidden.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MainApplication.getInstance().removeNetworkStateListener(networkListener);
		MainApplication.getInstance().removeSensorListener(compassListener);
		MainApplication.getInstance().removeSensorListener(orientationListener);
		MainApplication.unregisterEventBus(this);
		MainApplication.getAppContentResolver().unregisterContentObserver(cacheObserver);
		dashView1.stop();
		dashView2.stop();
	}
	@Override
	public void onResume() {
		super.onResume();
		boolean buttons = PreferenceMigrator.getPrefs().getBoolean(PrefKeys.zoomButtonsOnMapPref, true);
		btnZoomIn.setVisibility(buttons ? View.VISIBLE : View.INVISIBLE);
		btnZoomOut.setVisibility(buttons ? View.VISIBLE : View.INVISIBLE);
		// The non-short-circuit OR makes liveAutoMode true for every non-live database, which
		// keeps CacheLoader paused and the tile loader off there. For the live database it follows
		// the saved setting: false resumes loading.
		liveAutoMode = !liveMode | PreferenceMigrator.getPrefs().getBoolean(PrefKeys.managedLiveModePref, false);
		invalidateOptionsMenu();
		if (liveAutoMode) {
			CacheLoader.pause();
			GcTileLoader.enabled = false;
		} else {
			CacheLoader.resume();
			GcTileLoader.enabled = true;
		}
		MainApplication.getInstance().addNetworkStateListener(networkListener);
		MainApplication.getInstance().addSensorListener(compassListener);
		MainApplication.getInstance().addSensorListener(orientationListener);
		MainApplication.registerEventBus(this);
		// The live tile data source is set up again on each resume.
		GcTileDataSource.restartInit();
		MainApplication.getAppContentResolver().registerContentObserver(GCDContentProvider.fieldNotesUri, true, cacheObserver);
		volumeZoomKeys = PreferenceMigrator.getPrefs().getBoolean(ResourceHelper.PrefKeys.zoomVolumeKeysPref, true);
		// The filter is read again from the database each time the screen returns.
		filterText = CacheStore.getFilter(database);
		filterHeader.restoreFromQuery(filterText);
		final Waypoint oldSelectedCache = selectedCache;
		if (cacheDetails != null) {
			if (cacheDetails.hasSelectedCache()) {
				cacheDetails.reloadSelectedCache();
			} else if (selectedCache != null) {
				cacheDetails.setSelectedCache(selectedCache);
			}
			((TextView) findViewById(R.id.map_dist)).setText(cacheDetails.getDistance());
		}
		refreshOverlays();
		// The dashboards restart only when the target panel is on screen and the dashboard is
		// visible, the same rule updatePanels keeps.
		if (infobarFlipper.getDisplayedChild() == 1 && dashViewContainer.getVisibility() == View.VISIBLE) {
			dashView1.start();
			dashView2.start();
		}
		mapView2.getMap().updateMap(true);
	}
	/**
	 * The event's name becomes both filterText, which is pasted into the cache queries as a
	 * condition, and the single row of the Filter table, escaped by sqlSanitise. The selection and
	 * panels are cleared before the markers are queried again.
	 */
	public void onEventMainThread(NameFilter item) {
		filterText = item.name;
		MainApplication.getAppContentResolver().delete(GCDContentProvider.buildRawUri(database, "DELETE FROM Filter"), null, null);
		MainApplication.getAppContentResolver().insert(GCDContentProvider.buildRawUri(database, "INSERT INTO FILTER VALUES (" + DatabaseUtils.sqlEscapeString(item.name) + ")"), null);
		selectionLayer.clearSelection();
		clearPanelFlags();
		updatePanels();
		refreshOverlays();
	}
	/**
	 * refreshOverlays posts this event on every refresh, so the live button icon is updated after
	 * each query request.
	 */
	public void onEventMainThread(ExcludeFilter item) {
		updateLiveIcon();
	}
	/**
	 * Downloads the listed caches only when the user is signed in. The counter goes up before the
	 * task starts and down in its callback, so the icon shows loading in between.
	 */
	public void onEventMainThread(final CollectionFilter item) {
		Vector uncasted = new Vector(item.items.size());
		uncasted.addAll(item.items);
		if(AuthUtils.isSignedIn()) {
			loadingCount.incrementAndGet();
			updateLiveIcon();
			new BatchCacheDownloadTask(CacheMapVtmActivity.this).start(new ResultCallback() {
				@Override
				public void onResult(Object results) {
					refreshOverlays();
					loadingCount.decrementAndGet();
					updateLiveIcon();
				}
			}, uncasted);
		}
	}
	/**
	 * Picks the live icon in priority order: paused loader, then downloads running, then zoomed
	 * out below GcTileLayer.baseScale, then idle.
	 */
	private void updateLiveIcon() {
		if(liveButton == null) return;
		int count = loadingCount.get();
		if(CacheLoader.isPaused()) {
			liveButton.setImageResource(R.drawable.livedisabled);
		} else if(count > 0) {
			liveButton.setImageResource(R.drawable.liveloading);
		} else {
			if(mapView2.getMap().getMapPosition().scale < GcTileLayer.baseScale){
				liveButton.setImageResource(R.drawable.livepaused);
			} else {
				liveButton.setImageResource(R.drawable.liveidle);
			}
		}
	}
	@SuppressLint("DefaultLocale")
	private QueryTask buildCacheQuery() {
		// The geohash precision grows by 2 per zoom level: zoom 10 gives 23 and zoom 12 gives 27.
		// It is only used by the clustering queries.
		int precision = 3 + mapView2.getZoomLevel() * 2;
		// The bounds are in microdegrees and are divided by 1e6, so 47500000 becomes 47.5.
		// Locale.US keeps a decimal point in the SQL whatever the device language.
		int[][] bounds = mapView2.getBoundsForScale(1.1f);
		String boundary = String.format(Locale.US, "AvLat BETWEEN %f AND %f AND AvLng BETWEEN %f AND %f", bounds[0][0] / 1e6, bounds[1][0] / 1e6, bounds[0][1] / 1e6, bounds[1][1] / 1e6);
		// The marker limit setting is stored as a string, default "500", and is used as the SQL
		// LIMIT.
		final int max = Integer.parseInt(PreferenceMigrator.getPrefs().getString(ResourceHelper.PrefKeys.mapMaxCachesPref, "500"));
		// Sorting by distance from the map center means that when the limit cuts the result, the
		// caches nearest the center are the ones kept.
		String distCalc = " ORDER BY distance(Latitude, Longitude, " + mapView2.getMapCenter().getLatitude() + ", " + mapView2.getMapCenter().getLongitude() + ") LIMIT " + max;
		String limit = " LIMIT " + max;
		// Zoom, bounds and center are captured here on the calling thread; the background task
		// only reads these captured values.
		final int zoom = mapView2.getZoomLevel();
		AsyncTask queryCachesTask = new AsyncTask<Void, Void, List<CacheMarkerItem>>() {
			protected List<CacheMarkerItem> queryCaches(Void... param) {
				Waypoint currentCache = CacheMapVtmActivity.this.currentCache;
				String gcCode = CacheMapVtmActivity.this.gcCode;
				cacheCount = 0;
				List<Waypoint> cacheList = new ArrayList<>();
				Cursor query;
				boolean isClustered = false;
				boolean currentCached = false;
				boolean selectedCached = false;
				// Below zoom 13, with clustering on, caches are grouped by geohash. Each group
				// gives its count and averaged position, and the view bounds are tested in HAVING
				// against those averages. The filter goes inside the inner query.
				if (zoom < 13 && PreferenceMigrator.getPrefs().getBoolean(PrefKeys.useClusteringPref, true)) {
					query = MainApplication.getAppContentResolver()
							.query(GCDContentProvider.buildRawUri(
								database,
								"SELECT COUNT(hash) as Count, Name, AVG(Latitude) as AvLat, AVG(Longitude) as AvLng, CacheType, Code, Found, HasCorrected, Archived, TempDisabled, OwnerId, gcNote FROM (SELECT geohash(Latitude, Longitude, "
									+ precision + ") as hash, Name, Latitude, Longitude, CacheType, Code, Found, HasCorrected, Archived, TempDisabled, OwnerId, gcNote FROM CACHES "
									+ ((filterText == null || filterText.equals("")) ? "" : ("WHERE " + filterText))
									+ ") GROUP BY hash HAVING " + boundary + limit
									), null, null, null, null);
					isClustered = true;
				} else {
					// Otherwise each cache is one row with Count 1; the filter and bounds are
					// joined with AND, and the rows come nearest first.
					query = MainApplication.getAppContentResolver().query(GCDContentProvider
							.buildRawUri(database,
										 "SELECT 1 as Count, Name, CAST (Latitude AS DOUBLE) AS AvLat, CAST(Longitude AS DOUBLE) AS AvLng, CacheType, Code, Found, HasCorrected, Archived, TempDisabled, OwnerId, gcNote FROM CACHES WHERE "
										 + ((filterText == null || filterText.equals("")) ? "" : (filterText + " AND "))
										 + boundary + distCalc
										 ), null, null, null, null);
					// A full result means there may be more caches than the limit: with max 500,
					// 500 rows switch to the clustering query, while 499 keep the single markers.
					if (query.moveToLast() && query.getCount() >= max) { // too many caches, fall back to clusters
						query.close();
						query = MainApplication.getAppContentResolver()
								.query(GCDContentProvider.buildRawUri(database, 
									   "SELECT COUNT(hash) as Count, Name, AVG(Latitude) as AvLat, AVG(Longitude) as AvLng, CacheType, Code, Found, HasCorrected, Archived, TempDisabled, OwnerId, gcNote FROM (SELECT geohash(Latitude, Longitude, "
									   + precision + ") as hash, Name, Latitude, Longitude, CacheType, Code, Found, HasCorrected, Archived, TempDisabled, OwnerId, gcNote FROM CACHES "
									   + ((filterText == null || filterText.equals("")) ? "" : ("WHERE " + filterText))
									   + ") GROUP BY hash HAVING " + boundary + limit
									   ), null, null, null, null);
						isClustered = true;
					}
				}
				// Cancellation is checked before and during the row loop, so a replaced task stops
				// early and returns null.
				if (!isCancelled() && query.moveToFirst()) {
					// These codes stay fixed when there is no target or selection, so the equals
					// checks below need no null test.
					String currentGcCode = "XXXDUMMY";
					String selectedGcCode = "XXXDUMMY";
					if (currentCache != null || gcCode != null) {
						if (currentCache != null) {
							currentGcCode = currentCache.getCode();
						} else {
							currentGcCode = gcCode;
						}
					}
					if (selectedCache != null) {
						selectedGcCode = selectedCache.getCode();
					}
					do {
						// Every row adds its Count, so the title counts caches, not markers.
						cacheCount += query.getInt(0);
						Waypoint wpt = new Waypoint().setUrl(database).setPosition(new GeoPoint(query.getDouble(2), query.getDouble(3)));
						// Groups of more than one become visited count-badge markers that cannot
						// be tapped. A group of one falls through and becomes a normal marker,
						// because its row holds that cache's own columns.
						if (isClustered && query.getInt(0) > 1) {
							wpt.setVisited(true).setIcon(CountBadge.forCount(query.getInt(0)));
						} else {
								String wptGcCode = query.getString(5);
								if (currentGcCode.equals(wptGcCode)) {
									currentCached = true;
								}
								if (selectedGcCode.equals(wptGcCode)) {
									selectedCached = true;
								}
								// The icon comes from the first letter of the CacheType column; a
								// letter outside A to Z is reported to Crashlytics and replaced by
								// the icon at index 'O' - 'A' = 14.
								int iconIndex = query.getString(4).charAt(0) - 'A';
								if (iconIndex > 25 || iconIndex < 0) {
									Crashlytics.logException(new RuntimeException("Invalid CacheIndex! CacheIndex " + iconIndex + ", CacheType " + query.getString(4)));
									iconIndex = 'O' - 'A';
								}
								// Column mapping: 6 Found sets skipCheck, 7 HasCorrected sets
								// flagged, 8 Archived sets highlighted, 9 TempDisabled sets
								// selected, and 10 OwnerId sets typeId.
								wpt.setHint(query.getString(4)).setCode(query.getString(5)).setLabel(query.getString(1))
										.setSkipCheck(query.getInt(6) == 1).setFlagged(query.getInt(7) == 1)
										.setHighlighted(query.getInt(8) == 1).setSelected(query.getInt(9) == 1)
										.setTypeId(query.getInt(10));
								wpt.setIcon(markerIcons[iconIndex]);
						}
						cacheList.add(wpt);
					} while (!isCancelled() && query.moveToNext());
				}
				query.close();
				if (isCancelled()) {
					return null;
				}
				// Add the target cache if the query did not return it
				if (!currentCached  && (currentCache !=null || gcCode != null)) {
					if (currentCache != null) {
						gcCode = currentCache.getCode();
					}
					Cursor cursor_currentCache = MainApplication.getAppContentResolver()
						.query(GCDContentProvider
							   .buildRawUri(database,
											 "SELECT 1 as Count, Name, CAST (Latitude AS DOUBLE) AS AvLat, CAST(Longitude AS DOUBLE) AS AvLng, CacheType, Code, Found, HasCorrected, Archived, TempDisabled, OwnerId, gcNote FROM CACHES WHERE Code="
											 + DatabaseUtils.sqlEscapeString(gcCode)
											 ), null, null, null, null);
					if (!isCancelled() && cursor_currentCache.moveToFirst()) {
						cacheCount += cursor_currentCache.getInt(0);
						int iconIndex = cursor_currentCache.getString(4).charAt(0) - 'A';
						if (iconIndex > 25 || iconIndex < 0) {
							Crashlytics.logException(new RuntimeException("Invalid CacheIndex! CacheIndex " + iconIndex + ", CacheType " + cursor_currentCache.getString(4)));
							iconIndex = 'O' - 'A';
						}
						// This GeoPoint constructor takes microdegrees, so 47.5 becomes 47500000.
						final Waypoint wpt = new Waypoint().setUrl(database).setLabel(cursor_currentCache.getString(1)).setPosition(new GeoPoint((int) (cursor_currentCache.getDouble(2) * 1e6), (int) (cursor_currentCache.getDouble(3) * 1e6))).setHint(cursor_currentCache.getString(4)).setCode(cursor_currentCache.getString(5))
								.setSkipCheck(cursor_currentCache.getInt(6) == 1).setFlagged(cursor_currentCache.getInt(7) == 1).setHighlighted(cursor_currentCache.getInt(8) == 1).setSelected(cursor_currentCache.getInt(9) == 1).setTypeId(cursor_currentCache.getInt(10));
						wpt.setIcon(markerIcons[iconIndex]);
						cacheList.add(wpt);
					}
					cursor_currentCache.close();
				}
				// Add the selected cache if the query did not return it
				if (!selectedCached && selectedCache != null) {
					try {
						String selectedGcCode = selectedCache.getCode();
						Cursor cursor_selectedCache = MainApplication.getAppContentResolver()
								.query(GCDContentProvider
										.buildRawUri(database,
														"SELECT 1 as Count, Name, CAST (Latitude AS DOUBLE) AS AvLat, CAST(Longitude AS DOUBLE) AS AvLng, CacheType, Code, Found, HasCorrected, Archived, TempDisabled, OwnerId, gcNote FROM CACHES WHERE Code="
														+ DatabaseUtils.sqlEscapeString(selectedGcCode)),
										null, null, null, null);
						if (!isCancelled() && cursor_selectedCache.moveToFirst()) {
							cacheCount += cursor_selectedCache.getInt(0);
							int iconIndex = cursor_selectedCache.getString(4).charAt(0) - 'A';
							if (iconIndex > 25 || iconIndex < 0) {
								Crashlytics.logException(new RuntimeException("Invalid CacheIndex! CacheIndex " + iconIndex + ", CacheType " + cursor_selectedCache.getString(4)));
								iconIndex = 'O' - 'A';
							}
							cacheList.add(new Waypoint().setUrl(database).setLabel(cursor_selectedCache.getString(1)).setPosition(new GeoPoint((int) (cursor_selectedCache.getDouble(2) * 1e6), (int) (cursor_selectedCache.getDouble(3) * 1e6))).setHint(cursor_selectedCache.getString(4)).setCode(cursor_selectedCache.getString(5)).setSkipCheck(cursor_selectedCache.getInt(6) == 1)
									.setFlagged(cursor_selectedCache.getInt(7) == 1).setHighlighted(cursor_selectedCache.getInt(8) == 1).setSelected(cursor_selectedCache.getInt(9) == 1).setTypeId(cursor_selectedCache.getInt(10)).setIcon(markerIcons[iconIndex]));
						}
						cursor_selectedCache.close();
					} catch (NullPointerException e) {
					}
				}
				// Turns each waypoint into a marker: clusters are anchored at their center, caches
				// at the bottom center. Cluster waypoints carry no hint, so CacheType.valueOf
				// fails for them and the catch leaves the symbol's circle setting unchanged.
				if (cacheList != null) {
					List<CacheMarkerItem> output = new ArrayList<CacheMarkerItem>();
					for (Waypoint wptr : cacheList) {
						CacheMarkerItem marker = new CacheMarkerItem(wptr);
						MarkerSymbols.Symbol sym = MarkerSymbols.createSymbol(wptr.buildIcon(),
								wptr.isVisited() ? MarkerSymbol.HotspotPlace.CENTER : MarkerSymbol.HotspotPlace.BOTTOM_CENTER);
						try {
							sym.setCircleAllowed(CacheType.valueOf(wptr.getHint()).isCircleAllowed());
						} catch (Exception e) {
							System.out.println(wptr.getHint());
						}
						marker.setMarker(sym);
						output.add(marker);
					}
					// Markers are sorted by title with String.compareTo, which puts upper-case
					// letters before lower-case ones.
					Collections.sort(output, new Comparator() {
						public int compareTitles(CacheMarkerItem a, CacheMarkerItem b) {
							return a.title.compareTo(b.title);
						}
						public int compare(Object o1, Object o2) {
							return compareTitles((CacheMarkerItem) o1, (CacheMarkerItem) o2);
						}
					});
					return output;
				}
				return null;
			}
			protected List<CacheMarkerItem> doInBackground(Void... params) {
				return queryCaches(params);
			}
			// Runs on the UI thread once the background query has finished.
			protected void onPostExecute(List<CacheMarkerItem> result) {
				applyResults(result);
			}
			protected void applyResults(List<CacheMarkerItem> result) {
				// A null result, from a cancelled task, leaves the current markers unchanged.
				if(result == null) {
					return;
				}
				cacheLayer.removeAllItems(false);
				cacheLayer.addItems(result);
				cacheLayer.refresh();
				mapView2.invalidate();
				String title = (liveMode ? getString(R.string.live_db_short) : database)
					+ " (" + cacheCount + ")";
				getSupportActionBar().setTitle(title);
				if (filterText.equals("")) {
					getSupportActionBar().setSubtitle(null);
				} else {
					getSupportActionBar().setSubtitle(getString(R.string.filtered));
				}
				// Nulling the target skips the early return in updateSelection, so it looks the
				// target up again among the new markers.
				currentCache = null;
				updateSelection();
				showSelection();
			}
		};
		return new QueryTask(queryCachesTask);
	}
	/**
	 * Reloads the cache markers for the visible area.
	 */
	private void refreshOverlays() {
		// The scale bar is invalidated through runOnUiThread, so this method works from any
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scaleBar.invalidate();
			}
		});
		// This event comes back to onEventMainThread(ExcludeFilter), which updates the live icon.
		MainApplication.postEventBus(new ExcludeFilter());
		queryRunner.execute(buildCacheQuery());
	}
	public void doZoomIn(View view) {
		mapView2.zoomIn();
	}
	public void doZoomOut(View view) {
		mapView2.zoomOut();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When volume zoom is on, both volume keys are consumed on key down and key up, so they
		// zoom the map and do not change the volume.
		if (volumeZoomKeys) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				doZoomOut(null);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				doZoomIn(null);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (volumeZoomKeys) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				return true;
			}
		}
		// Back, when not cancelled, first clears a shown selection and only leaves the screen when
		// nothing is selected.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			if (selectionLayer.hasSelection()) {
				selectedCache = null;
				showSelection();
				rotateCompassArrows();
				return true;
			}
			return super.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Builds a new map menu on each call: manage maps, a theme choice when an offline vector map
	 * is shown, the debug overlay and county overlay toggles, the enabled online maps, then the
	 * offline map files.
	 */
	public void doToggleMap(View v) {
		actionMenu = new ActionMenu(this);
		actionMenu.addItem(manageMapsItem);
		manageMapsItem.setListener(new ActionMenu.Listener() {
			@Override
			public void onItemSelected(ActionMenu menu, int id, int actionId) {
				startActivity(new Intent(CacheMapVtmActivity.this, MapsManagerActivity.class));
			}
		});
		boolean addedOfflineMaps = false;
		for (int i = 0; i < mapView2.getMap().layers().size(); i++) {
			// Theme choices are offered only if some layer on the map is a VectorTileLayer, which
			// only showOfflineMap adds.
			addedOfflineMaps |= mapView2.getMap().layers().get(i) instanceof VectorTileLayer;
		}
		if (addedOfflineMaps) {
			actionMenu.addItem(selectThemeItem);
			selectThemeItem.setListener(new ActionMenu.Listener() {
				@Override
				public void onItemSelected(ActionMenu menu, int id, int actionId) {
					if (!DeviceInfo.ensureAccess(CacheMapVtmActivity.this)) {
						return;
					}
					MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(CacheMapVtmActivity.this);
					dialogBuilder.items(new String[] { getString(R.string.select_external_theme), getString(R.string.use_default_theme), getString(R.string.use_default_theme_new) });
					dialogBuilder.itemsCallback(new MaterialDialog.ListCallback() {
						@Override
						public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
							String selected = text.toString();
							if (selected.equals(getString(R.string.select_external_theme))) {
								Intent intent;
								String startDir = PreferenceMigrator.getPrefs().getString(PrefKeys.lastVtmThemePref,
										StorageDirs.getThemesDirectory().getAbsolutePath());
								intent = new Intent(CacheMapVtmActivity.this, FileBrowserActivity.class)
										.putExtra("com.evrevia.extra.filebrowser_dialog", true)
										.putExtra("com.evrevia.extra.filebrowser_root", startDir == null ? null : new File(startDir))
										.putExtra("com.evrevia.extra.filebrowser_title", getString(R.string.act_select_theme))
										.putExtra("com.evrevia.extra.filebrowser_mode", FileBrowserActivity.SelectionMode.FILE)
										.putExtra("com.evrevia.extra.filebrowser_filter", new String[] { "xml" });
								// The file browser result comes back to onActivityResult under
								// request code 11.
								startActivityForResult(intent, 11);
							} else if(selected.equals(getString(R.string.use_default_theme))) {
								// Both built-in choices remove the saved external theme, so
								// showOnlineMap and showOfflineMap go back to the boolean setting.
								PreferenceMigrator.getPrefs().edit().remove(ResourceHelper.PrefKeys.lastVtmThemePref).apply();
								PreferenceMigrator.getPrefs().edit().putBoolean(ResourceHelper.PrefKeys.vtmThemeNewPref, false).apply();
								applyTheme(EvreviaThemeFile.getInstance());
							} else {
								PreferenceMigrator.getPrefs().edit().remove(ResourceHelper.PrefKeys.lastVtmThemePref).apply();
								PreferenceMigrator.getPrefs().edit().putBoolean(ResourceHelper.PrefKeys.vtmThemeNewPref, true).apply();
								applyTheme(NewThemeFile.getInstance());
							}
						}
					});
					dialogBuilder.show();
				}
			});
		}
		if (liveMode && bitmapOverlayEnabled) {
			gcOverlayItem.setChecked(PreferenceMigrator.getPrefs().getBoolean(PrefKeys.showGcOverlayPref, false));
			gcOverlayItem.setListener(new ActionMenu.Listener() {
				@Override
				public void onItemSelected(ActionMenu menu, int id, int actionId) {
					// The overlay tile source reads this static flag; the map is cleared so tiles
					// load again with the new setting.
					GeocachingTileSource.enabled = gcOverlayItem.isChecked();
					PreferenceMigrator.getPrefs().edit().putBoolean(PrefKeys.showGcOverlayPref, gcOverlayItem.isChecked()).apply();
					redrawMap();
				}
			});
			actionMenu.addItem(gcOverlayItem);
		}
		countyOverlayItem.setChecked(PreferenceMigrator.getPrefs().getBoolean(PrefKeys.countyOverlayPref, false));
		countyOverlayItem.setListener(new ActionMenu.Listener() {
			@Override
			public void onItemSelected(ActionMenu menu, int id, int actionId) {
				// The setting is always saved, but a layer is only switched when a base map has
				// created one.
				PreferenceMigrator.getPrefs().edit().putBoolean(PrefKeys.countyOverlayPref, countyOverlayItem.isChecked()).apply();
				if (overlayLayer != null) {
					overlayLayer.setEnabledChecked(CacheMapVtmActivity.this, countyOverlayItem.isChecked());
					redrawMap();
				}
			}
		});
		actionMenu.addItem(countyOverlayItem);
		SQLiteDatabase db = MapsHelper.getInstance().getReadableDatabase();
		// Online maps are listed in SortOrder, with equal values ordered by _id.
		Cursor osmMaps = db.query("Maps", new String[] { "_id", "Name", "primaryURL", "secondaryURL", "maxZoom", "switchToSecondaryZoom" }, "enabled = 1", null, null, null,
				"SortOrder, _id");
		if (osmMaps.moveToFirst()) {
			actionMenu.addHeader(getString(R.string.online_maps));
			do {
				ActionItem item = new ActionItem(osmMaps.getString(1));
				actionMenu.addItem(item);
				// The row values are copied into locals so each menu item's listener keeps its own
				// map even after the cursor moves on.
				String dbId = osmMaps.getString(0);
				String name = osmMaps.getString(1);
				String primaryURL = osmMaps.getString(2);
				String secondaryURL = osmMaps.getString(3);
				int maxZoom = osmMaps.getInt(4);
				int switchToSecondaryZoom = osmMaps.getInt(5);
				item.setListener(new ActionMenu.Listener() {
					@Override
					public void onItemSelected(ActionMenu menu, int id, int actionId) {
						showOnlineMap(name, primaryURL, secondaryURL, maxZoom, switchToSecondaryZoom, true);
						PreferenceMigrator.getPrefs().edit().putString(PrefKeys.lastVtmMapPref, "TILE#" + name).apply();
					}
				});
				}
			while (osmMaps.moveToNext());
		}
			osmMaps.close();
		// Only files ending in ".map", in any letter case, are listed; File.list returns null when
		// the folder cannot be read, and that case becomes an empty list.
		String[] offlineMaps = StorageDirs.getMapsDirectory().list(new FilenameFilter() {
			@Override
			public boolean accept(File file, String name) {
				return name.toLowerCase(Locale.US).endsWith(".map");
			}
		});
		if (offlineMaps == null) {
				offlineMaps = new String[0];
			}
		Arrays.sort(offlineMaps);
		boolean hasOffline = false;
		for (final String name : offlineMaps) {
				// A file is hidden when the OSMMaps table lists it as disabled; files not in that
				// table are always shown.
				Cursor c = db.rawQuery("SELECT name FROM OSMMaps WHERE name = ? AND enabled = 0", new String[] { name });
				boolean skip = false;
			if (c.moveToFirst()) {
					skip = true;
				}
				c.close();
			if (skip) {
					continue;
				}
			// The offline header is added only before the first file that is shown.
			if (!hasOffline) {
				actionMenu.addHeader(getString(R.string.offline_maps));
				hasOffline = true;
			}
			// Drops the four-letter ".map" suffix, so "alps.map" is shown as "alps".
			ActionItem item = new ActionItem(name.substring(0, name.length() - 4));
			actionMenu.addItem(item);
			item.setListener(new ActionMenu.Listener() {
					@Override
					public void onItemSelected(ActionMenu menu, int id, int actionId) {
						showOfflineMap(new File(StorageDirs.getMapsDirectory(), name).getAbsolutePath(), true);
						// Only the bare file name is saved, which is the form the offline branch
						// of onCreate expects.
						PreferenceMigrator.getPrefs().edit().putString(PrefKeys.lastVtmMapPref, name).apply();
					}
				});
			}
			actionMenu.show(v);
		}
	public void doFilter(View v) {
		if (drawerLayout.isDrawerOpen(drawerLayout.findViewById(R.id.left_drawer))) {
			drawerLayout.closeDrawer(drawerLayout.findViewById(R.id.left_drawer));
		} else {
			drawerLayout.openDrawer(drawerLayout.findViewById(R.id.left_drawer));
		}
	}
	/**
	 * Asks the map to clear its layers so tiles are requested again.
	 */
	public void redrawMap() {
		mapView2.getMap().clearMap();
	}
	/**
	 * Without a target there is no menu. The item listeners read currentCache when they run, not
	 * when the menu is built.
	 */
	public void doShowCacheMenu(View v) {
		if (currentCache == null) {
			return;
		}
		actionMenu = new ActionMenu(this);
		actionMenu.addItem(quickInfoItem);
		actionMenu.addItem(logCacheItem);
		actionMenu.addItem(navigateItem);
		actionMenu.addItem(unselectItem);
		actionMenu.addItem(centerOnCacheItem);
		centerOnCacheItem.setListener(new ActionMenu.Listener() {
			@Override
			public void onItemSelected(ActionMenu menu, int id, int actionId) {
				// Centers the map on the target and stops following, so the next location fix does
				// not move the view back.
				mapView2.setConfirmedLocation(currentCache.toLocation());
				stopFollowing();
			}
		});
		quickInfoItem.setListener(new ActionMenu.Listener() {
			@Override
			public void onItemSelected(ActionMenu menu, int id, int actionId) {
				// Makes the target the selection, so its details panel, flag 2, is shown while
				// flag 1 stays set as well.
				selectedCache = currentCache;
				selectionLayer.setSelection(selectedCache);
				mapView2.invalidate();
				clearPanelFlags();
				if (selectedCache != null) {
					addPanelFlag(2);
					cacheDetails.setSelectedCache(selectedCache);
				} else if (currentCache != null) {
					cacheDetails.setSelectedCache(currentCache);
				}
				if (currentCache != null) {
					addPanelFlag(1);
				}
				updatePanels();
				((TextView) findViewById(R.id.map_dist)).setText(cacheDetails.getDistance());
				rotateCompassArrows();
				mapView2.invalidate();
			}
		});
		logCacheItem.setListener(new ActionMenu.Listener() {
			@Override
			public void onItemSelected(ActionMenu menu, int id, int actionId) {
				if (!AuthUtils.ensureSignedIn(CacheMapVtmActivity.this)) {
					return;
				}
				IntentHelper.showLogDialog(CacheMapVtmActivity.this, currentCache.getUrl(), currentCache.getCode(), currentCache.getDisplayName(), CacheType.fromString(currentCache.getHint()));
			}
		});
		navigateItem.setListener(new ActionMenu.Listener() {
			@Override
			public void onItemSelected(ActionMenu menu, int id, int actionId) {
				IntentHelper.showNavigationChooser(CacheMapVtmActivity.this, currentCache);
			}
		});
		unselectItem.setListener(new ActionMenu.Listener() {
			@Override
			public void onItemSelected(ActionMenu menu, int id, int actionId) {
				// Clears the selection and the target together; updateSelection then hides the
				// target buttons, clears the path and removes the waypoints.
				selectedCache = null;
				currentCache = null;
				gcCode = null;
				waypointId = null;
				updateSelection();
				removePanelFlag(1);
				updatePanels();
				refreshOverlays();
			}
		});
		actionMenu.show(v);
	}
	/**
	 * Acts only when mapView2.isTrackingEnabled() is true. It resets the button, turns auto-rotate
	 * off, stops holding gestures on the map center and saves that following is off.
	 */
	private void stopFollowing() {
		if (mapView2.isTrackingEnabled()) {
			btnCenterOnMe.setImageResource(R.drawable.follow_me);
			mapView2.enableTracking();
			locationFollowing = false;
			setAutoRotate(false);
			mapView2.getMap().getEventLayer().setFixOnCenter(locationFollowing);
			PreferenceMigrator.getPrefs().edit().putBoolean(PrefKeys.lastMapAutoFollowPref, false).apply();
		}
	}
	/**
	 * The value is saved at once. While it is on, manual rotation is blocked and the map is turned
	 * to the heading right away; turning it off allows manual rotation again if the settings
	 * permit it.
	 */
	private void setAutoRotate(boolean value) {
		autoRotate = value;
		PreferenceMigrator.getPrefs().edit().putBoolean(PrefKeys.lastMapAutoRotatePref, value).apply();
		if (autoRotate) {
			mapView2.getMap().getEventLayer().enableRotation(false);
			btnCenterOnMe.setImageResource(R.drawable.autorotate);
			alignBearing();
		} else {
			mapView2.getMap().getEventLayer().enableRotation(PreferenceMigrator.getPrefs().getBoolean(PrefKeys.enableMapRotationPref, true));
			if (locationFollowing) {
				btnCenterOnMe.setImageResource(R.drawable.follow_me_active);
			} else {
				btnCenterOnMe.setImageResource(R.drawable.follow_me);
			}
		}
	}
	/**
	 * With following off, the first press starts it. Further presses switch auto-rotate: off to on
	 * when rotation is allowed, on to off, with following kept both times.
	 */
	public void doCenterOnMe(View v) {
		if (locationFollowing) {
			if (autoRotate) {
				setAutoRotate(false);
			} else if (PreferenceMigrator.getPrefs().getBoolean(PrefKeys.enableMapRotationPref, true)) {
				setAutoRotate(true);
			}
		} else {
			mapView2.setConfirmedLocation(LocationService.lastLocation);
			locationFollowing = true;
			mapView2.getMap().getEventLayer().setFixOnCenter(true);
			mapView2.disableTracking();
			btnCenterOnMe.setImageResource(R.drawable.follow_me_active);
			PreferenceMigrator.getPrefs().edit().putBoolean(PrefKeys.lastMapAutoFollowPref, true).apply();
		}
		refreshOverlays();
	}
	public void doCenterOnCache(View v) {
		doShowCacheMenu(v);
	}
	public void doShowCompass(View v) {
		IntentHelper.startCompass(this, database, gcCode, waypointId);
	}
	public void doLiveMapMenu(View v) {
	}
	/**
	 * Refreshes at most 30 of the shown cache markers. The live loaders are paused during the
	 * refresh only if they were running when it started, and only then are they resumed
	 * afterwards.
	 */
	public void doRefreshCaches(MenuItem v) {
		CacheRefresher refresher = new CacheRefresher(CacheMapVtmActivity.this, cacheLayer.limitItems(30), database) {
			boolean refreshing = false;
			@Override
			protected void onRefreshStart() {
				super.onRefreshStart();
				ScreenUtils.setAutoOrientation(CacheMapVtmActivity.this);
				if (GcTileLoader.enabled) {
					refreshing = true;
					CacheLoader.pause();
					GcTileLoader.enabled = false;
				}
			}
			@Override
			protected void onRefreshDone(Object results) {
				super.onRefreshDone(results);
				if (refreshing) {
					CacheLoader.resume();
					GcTileLoader.enabled = true;
					redrawMap();
				}
				refreshOverlays();
				ScreenUtils.unlockOrientation(CacheMapVtmActivity.this);
			}
		};
		refresher.showRefreshOptions(getString(R.string.refresh_caches));
	}
	/**
	 * Each arrow turns by the bearing to the target minus the compass heading: a bearing of 90
	 * with a heading of 30 turns it by 60 degrees about its center. An arrow with width 0 has not
	 * been laid out yet and is skipped.
	 */
	private void rotateCompassArrows() {
		Location target = cacheDetails.getLocation();
		if (target != null && LocationService.lastLocation != null) {
			if (imgDirection.getWidth() != 0) {
				Matrix matrix = new Matrix(imgDirection.getImageMatrix());
				matrix.setRotate(LocationService.lastLocation.bearingTo(target) - compassListener.heading, imgDirection.getWidth() / 2, imgDirection.getHeight() / 2);
				imgDirection.setImageMatrix(matrix);
				imgDirection.invalidate();
			}
			if (imgDirection2.getWidth() != 0) {
				Matrix matrix = new Matrix(imgDirection2.getImageMatrix());
				matrix.setRotate(LocationService.lastLocation.bearingTo(target) - compassListener.heading, imgDirection2.getWidth() / 2, imgDirection2.getHeight() / 2);
				imgDirection2.setImageMatrix(matrix);
				imgDirection2.invalidate();
			}
		}
	}
	// Info panel flags: 1 = target cache panel, 2 = selected cache details
	private int panelFlags = 0;
	private void clearPanelFlags() {
		panelFlags = 0;
	}
	private void addPanelFlag(int mask) {
		panelFlags = panelFlags | mask;
	}
	private void removePanelFlag(int mask) {
		panelFlags = (~mask) & panelFlags;
	}
	/**
	 * True only if every bit of the mask is set.
	 */
	private boolean hasPanelFlag(int mask) {
		return (panelFlags & mask) == mask;
	}
	/**
	 * Shows the view for the highest flag set: details (2) over target (1) over empty (0). When
	 * that view is already shown it returns early, so the dashboards and the orientation button
	 * change only when the view changes.
	 */
	private void updatePanels() {
		if (hasPanelFlag(2)) {
			if (infobarFlipper.getDisplayedChild() != 2) {
				infobarFlipper.setDisplayedChild(2);
				if (dashViewContainer.getVisibility() == View.VISIBLE) {
					dashView1.stop();
					dashView2.stop();
				}
			} else {
				return;
			}
		} else if (hasPanelFlag(1)) {
			if (infobarFlipper.getDisplayedChild() != 1) {
				infobarFlipper.setDisplayedChild(1);
				if (dashViewContainer.getVisibility() == View.VISIBLE) {
					dashView1.start();
					dashView2.start();
				}
			} else {
				return;
			}
		} else {
			if (infobarFlipper.getDisplayedChild() != 0) {
				infobarFlipper.setDisplayedChild(0);
				if (dashViewContainer.getVisibility() == View.VISIBLE) {
					dashView1.stop();
					dashView2.stop();
				}
			} else {
				return;
			}
		}
		// In landscape, align the orientation button to the top while cache details are shown
		if (MainApplication.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			switch (infobarFlipper.getDisplayedChild()) {
				case 0: //No cache selected
				case 1: //Target cache shown
					((RelativeLayout.LayoutParams)mapOrientation.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
					break;
				case 2: //Cache details shown
					((RelativeLayout.LayoutParams)mapOrientation.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
					break;
					default:
						break;
			}
		} else {
			((RelativeLayout.LayoutParams)mapOrientation.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		}
		// The changed layout rule takes effect only after the parent lays out again.
		mapOrientation.getParent().requestLayout();
	}
	/**
	 * Shows the selected or target cache in the info panel.
	 */
	private void showSelection() {
		// Rebuilds the flags from the current state: the details show the tapped cache, or the
		// target if nothing is tapped.
		clearPanelFlags();
		if (selectedCache != null) {
			addPanelFlag(2);
			cacheDetails.setSelectedCache(selectedCache);
		} else if (currentCache != null) {
			cacheDetails.setSelectedCache(currentCache);
		}
		if (currentCache != null) {
			addPanelFlag(1);
		}
		updatePanels();
		selectionLayer.setSelection(selectedCache);
		mapView2.invalidate();
	}
	@Override
	public void onLocationChanged(Location location) {
		// The distance and arrow are computed from the location held by the details panel, which
		// is the tapped cache or the target.
		cacheDetails.updateDistance();
		Location cacheLocation = cacheDetails.getLocation();
		if (cacheLocation != null && imgDirection.getWidth() != 0) {
			Matrix matrix = new Matrix(imgDirection.getImageMatrix());
			matrix.setRotate(location.bearingTo(cacheLocation) - compassListener.heading, imgDirection.getWidth() / 2, imgDirection.getHeight() / 2);
			imgDirection.setImageMatrix(matrix);
			imgDirection.invalidate();
		}
		((TextView) findViewById(R.id.map_dist)).setText(cacheDetails.getDistance());
		locationMarkerLayer.updateLocation(location);
		pathLayer.updateLocation(location);
		// While following, the view moves to each fix, but markers are queried again only after
		// the fix is more than scaleBar.barWidth from the point of the last query. With a value of
		// 200, a move of 150 does nothing and a move of 250 queries and stores the new point.
		if (locationFollowing && location != null) {
			mapView2.setConfirmedLocation(location);
			if(lastLocation == null || lastLocation.distanceTo(location) > scaleBar.barWidth) {
				lastLocation = location;
				refreshOverlays();
			}
		}
		mapView2.invalidate();
	}
	/**
	 * Location at which following last caused a marker query; null until the first one.
	 */
	Location lastLocation = null;
	/**
	 * Skipped while mapView2 reports tracking as active. The heading is first brought into -180 to
	 * 180, so 270 becomes -90, and the map bearing is then set to 90, the negated heading.
	 */
	private void alignBearing() {
		if (mapView2.isTrackingActive()) {
			return;
		}
		MapPosition position = mapView2.getMap().getMapPosition();
		float hdg = orientationListener.heading;
		while (hdg > 180) {
			hdg -= 360;
		}
		while (hdg < -180) {
			hdg += 360;
		}
		position.setBearing(-hdg);
		mapView2.getMap().setMapPosition(position);
	}
	public void doCacheList(View v) {
		Intent intent = new Intent(this, CacheListActivity.class);
		// An existing list screen is brought to the front instead of starting a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (liveMode) {
			intent.putExtra("com.evrevia.extra.livedata", true);
		}
		startActivity(intent);
	}
	public void doSelectDb(View v) {
		Set<String> files = CacheDatabase.loadDatabaseFiles().keySet();
		// Lists the database names from the files found; picking one switches to it, and
		// cancelling closes the screen only when no database is set yet.
		final String[] dbNames = files.toArray(new String[files.size()]);
		MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
		dialogBuilder.title(R.string.select_db);
		dialogBuilder.items(dbNames);
		dialogBuilder.itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
				filterText = "";
				switchDatabase(text.toString());
			}
		});
		dialogBuilder.cancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (database == null) {
					finish();
				}
			}
		});
		dialogBuilder.show();
	}
	/**
	 * The new database is created if needed and saved as the last one unless it is the live
	 * database; its stored filter is then loaded before the markers are queried again.
	 */
	private void switchDatabase(String newDb) {
		// Create the database if it cannot be opened
		if(!CacheStore.isOpenable(newDb)) {
			CacheDatabase.createDatabase(newDb, true);
		}
		database = newDb;
		if (!database.equals("sqlite_internal_live")) {
			PreferenceMigrator.getPrefs().edit().putString(PrefKeys.lastDbPref, database).apply();
		}
		filterText = CacheStore.getFilter(database);
		filterHeader.restoreFromQuery(filterText);
		refreshOverlays();
	}
	/**
	 * Syncs the check marks each time the menu is shown. The automatic live map item is checked
	 * when liveAutoMode is false, that is while loading runs, and the searches are enabled only
	 * while automatic loading is paused.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SharedPreferences prefs = PreferenceMigrator.getPrefs();
		if (liveMode) {
			menu.findItem(R.id.action_automatic_live_map).setChecked(!liveAutoMode);
			menu.findItem(R.id.action_normal_search).setEnabled(liveAutoMode);
			// Premium-only items are touched only under the same isPremium check that picks the
			// premium menu resource in onCreateOptionsMenu.
			if (AuthUtils.isPremium()) {
				menu.findItem(R.id.action_automatic_live_map_found).setEnabled(!liveAutoMode);
				menu.findItem(R.id.action_automatic_live_map_owned).setEnabled(!liveAutoMode);
				menu.findItem(R.id.action_automatic_live_map_found).setChecked(prefs.getBoolean(PrefKeys.showFoundOnLiveMapPref, false));
				menu.findItem(R.id.action_automatic_live_map_owned).setChecked(prefs.getBoolean(PrefKeys.showOwnedOnLiveMapPref, false));
				menu.findItem(R.id.action_ftf_search).setEnabled(liveAutoMode);
				menu.findItem(R.id.action_hide_search).setEnabled(liveAutoMode);
				menu.findItem(R.id.action_owned_search).setEnabled(liveAutoMode);
				menu.findItem(R.id.action_advanced_search).setEnabled(liveAutoMode);
			}
		}
		menu.findItem(R.id.action_use_clusters).setChecked(prefs.getBoolean(PrefKeys.useClusteringPref, true));
		menu.findItem(R.id.action_large_smileys).setChecked(prefs.getBoolean(PrefKeys.simpleFoundMarkerPref, false));
		menu.findItem(R.id.action_map_rotation).setChecked(prefs.getBoolean(PrefKeys.enableMapRotationPref, true));
		menu.findItem(R.id.action_tenth_mile_circles).setChecked(prefs.getBoolean(PrefKeys.tenthMileCirclesPref, false));
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(liveMode ? (AuthUtils.isPremium() ? R.menu.mnu_cachemap_live : R.menu.mnu_cachemap_live_basic) : R.menu.mnu_cachemap, menu);
		menu.findItem(R.id.action_refresh).setVisible(AuthUtils.isPremium());
		SharedPreferences prefs = PreferenceMigrator.getPrefs();
		menu.findItem(R.id.action_use_clusters).setChecked(prefs.getBoolean(PrefKeys.useClusteringPref, true));
		menu.findItem(R.id.action_large_smileys).setChecked(prefs.getBoolean(PrefKeys.simpleFoundMarkerPref, false));
		menu.findItem(R.id.action_map_rotation).setChecked(prefs.getBoolean(PrefKeys.enableMapRotationPref, true));
		if (liveMode) {
			menu.findItem(R.id.action_automatic_live_map).setChecked(!liveAutoMode);
			menu.findItem(R.id.action_normal_search).setEnabled(liveAutoMode);
			if (AuthUtils.isPremium()) {
				menu.findItem(R.id.action_ftf_search).setEnabled(liveAutoMode);
				menu.findItem(R.id.action_hide_search).setEnabled(liveAutoMode);
				menu.findItem(R.id.action_owned_search).setEnabled(liveAutoMode);
				menu.findItem(R.id.action_advanced_search).setEnabled(liveAutoMode);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * These toggles save the opposite of the item's current check, flip the check and query the
	 * markers again.
	 */
	public void doToggleUseClusters(MenuItem item) {
		PreferenceMigrator.getPrefs().edit().putBoolean(PrefKeys.useClusteringPref, !item.isChecked()).apply();
		item.setChecked(!item.isChecked());
		refreshOverlays();
	}
	public void doToggleLargeSmileys(MenuItem item) {
		PreferenceMigrator.getPrefs().edit().putBoolean(PrefKeys.simpleFoundMarkerPref, !item.isChecked()).apply();
		item.setChecked(!item.isChecked());
		refreshOverlays();
	}
	public void doToggleTenthMileCircles(MenuItem item) {
		PreferenceMigrator.getPrefs().edit().putBoolean(PrefKeys.tenthMileCirclesPref, !item.isChecked()).apply();
		item.setChecked(!item.isChecked());
		cacheLayer.setCirclesEnabled(PreferenceMigrator.getPrefs().getBoolean(PrefKeys.tenthMileCirclesPref, false));
		refreshOverlays();
	}
	/**
	 * Turning rotation off performs a click on the orientation button, wired by
	 * OrientationButtonLayer in initLayers, and turns auto-rotate off.
	 */
	public void doToggleMapRotation(MenuItem item) {
		final boolean newval = !item.isChecked();
		item.setChecked(!item.isChecked());
		PreferenceMigrator.getPrefs().edit().putBoolean(PrefKeys.enableMapRotationPref, newval).apply();
		mapView2.getMap().getEventLayer().enableRotation(newval);
		if (!newval) {
			mapOrientation.performClick();
			setAutoRotate(false);
		}
	}
	public void doAdvancedSearch(MenuItem item) {
		if (!DeviceInfo.ensureAccess(this) || !AuthUtils.ensurePremium(this)) {
			return;
		}
		int[][] bounds = mapView2.getBoundsForScale(1.1f);
		// Reorders the corners into degrees as bounds[0][0], bounds[1][1], bounds[1][0],
		// bounds[0][1]; with {{47500000, 8100000}, {47400000, 8300000}} this gives {47.5, 8.3,
		// 47.4, 8.1}.
		double[] searchBounds = new double[] { bounds[0][0] / 1E6, bounds[1][1] / 1E6, bounds[1][0] / 1E6, bounds[0][1] / 1E6 };
		// The filter is cleared before the search so it does not hide the results; the chosen
		// options come back in onActivityResult under request code 6.
		clearFilter();
		startActivityForResult(new Intent(CacheMapVtmActivity.this, AdvancedCacheSearchActivity.class).putExtra("com.evrevia.extra.search_bounds", searchBounds), 6);
	}
	public void doNormalSearch(MenuItem item) {
		if (!AuthUtils.ensureSignedIn(this)) {
			return;
		}
		int[][] bounds = mapView2.getBoundsForScale(1.1f);
		double[] searchBounds = new double[] { bounds[0][0] / 1E6, bounds[1][1] / 1E6, bounds[1][0] / 1E6, bounds[0][1] / 1E6 };
		clearFilter();
		CacheRefreshTask task = new CacheRefreshTask(CacheMapVtmActivity.this);
		task.executeWithCallback(searchCallback, new SearchOptions().setViewport(searchBounds));
	}
	public void doFtfSearch(MenuItem item) {
		if (!DeviceInfo.ensureAccess(this) || !AuthUtils.ensurePremium(this)) {
			return;
		}
		GeoPoint center = mapView2.getMapCenter();
		// The search is centered on the map center, wrapped in a Location marked with the GPS
		// provider.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(center.getLatitude());
		location.setLongitude(center.getLongitude());
		clearFilter();
		ImportUnfoundCachesTask task = new ImportUnfoundCachesTask(CacheMapVtmActivity.this);
		task.executeWithCallback(searchCallback, location);
	}
	public void doHideSearch(MenuItem item) {
		if (!DeviceInfo.ensureAccess(this) || !AuthUtils.ensurePremium(this)) {
			return;
		}
		int[][] bounds = mapView2.getBoundsForScale(1.1f);
		double[] searchBounds = new double[] { bounds[0][0] / 1E6, bounds[1][1] / 1E6, bounds[1][0] / 1E6, bounds[0][1] / 1E6 };
		clearFilter();
		CacheRefreshTask task = new CacheRefreshTask(CacheMapVtmActivity.this);
		task.executeWithCallback(searchCallback, new SearchOptions().setViewport(searchBounds).setAvailable(false).setNotFoundByUsers(false).setNotHiddenByUsers(false).setExcludeIgnoreList(false));
	}
	public void doOwnedSearch(MenuItem item) {
		if (!DeviceInfo.ensureAccess(this) || !AuthUtils.ensurePremium(this)) {
			return;
		}
		int[][] bounds = mapView2.getBoundsForScale(1.1f);
		double[] searchBounds = new double[] { bounds[0][0] / 1E6, bounds[1][1] / 1E6, bounds[1][0] / 1E6, bounds[0][1] / 1E6 };
		clearFilter();
		CacheRefreshTask task = new CacheRefreshTask(CacheMapVtmActivity.this);
		task.executeWithCallback(searchCallback, new SearchOptions().setViewport(searchBounds).setAvailable(false).setNotFoundByUsers(false).setNotHiddenByUsers(false).setHiddenByUsers(true));
	}
	/**
	 * Turning found caches on needs a confirm in a dialog that cannot be dismissed; turning them
	 * off takes effect at once. Both paths clear the map so live tiles reload.
	 */
	public void doToggleAutoLiveMapFound(MenuItem item) {
		if (!item.isChecked()) {
			MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
			dialogBuilder.title(R.string.dashboard_live_map);
			dialogBuilder.content(R.string.advice_live_map_limit_found);
			dialogBuilder.cancelable(false);
			dialogBuilder.positiveText(R.string.confirm);
			dialogBuilder.negativeText(R.string.cancel);
			dialogBuilder.callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(MaterialDialog dialog) {
					PreferenceMigrator.getPrefs().edit().putBoolean(PrefKeys.showFoundOnLiveMapPref, true).apply();
					invalidateOptionsMenu();
					redrawMap();
				}
			});
			dialogBuilder.show();
		} else {
			PreferenceMigrator.getPrefs().edit().putBoolean(PrefKeys.showFoundOnLiveMapPref, false).apply();
			invalidateOptionsMenu();
			redrawMap();
		}
	}
	public void doToggleAutoLiveMapOwned(MenuItem item) {
		if (!item.isChecked()) {
			MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
			dialogBuilder.title(R.string.dashboard_live_map);
			dialogBuilder.content(R.string.advice_live_map_limit_owned);
			dialogBuilder.cancelable(false);
			dialogBuilder.positiveText(R.string.confirm);
			dialogBuilder.negativeText(R.string.cancel);
			dialogBuilder.callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(MaterialDialog dialog) {
					PreferenceMigrator.getPrefs().edit().putBoolean(PrefKeys.showOwnedOnLiveMapPref, true).apply();
					invalidateOptionsMenu();
					redrawMap();
				}
			});
			dialogBuilder.show();
		} else {
			PreferenceMigrator.getPrefs().edit().putBoolean(PrefKeys.showOwnedOnLiveMapPref, false).apply();
			invalidateOptionsMenu();
			redrawMap();
		}
	}
	/**
	 * Same switch as the live toolbar button: true pauses CacheLoader and the tile loader, false
	 * resumes them and clears the map.
	 */
	public void doToggleAutoLiveMap(MenuItem item) {
		liveAutoMode = !liveAutoMode;
		item.setChecked(!liveAutoMode);
		invalidateOptionsMenu();
		PreferenceMigrator.getPrefs().edit().putBoolean(PrefKeys.managedLiveModePref, liveAutoMode).apply();
		if (liveAutoMode) {
			CacheLoader.pause();
			GcTileLoader.enabled = false;
		} else {
			CacheLoader.resume();
			GcTileLoader.enabled = true;
			redrawMap();
		}
	}
	public void doSelectDb(MenuItem item) {
		Set<String> files = CacheDatabase.loadDatabaseFiles().keySet();
		final String[] dbNames = files.toArray(new String[files.size()]);
		MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
		dialogBuilder.title(R.string.select_db);
		dialogBuilder.items(dbNames);
		dialogBuilder.itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
				filterText = "";
				switchDatabase(text.toString());
			}
		});
		dialogBuilder.cancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (database == null) {
					finish();
				}
			}
		});
		dialogBuilder.show();
	}
	/**
	 * Clears the map and queries the markers again.
	 */
	public void onEventMainThread(IncludeFilter arg0){
		redrawMap();
		refreshOverlays();
	}
	public void doRetryLiveMap(View v){
		GcTileDataSource.restartInit();
		mapRetryMsg.setVisibility(View.GONE);
	}
	/**
	 * In live mode, while automatic loading runs, this event shows the retry message;
	 * doRetryLiveMap restarts the tile source setup and hides it.
	 */
	public void onEventMainThread(TypeFilter arg0){
		if (liveMode && !liveAutoMode) {
			mapRetryMsg.setVisibility(View.VISIBLE);
		}
	}
	public void onEventMainThread(RangeFilter arg0){
	}
}
