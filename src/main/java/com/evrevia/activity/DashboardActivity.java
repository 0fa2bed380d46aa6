/*
 * Runs the app's home screen: it shows the current location source, accuracy and coordinates, and
 * routes dashboard buttons to other screens through one helper that first collapses the search
 * action. onCreate does first-run and per-launch setup in a fixed order: changelog, root-folder
 * picker, sign-in, rate prompt, then flashlight restore. The flashlight state is shared by
 * onCreate, onDestroy and the switch listener, and a wake lock is held while the hardware light is
 * on. Search text typed in the search box is classified by searchCache into a cache code, name or
 * trackable lookup. Field-note badge counts are refreshed on resume and whenever an AllFilter
 * event arrives.
 */
package com.evrevia.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.actions.ImportFileActivity;
import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.annotation.InjectView;
import com.evrevia.annotation.Persisted;
import com.evrevia.api.GcApiClient;
import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.event.CompoundFilter.AllFilter;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.interfaces.IGCApiResult;
import com.evrevia.compass.LocationService;
import com.evrevia.geocache.Geocache;
import com.evrevia.rating.RateManager;
import com.evrevia.sync.FieldnoteUploader;
import com.evrevia.sync.ResultCallback;
import com.evrevia.cache.task.SearchCacheTask;
import com.evrevia.cache.task.SearchCachesCountTask;
import com.evrevia.searchbar.SearchBox;
import com.evrevia.searchbar.SearchListener;
import com.evrevia.theme.ThemeUtils;
import com.evrevia.ui.BadgeView;
import com.evrevia.ui.ChangelogDialog;
import com.evrevia.ui.RootFolderDialog;
import com.evrevia.ui.Validatable;
import com.evrevia.util.AppInfo;
import com.evrevia.util.AuthUtils;
import com.evrevia.util.DateFormatter;
import com.evrevia.util.DeviceInfo;
import com.evrevia.util.IntentHelper;
import com.evrevia.util.Position;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.ScreenUtils;
import com.evrevia.util.UnitFormatter;
import com.evrevia.util.hardware.HardwareSwitch;
import com.evrevia.util.hardware.HardwareSwitchListener;

import java.util.Date;
import java.util.regex.Pattern;

public class DashboardActivity extends BaseLocationActivity implements Validatable {

	/**
	 * Matches the whole input, case-insensitively: "GC1A2B" matches (five characters after "gc"),
	 * but "gc123456" has six and does not, so searchCache treats it as a name.
	 */
	private static Pattern gcCodePattern = Pattern.compile("gc[0-9a-z]{1,5}", Pattern.CASE_INSENSITIVE);

	@InjectView(id = R.id.txtLocationSource)
	private TextView locationSourceView;
	@InjectView(id = R.id.txtSatStatus)
	private TextView satStatusView;
	@InjectView(id = R.id.txtLatitude)
	private TextView latitudeView;
	@InjectView(id = R.id.txtLongitude)
	private TextView longitudeView;
	@InjectView(id = R.id.btnFlashlight)
	private ImageView flashlightButton;
	private BadgeView fieldNotesBadge;
	private PowerManager powerManager;
	/**
	 * Persisted across recreation so that onCreate can turn the light back on after onDestroy
	 * switched it off.
	 */
	@Persisted
	private Boolean flashlightOn = false;
	/**
	 * Created and acquired each time the hardware light switches on; released when it switches
	 * off.
	 */
	private PowerManager.WakeLock wakeLock;
	private MenuItem searchMenuItem = null;

	/**
	 * Chooses which lookup searchCache performs; AUTOMATIC picks a cache-code or name search by
	 * matching the text.
	 */
	enum SearchType {
		AUTOMATIC,
		GCCODE,
		TRACKABLE,
		NAME
	}

	@Override
	public void onLocationChanged(Location location) {
		// Network and "saved" fixes show a hint to tap for GPS instead of satellite data; any
		// other provider is shown as GPS.
		if(location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
			locationSourceView.setText(getString(R.string.network));
			satStatusView.setText(getString(R.string.tap_for_gps));
		} else if(location.getProvider().equals("saved")) {
			locationSourceView.setText(getString(R.string.saved));
			satStatusView.setText(getString(R.string.tap_for_gps));
		} else {
			float fAcc = location.getAccuracy();
			// Accuracy is prefixed only when positive, e.g. 12 m gives "± 12 m   GPS"; with no
			// accuracy only the GPS label is shown.
			locationSourceView.setText((fAcc > 0 ? "\u00b1 " + UnitFormatter.formatDistance(fAcc) + "   " : "") + getString(R.string.gps));
			satStatusView.setText(LocationService.instance.getSatelliteSummary());
		}

		latitudeView.setText(new Position(location).latitude.toString());
		longitudeView.setText(new Position(location).longitude.toString());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait is forced only on non-tablets where DeviceInfo.verifyPackageManager() returns
		// false.
		if(!MainApplication.isTablet() && !DeviceInfo.verifyPackageManager()) {
			//force portrait orientation
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		this.setContentView(R.layout.act_dashboard);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		findViewById(R.id.dash_root).setBackgroundDrawable(getResources().getDrawable(ThemeUtils.getThemedDrawable(R.drawable.dashboard_bg_dark)));
		findViewById(R.id.dash_satbar).setBackgroundDrawable(getResources().getDrawable(ThemeUtils.getThemedDrawable(R.drawable.sat_status_background_dark)));
		if(AppInfo.isDebuggable())
			setTitle(DateFormatter.formatLongDateTime(new Date(1551453564471L)) + "/V1.5.7-2-g24458b48");
		else
			setTitle(getResources().getString(R.string.evrevia_v_X, AppInfo.getVersionName()));

		fieldNotesBadge = new BadgeView(DashboardActivity.this, findViewById(R.id.btnFieldNotes));
		fieldNotesBadge.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
		// Registers for EventBus so onEventMainThread receives AllFilter events; unregistered in
		// onDestroy.
		MainApplication.registerEventBus(this);

		if(!DeviceInfo.verifyPackageManager()) {
			DeviceInfo.fetchInfo(this);
		}

		if(AuthUtils.isSignedIn()) {
			AuthUtils.refreshMembership(this);
		}

		//show changelog on update
		int versionLast = PreferenceMigrator.getPrefs().getInt(PrefKeys.lastVersionAboutShownPref, -1);
		int currentVersion = AppInfo.getVersionCode();
		if(versionLast < currentVersion) {
			// The version is stored before showing the dialog, so it appears once per version even
			// if the dialog is dismissed early.
			PreferenceMigrator.getPrefs().edit().putInt(PrefKeys.lastVersionAboutShownPref, currentVersion).apply();
			flashlightButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The delayed callback may run after the activity began finishing, so the
					// dialog is skipped then.
					if(!DashboardActivity.this.isFinishing()) {
						new ChangelogDialog(DashboardActivity.this).show();
					}
				}
			}, 500);
		}

		//show rootfolder picker on first run
		if(!PreferenceMigrator.getPrefs().getBoolean(PrefKeys.rootFolderSetPref, false)) {
			// Whether an offline map folder was already configured decides if the maps folder
			// picker follows the root folder picker.
			final boolean hadOfflineFolder = PreferenceMigrator.getPrefs().getString(PrefKeys.offlineMapFolderRootPref, null) != null;
			RootFolderDialog.showRootFolderPicker(this, hadOfflineFolder, new ResultCallback() {
				@Override
				public void onResult(Object result) {
					// Sign-in is only offered after the last picker in the chain has returned a
					// result.
					if(hadOfflineFolder) {
						RootFolderDialog.showMapsFolderPicker(DashboardActivity.this, new ResultCallback() {
							@Override
							public void onResult(Object result) {
								if(!AuthUtils.isSignedIn()) {
									startActivity(new Intent(DashboardActivity.this, AuthenticateGCActivity.class));
								}
							}
						});
					} else {
						if(!AuthUtils.isSignedIn()) {
							startActivity(new Intent(DashboardActivity.this, AuthenticateGCActivity.class));
						}
					}
				}
			});
		} else {
			if(!AuthUtils.isSignedIn()) {
				this.startActivity(new Intent(this, AuthenticateGCActivity.class));
			}
		}

		// Every launch is counted; the rating prompt itself is only considered for signed-in
		// users.
		RateManager.getInstance(this)
			.setMinDaysSinceInstall(7)
			.setMinLaunches(20)
			.setMinDaysSincePrompt(3)
			.setShowCancel(true)
			.countLaunch();

		if(AuthUtils.isSignedIn()) {
			RateManager.showIfNeeded(this);
		}

		// The flag is cleared first so the switch listener sets it from the switched value when
		// the light comes back on.
		if(flashlightOn) {
			flashlightOn = false;
			doToggleFlashlight(null);
		}

		if(!GcApiClient.isProduction()) {
			new AlertDialog.Builder(this).setTitle("TEST SERVER").setMessage("TEST SERVER")
				.setPositiveButton(getString(R.string.ok), null).show();
		}
	}

	@Override
	public void onResume() {
		// The badge is refreshed before super.onResume() so pending field notes added on other
		// screens show on return.
		updateBadge();
		super.onResume();
		ScreenUtils.hideKeyboard(getCurrentFocus(), 2);
	}

	@Override
	public void onPause() {
		((SearchBox)findViewById(R.id.searchbox)).closeSearch();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Turning the light off releases the wake lock, then the flag is set back so the persisted
		// state still records it as on.
		if(flashlightOn) {
			doToggleFlashlight(null);
			flashlightOn = true; //"remember"
		}
		MainApplication.unregisterEventBus(this);
		super.onDestroy();
	}

	public void doOpenDatabase(View v) {
		launchActivity(CacheListActivity.class);
	}

	public void doOpenGPSSettings(View v) {
		collapseSearchView();
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	public void doFieldNotes(View v) {
		launchActivity(FieldNotesActivity.class);
	}

	@SuppressLint("Wakelock")
	public void doToggleFlashlight(View v) {
		boolean onscreenFlash = false;

		// Without a camera flash, or when the preference forces it, an on-screen light activity is
		// used instead.
		if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
			onscreenFlash = true;

		if(PreferenceMigrator.getPrefs().getBoolean(PrefKeys.forceOnscreenFlashlightPref, false))
			onscreenFlash = true;

		if(onscreenFlash) {
			launchActivity(FlashlightActivity.class);
		} else {
			HardwareSwitch dialog = HardwareSwitch.create("11", true);
			// flashlightOn follows the switched value, and the button icon and wake lock are
			// updated to match.
			dialog.setListener(new HardwareSwitchListener() {
				@Override
				public void onSwitched(String tag, boolean value) {
					flashlightOn = value;
					if(flashlightOn) {
						flashlightButton.setImageResource(R.drawable.dashboard_btn_flashlight_on);
						// The PowerManager is looked up lazily and kept for later toggles.
						if(powerManager == null)
							powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);

						wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName());
						wakeLock.acquire();
					} else {
						flashlightButton.setImageResource(R.drawable.dashboard_btn_flashlight_off);
						if(wakeLock != null) {
							wakeLock.release();
						}
					}
				}

				@Override
				public void onFailed(String tag) {
					// On failure only the icon is reset; flashlightOn keeps its previous value.
					flashlightButton.setImageResource(R.drawable.dashboard_btn_flashlight_off);
				}
			});
			dialog.apply(this);
		}
	}

	public void doCachesAroundMe(View v) {
		// ensureSignedIn returns false when the user is not signed in, and the map is not opened.
		if(!AuthUtils.ensureSignedIn(this)) {return;}
		startActivity(new Intent(this, CacheMapVtmActivity.class).putExtra("com.evrevia.extra.database", "sqlite_internal_live"));
	}

	public void doShowSettings(View v) {
		launchActivity(PreferencesActivity.class);
	}

	public void doImport(View v) {
		String[] ableitungen;
		// Premium users get five sources, others three; selection is matched by label text below,
		// because list positions differ between the two lists.
		if(AuthUtils.isPremium())
			ableitungen = new String[]{
					getString(R.string.pocket_queries),
					getString(R.string.bookmark_lists),
					getString(R.string.filebrowser),
					getString(R.string.dropbox),
					getString(R.string.labcaches),
			};
		else
			ableitungen = new String[]{
					getString(R.string.filebrowser),
					getString(R.string.dropbox),
					getString(R.string.labcaches)
			};

		new MaterialDialog.Builder(this)
			.cancelable(true)
			.items(ableitungen)
			.itemsCallback(new MaterialDialog.ListCallback() {
				@Override
				public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence text) {
					String label = text.toString();
					if(label.equals(getString(R.string.filebrowser))) {
						Intent browseIntent = new Intent(DashboardActivity.this, FileBrowserActivity.class).putExtra("com.evrevia.extra.filebrowser_title", getString(R.string.import_file)).putExtra("com.evrevia.extra.filebrowser_mode", FileBrowserActivity.SelectionMode.FILE).putExtra("com.evrevia.extra.filebrowser_filter", new String[] {".gpx", ".zip", ".db3"});
						// Request code 12 ties this browser result to the handler in
						// onActivityResult.
						startActivityForResult(browseIntent, 12);
					} else if(label.equals(getString(R.string.pocket_queries))) {
						// Pocket queries require sign-in; the dialog simply returns otherwise.
						if(!AuthUtils.ensureSignedIn(DashboardActivity.this)) {return;}
						launchActivity(PocketQueryActivity.class);
					} else if(label.equals(getString(R.string.dropbox))) {
						// Dropbox is opened only when DeviceInfo.ensureAccess allows it.
						if(!DeviceInfo.ensureAccess(DashboardActivity.this)) {return;}
						launchActivity(DropboxClientActivity.class);
					} else if(label.equals(getString(R.string.bookmark_lists))) {
						launchActivity(BMListsActivity.class);
					} else if(label.equals(getString(R.string.labcaches))) {
						launchActivity(LabImportActivity.class);
					}
				}
			})
			.show();
	}

	public void doTrackables(View v) {
		launchActivity(TrackablesActivity.class);
	}

	public void doAbout(View v) {
		launchActivity(AboutActivity.class);
	}

	public void doManageDBs(View v) {
		launchActivity(ManageDBActivity.class);
	}

	//controlled by EventBus
	@SuppressWarnings("UnusedParameters")
	public void onEventMainThread(AllFilter af) {
		// The event content is ignored; any AllFilter event just triggers a badge recount.
		updateBadge();
	}

	private void updateBadge() {
		int fieldnoteCount = FieldnoteUploader.pendingCount();
		// A zero count hides the badge rather than showing "0".
		if(fieldnoteCount == 0) {
			fieldNotesBadge.hide();
		} else {
			fieldNotesBadge.setText(Integer.toString(fieldnoteCount));
			fieldNotesBadge.show();
		}
	}

	private void launchActivity(Class<?> next) {
		// Collapsing the search action first keeps it from staying expanded behind the next
		// screen.
		collapseSearchView();
		startActivity(new Intent(this, next));
	}

	private void collapseSearchView() {
		// searchMenuItem can be null, so the collapse is skipped then.
		if(searchMenuItem != null) {
			MenuItemCompat.collapseActionView(searchMenuItem);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mnu_dashboard, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void searchCache(final String value, SearchType mode) {
		// Live mode is switched on before any lookup, whichever branch runs.
		PreferenceMigrator.getPrefs().edit().putBoolean(PrefKeys.managedLiveModePref, true).apply();
		// AUTOMATIC with a matching code, or explicit GCCODE, loads one cache; AUTOMATIC text that
		// does not match falls through to the name search.
		if((mode.equals(SearchType.AUTOMATIC) && gcCodePattern.matcher(value).matches()) || mode.equals(SearchType.GCCODE)) {
			SearchCacheTask sct = new SearchCacheTask(this);
			sct.executeWithCallback(new ResultCallback() {
				@Override
				public void onResult(Object result) {
					// A null result means the cache could not be loaded, and a toast names the
					// searched value.
					if(result != null) {
						IntentHelper.startCacheDetails(DashboardActivity.this, ((Geocache)result).dbName, ((Geocache)result).code);
					} else {
						Toast.makeText(DashboardActivity.this, getString(R.string.error_loading_cachinfo_X, value), Toast.LENGTH_SHORT).show();
					}
				}
			}, value);
		} else if(mode.equals(SearchType.NAME) || mode.equals(SearchType.AUTOMATIC)) {
			// Name search needs premium; ensurePremium returning false ends the search silently
			// here.
			if(!AuthUtils.ensurePremium(this)) {
				return;
			}
			SearchCachesCountTask sct = new SearchCachesCountTask(this);
			sct.executeWithCallback(new ResultCallback() {
				@Override
				public void onResult(Object result) {
					if(result != null) {
						// The list is opened in live-data mode; the count task's result only
						// decides success or the error toast.
						startActivity(new Intent(DashboardActivity.this, CacheListActivity.class).putExtra("com.evrevia.extra.livedata", true));
					} else {
						Toast.makeText(DashboardActivity.this, getString(R.string.error_loading_cachinfo_X, value), Toast.LENGTH_SHORT).show();
					}
				}
			}, value);
		} else {
			// The number lookup runs after the code lookup completes, whatever its error or
			// result.
			IntentHelper.findTrackableByCode(this, value, new IGCApiCallback() {
				@Override
				public void onCompleted(Exception error, IGCApiResult result) {
					IntentHelper.findTrackableByNumber(DashboardActivity.this, value, null);
				}
			});
		}
	}

	public void doSearch(final MenuItem item) {
		final SearchBox sb = ((SearchBox)findViewById(R.id.searchbox));
		sb.setHint(getString(R.string.dashboard_search_code_name));
		findViewById(R.id.tintView).setVisibility(View.VISIBLE);

		// Search history is kept under its own key for the dashboard.
		sb.setSearchHistoryProvider(new SearchBox.SearchHistoryProvider(this, "dashboard_searchhistory"));
		sb.setSearchString("");
		sb.revealFromMenuItem(R.id.action_search, this);
		sb.setSearchListener(new SearchListener() {
			@Override
			public void onSearchClosed() {
				sb.hideCircularly(DashboardActivity.this);
				findViewById(R.id.tintView).setVisibility(View.GONE);
			}

			@Override
			public void onSearch(String searchTerm) {
				// Surrounding spaces are trimmed, and a blank term starts no search.
				searchTerm = searchTerm.trim();
				if(!searchTerm.isEmpty()) {
					searchCache(searchTerm, SearchType.AUTOMATIC);
				}
			}

			@Override
			public void onSearchOpened() {
			}

			@Override
			public void onSearchCleared() {
			}
		});
	}

	@Override
	public boolean isValid() {
		((SearchBox)findViewById(R.id.searchbox)).closeSearch();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			// Only a successful file-browser result is handled; its selected file URI is passed to
			// the import screen.
			if(requestCode == 12) {
				Intent parseIntent = new Intent(DashboardActivity.this, ImportFileActivity.class);
				parseIntent.setData((Uri)data.getParcelableExtra("com.evrevia.extra.filebrowser_uri"));
				startActivity(parseIntent);
			}
		}
	}
}
