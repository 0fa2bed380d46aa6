/*
 * Shows three pager pages: tile servers read from the Maps table, downloaded .map files in the
 * maps directory with on/off flags kept in OSMMaps, and a download catalogue grouped by category
 * that MapCache loads on a background task. The tab strip picks one of three catalogue sources,
 * saves it in preferences and reloads the catalogue. Starting a download hands off to
 * DownloadService. Local status broadcasts, a snackbar and a confirm dialog then drive progress
 * and cancelling. onResume registers the receiver and rebuilds both local lists; onPause
 * unregisters it and writes the current tile server row order back as SortOrder.
 */
package com.evrevia.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.ResourceHelper;
import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.annotation.InjectView;
import com.evrevia.annotation.Persisted;
import com.evrevia.inject.binding.ViewInjector;
import com.evrevia.contentprovider.maps.MapsHelper;
import com.evrevia.map.MapCache;
import com.evrevia.map.MapEntry;
import com.evrevia.net.DownloadService;
import com.evrevia.theme.ThemeUtils;
import com.evrevia.ui.DynamicListView;
import com.evrevia.ui.EmptyPageChangeListener;
import com.evrevia.ui.LoadingDialog;
import com.evrevia.ui.TabPagerAdapter;
import com.evrevia.ui.TabPagerLinker;
import com.evrevia.util.CacheDirs;
import com.evrevia.util.DateFormatter;
import com.evrevia.util.DeviceInfo;
import com.evrevia.util.FileUtils;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.ScreenUtils;
import com.evrevia.util.StorageDirs;
import com.evrevia.util.TraceLog;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.Vector;

import proguard.annotation.Keep;

public class MapsManagerActivity extends BaseLocationActivity {

	/**
	 * Lives inside the download page. onCreate inflates that page into vhDownloadListView before
	 * running ViewInjector, so the field named by parent is already set when injection runs.
	 */
	@InjectView(id=R.id.sliding_tabs, parent="vhDownloadListView")
	protected TabLayout tabLayout;
	
    /**
     * Same id as tabLayout but with no parent. It is linked to the pager in onCreate, while
     * tabLayout holds the source tabs.
     */
    @InjectView(id=R.id.sliding_tabs)
    protected TabLayout slidingTabLayout;
    
    @InjectView(id=R.id.pager)
    protected ViewPager pager;

    /**
     * The three list fields share one id, android.R.id.list. The parent attribute tells them
     * apart; two of the pages come from the same layout.
     */
    @InjectView(id=android.R.id.list, parent="vhDownloadListView")
	private ExpandableListView downloadList;
	
    @InjectView(id=android.R.id.list, parent="vhDownloadedMapsView")
    private ListView downloadedMapsList;
    
    @InjectView(id=android.R.id.list, parent="vhTileServerView")
    private ListView tileServerList;
    
    /**
     * Keep retains the page views under their names, which the InjectView parent attributes refer
     * to.
     */
    @Keep
    protected View vhDownloadListView;
    
    @Keep
    protected View vhDownloadedMapsView;
    
    @Keep
    protected View vhTileServerView;

    /**
     * Each row is {Name, primaryURL, enabled, _id} from the Maps table, in that order, which is
     * why code uses index 2 for the enabled flag and index 3 for the row id. Its position in this
     * list becomes the saved SortOrder.
     */
    @Persisted
    ArrayList<String[]> mapRows = new ArrayList<String[]>();

    /**
     * One flag per source tab, by tab tag. Selecting a tab forces a catalogue refresh only when
     * its flag is false. Every flag starts true and is only ever set to true here, so a forced
     * refresh from a tab needs a restored false value.
     */
    @Persisted
    Boolean[] tabLoaded = new Boolean[] { true, true, true };
    
    /**
     * Static, so the snackbar can still name the running download after the activity is recreated
     * and onResume shows progress again.
     */
    private static String currentDownloadName = "";
    
    /**
     * Both the cancel action in the snackbar and a cancel request in a broadcast or intent end
     * here. Only the positive button gets a callback, so "no" just closes the dialog.
     */
    private void showCancelConfirm() {
    	new MaterialDialog.Builder(this).content(R.string.really_cancel_download).negativeText(R.string.no).positiveText(R.string.yes)
			.onPositive(new MapsManagerDialogCallback(this)).show();	
    }
    
    /**
     * Reached through the dialog's positive callback. It stops the service and removes the
     * indefinite progress snackbar that would otherwise stay.
     */
    final void onCancelConfirmed(MaterialDialog dialog, DialogAction which) {
		DownloadService.cancel(this);
		SnackbarManager.dismiss();
    }

    /**
     * Registered only between onResume and onPause, so status changes that arrive while the
     * activity is paused are missed here. onResume makes up for that by rebuilding the offline
     * list and checking DownloadService.isRunning.
     */
    private BroadcastReceiver downloadStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String extra = intent.getStringExtra("com.evrevia.extra.download_status");
			// Broadcasts without the status extra are ignored.
			if (extra == null) {
				return;
			}
			
			TraceLog.logDebug("Got message: " + extra);
			
			switch (extra) {
			case "DOWNLOAD_STATUS_STARTED":
				break;
			case "DOWNLOAD_STATUS_CANCEL_REQUEST":
				showCancelConfirm();
				break;
			// A finished download adds a new .map file, so the offline maps page is rebuilt. The
			// rebuild replaces adapters on views, so it is posted to the UI thread.
			case "DOWNLOAD_STATUS_DONE":
				runOnUiThread(new Runnable() {
					public void run() {
						populateOfflineMaps();
					}
				});
				break;
			case "DOWNLOAD_STATUS_UPDATE":
				// no action
				break;
			}
		}
	};




	@Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.act_mapsmanager);

        // The pages are inflated by hand and not found in the activity layout. They must exist
        // before injection, because the injected list fields are looked up inside them.
        vhDownloadListView = LayoutInflater.from(this).inflate(R.layout.tab_downloadmaps, null);
        vhDownloadedMapsView = LayoutInflater.from(this).inflate(R.layout.tab_managemaps, null);
        vhTileServerView = LayoutInflater.from(this).inflate(R.layout.tab_managemaps, null);

        try {
			ViewInjector.injectActivityViews(this);
		} catch (IllegalAccessException e) {
			TraceLog.logException(e);
		}
        
        final TabPagerAdapter adapter = new TabPagerAdapter();
        
        // Page order is tile servers (0), offline maps (1), download (2). onPrepareOptionsMenu
        // picks its menu by these same indices.
        adapter.setPages(new View[] { vhTileServerView, vhDownloadedMapsView, vhDownloadListView }, 
        				 new String[] { getString(R.string.manage_tile_servers), getString(R.string.manage_offline_maps), getString(R.string.download_osm) });
        
        // A limit above the page count keeps all three pages attached, so their lists are not torn
        // down when the user swipes away.
        pager.setOffscreenPageLimit(10);
        pager.setAdapter(adapter);
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.theme_pagemargin));
        // Each page has its own menu, so changing page rebuilds the options menu through
        // onPrepareOptionsMenu.
        pager.setOnPageChangeListener(new EmptyPageChangeListener() {
        	@Override
        	public void onPageSelected(int position) {
        		invalidateOptionsMenu();
        	}
        });

        TabPagerLinker.link(slidingTabLayout, pager);

        // The download list reuses the tile server list's selector, so both pages look the same
        // when pressed.
        downloadList.setSelector(tileServerList.getSelector());

		downloadList.setOnChildClickListener(new MapsManagerChildClickListener(this));
        
        // Keeps one category open at a time. lastExpanded starts at -1, meaning none. For example,
        // with group 2 open, expanding group 5 collapses group 2 and records 5; opening group 2
        // again does not collapse it.
        downloadList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            int lastExpanded = -1;
            public void onGroupExpand(final int groupPosition) {
                if (lastExpanded != -1 && groupPosition != lastExpanded)
                	downloadList.collapseGroup(lastExpanded);
                
                lastExpanded = groupPosition;
            }
        });

        tileServerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Editing is allowed only when DeviceInfo.ensureAccess returns true. The editor
				// gets the clicked row's database id from index 3.
				if (DeviceInfo.ensureAccess(MapsManagerActivity.this)) {
					final Intent editIntent = new Intent(MapsManagerActivity.this, EditTileServerActivity.class);
	
					editIntent.putExtra("com.evrevia.extra.tile_server_id", mapRows.get(position)[3]);
					startActivity(editIntent);
				}
			}
		});        
        // Three source tabs labelled 1 to 3. Each tag holds the index, which the listener below
        // and tabLoaded use.
        for (int tabnum = 0; tabnum <= 2; tabnum++) {
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.osm_server_X, tabnum + 1)).setTag(tabnum));
        }
        
        // The default equals the first address, so a missing preference selects tab 0. A stored
        // value matching none of the three leaves the selection to TabLayout.
        final String usedMapFactory = PreferenceMigrator.getPrefs().getString(ResourceHelper.PrefKeys.osmSourcePref, "http://maps.example/app/maps.php?cache=true");
        if (usedMapFactory.equalsIgnoreCase("http://maps.example/app/maps.php?cache=true")) {
            tabLayout.getTabAt(0).select();
        } else if (usedMapFactory.equalsIgnoreCase("http://maps.example/app/maps2.php?cache=true")) {
            tabLayout.getTabAt(1).select();
        }  else if (usedMapFactory.equalsIgnoreCase("http://maps.example/app/maps3.php?cache=true")) {
            tabLayout.getTabAt(2).select();
        }  
        // The listener is added after the initial select call, so that select does not save the
        // preference or load the catalogue. The explicit refreshOsmList call below does the first
        // load instead.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch ((int)tab.getTag()) {
                case 0:
                	PreferenceMigrator.getPrefs().edit().putString(ResourceHelper.PrefKeys.osmSourcePref, "http://maps.example/app/maps.php?cache=true").apply();
                	break;
                case 1:
                	PreferenceMigrator.getPrefs().edit().putString(ResourceHelper.PrefKeys.osmSourcePref, "http://maps.example/app/maps2.php?cache=true").apply();
                	break;
                case 2:
                	PreferenceMigrator.getPrefs().edit().putString(ResourceHelper.PrefKeys.osmSourcePref, "http://maps.example/app/maps3.php?cache=true").apply();
                	break;
                }
                // The saved source has to be written before the refresh. A forced refresh happens
                // only when this tab's tabLoaded flag is false, and the flag is set afterwards so
                // the next visit is not forced.
                refreshOsmList(!tabLoaded[(int) tab.getTag()]);
                tabLoaded[(int) tab.getTag()] = true;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        refreshOsmList(!tabLoaded[tabLayout.getSelectedTabPosition()]);
        tabLoaded[tabLayout.getSelectedTabPosition()] = true;

        // The launching intent may already carry a cancel request, for example when the activity
        // is opened from the download. It is handled the same way as a later onNewIntent.
        onNewIntent(getIntent());
     }
    
	/**
	 * Called through MapsManagerChildClickListener. The file is saved in the maps directory as
	 * name.shortName. For example, an entry named "Alps" with short name "map" goes to <maps
	 * dir>/Alps.map.
	 */
	final boolean onDownloadChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
			final MapEntry entry = (MapEntry) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);

			boolean started = DownloadService.start(MapsManagerActivity.this, 
							 entry.url,
						      new File(StorageDirs.getMapsDirectory(),entry.name + "." + entry.getShortName()).getAbsolutePath());
						     
			 // A false result from DownloadService.start means it did not start a new download.
			 // The code treats this as one already running and shows a toast. The name is stored
			 // only on success, so the snackbar keeps naming the running download.
			 if (started) {
				 MapsManagerActivity.currentDownloadName = entry.name;
				 showDownloadProgress();
			 } else {
				 Toast.makeText(MapsManagerActivity.this, getString(R.string.already_one_download_in_progress), Toast.LENGTH_SHORT).show();
			 }
			// Always returns true, so the click counts as handled even when the download was
			// refused.
			return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Paired with the unregister in onPause. Status broadcasts are heard only while the
		// activity is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadStatusReceiver, new IntentFilter("com.evrevia.action.download_status_changed"));

		
		// Both local lists are rebuilt on every resume. This picks up files, enable flags and tile
		// servers changed elsewhere, for example in EditTileServerActivity.
		populateOfflineMaps();
		loadTileServers();
		
		// Brings back the progress snackbar for a download that is still running. Otherwise it
		// removes a snackbar left over from one that ended while paused.
		if (DownloadService.isRunning()) {
			showDownloadProgress();
		} else {
			SnackbarManager.dismiss();
		}
	}

	private void showDownloadProgress() {
		// The snackbar stays up until dismissed in code: it never times out, cannot be swiped
		// away, and clicking the action does not dismiss it. Its cancel action reaches
		// onProgressCancelled through MapsManagerDownloadCallback.
		SnackbarManager.show(
				Snackbar.with((Context) this)
				.text(getString(R.string.downloading_X, currentDownloadName))
				.duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
				.swipeToDismiss(false)
				.actionLabel(getString(R.string.cancel))
				.actionColor(ThemeUtils.getAccentColor())
				
				.dismissOnActionClicked(false)
				.actionListener(new MapsManagerDownloadCallback(this))

		);
	}

	/**
	 * Cancelling only asks for confirmation here. The snackbar stays until onCancelConfirmed
	 * dismisses it.
	 */
	final void onProgressCancelled(Snackbar progressDialog) {
		showCancelConfirm();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		// onCreate passes getIntent(), which can be null. The null check comes before
		// super.onNewIntent so it is never called with null.
		if (intent == null) {
			return;
		}
		
	    super.onNewIntent(intent);

		String extra = intent.getStringExtra("com.evrevia.extra.download_status");
		// The status text is compared ignoring case here, but exactly in the broadcast receiver.
		if (extra != null && extra.equalsIgnoreCase("DOWNLOAD_STATUS_CANCEL_REQUEST")) {
			showCancelConfirm();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadStatusReceiver);
		
		// Saves the current row order of mapRows. loadTileServers sorts by SortOrder and then _id,
		// so this order comes back on the next load.
		final SQLiteDatabase database = MapsHelper.getInstance().getWritableDatabase();
		
		// SortOrder is 1-based by list position. For example, rows with ids 7, 3 and 9 in that
		// order get 1, 2 and 3.
		int sortOrder = 0;
		
		for (String[] map : mapRows) {
			sortOrder++;
			// Each row is updated on its own. A failing update is printed and skipped, and later
			// rows still get their numbers.
			try {
				ContentValues values = new ContentValues();
				values.put("SortOrder", sortOrder);
				database.update("Maps", values, "_id = ?", new String[] { map[3] });
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	private void populateOfflineMaps() {
	    // Locks the activity, like loadTileServers, so the two list rebuilds never run at the same
	    // time.
	    synchronized (this) {
	    	// Only names ending in .map are kept, ignoring case, so "Alps.MAP" is listed too. list
	    	// returns null when the directory cannot be read; that becomes an empty array, giving
	    	// an empty page.
	    	String[] tmpfiles = StorageDirs.getMapsDirectory().list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.toLowerCase(Locale.US).endsWith(".map");
				}
			});
	    	if (tmpfiles != null) {
	    		Arrays.sort(tmpfiles);
	    	}
	     	
	    	if (tmpfiles == null) {
	    		tmpfiles = new String[] {}; 
	    	}
	    	
	    	// A final copy, so the adapter and the listeners below can capture it. Positions in
	    	// the list are indices into this array.
	    	final String[] fileNames = tmpfiles;
	    	
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 0, fileNames) {
				private LayoutInflater inflater = null;

				@Override
				public View getView(final int position, View itemView, ViewGroup parent) {
					if (inflater == null)
						inflater = LayoutInflater.from(getContext());
					
					if (position > getCount())
						return null;
					
					View view = itemView;
					
					if (view == null)
						view = inflater.inflate(R.layout.listitem_osmmap_check, null);
					
					// Display name, size and modification date are read from disk each time a row
					// is bound. The name display removes only a lowercase ".map", so "Alps.map"
					// shows as "Alps" but "Alps.MAP" keeps its suffix.
					File file = new File(StorageDirs.getMapsDirectory(), fileNames[position]);
					
					((TextView) view.findViewById(R.id.txt_filename)).setText(fileNames[position].replace(".map", ""));
					((TextView) view.findViewById(R.id.txt_fileinfo)).setText(FileUtils.formatSize(file.length()));
					((TextView) view.findViewById(R.id.txt_filedate)).setText(DateFormatter.formatDateMillis(file.lastModified()));
					
					final CheckBox checkBox = (CheckBox) view.findViewById(R.id.chk_enabled);
					
					// Only an OSMMaps row with enabled = 0 marks a file as off. A file with no
					// row, such as one just downloaded, shows as checked.
					final Cursor query = MapsHelper.getInstance().getWritableDatabase().rawQuery("SELECT name FROM OSMMaps WHERE name = ? AND enabled = 0", new String[] {fileNames[position]});
					
					checkBox.setChecked(!query.moveToFirst());  // Inverse logic: stored as disabled in the DB => not checked

					if (checkBox.isChecked()) {
						((TextView) view.findViewById(R.id.txt_filename)).setTextColor(MainApplication.getThemeColor(R.attr.theme_primary_text));
					} else {
						((TextView) view.findViewById(R.id.txt_filename)).setTextColor(Color.GRAY);
					}

					query.close();

					final View itemView2 = view;

					
					// The click has already toggled the box, so its new state is what gets stored.
					// An existing row is updated; otherwise a row is inserted, creating the entry
					// the first time the user changes a file.
					checkBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final CheckBox c = (CheckBox)v;
							
							if (c.isChecked()) {
								((TextView) itemView2.findViewById(R.id.txt_filename)).setTextColor(MainApplication.getThemeColor(R.attr.theme_primary_text));
							} else {
								((TextView) itemView2.findViewById(R.id.txt_filename)).setTextColor(Color.GRAY);
							}

							Cursor query = MapsHelper.getInstance().getWritableDatabase().rawQuery("SELECT name FROM OSMMaps WHERE name = ?", new String[] {fileNames[position]});
							
							if (query.moveToFirst()) {
								TraceLog.logDebug("UPDATE " + fileNames[position]);
				
								MapsHelper.getInstance().getWritableDatabase().execSQL("UPDATE OSMMaps SET enabled=? WHERE name=?", new Object[] { c.isChecked() ? 1 : 0, fileNames[position]});
							} else {
								TraceLog.logDebug("INSERT " + fileNames[position]);
				
								MapsHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO OSMMaps (name, enabled) VALUES (?, ?)", new Object[] { fileNames[position], c.isChecked() ? 1 : 0});
							}
							
							query.close();
						}
					});
					
					return view;
				}
			};
			
			downloadedMapsList.setAdapter(adapter);
	
			// Clears any long-click handler left on this list, since this page does not use long
			// clicks.
			downloadedMapsList.setOnItemLongClickListener(null);

			downloadedMapsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A row tap toggles the checkbox itself, after the access check, and then
                    // stores the new state. The checkbox's own listener is not called, so the
                    // update-or-insert is repeated here.
                    if (DeviceInfo.ensureAccess(MapsManagerActivity.this)) {
    					final CheckBox checkBox = (CheckBox) view.findViewById(R.id.chk_enabled);
	                    checkBox.setChecked(!checkBox.isChecked());
	
	                    if (checkBox.isChecked()) {
	                            ((TextView) view.findViewById(R.id.txt_filename)).setTextColor(
	                                            MainApplication.getThemeColor(R.attr.theme_primary_text));
	                    } else {
	                            ((TextView) view.findViewById(R.id.txt_filename)).setTextColor(
	                                            Color.GRAY);
	                    }
	        
	                    Cursor query = MapsHelper.getInstance().getWritableDatabase().rawQuery("SELECT name FROM OSMMaps WHERE name = ?", new String[] {fileNames[position]});
	                    
	                    if (query.moveToFirst()) {
	                            MapsHelper.getInstance().getWritableDatabase().execSQL("UPDATE OSMMaps SET enabled=? WHERE name=?", new Object[] { checkBox.isChecked() ? 1 : 0, fileNames[position]});
	                    } else {
	                            MapsHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO OSMMaps (name, enabled) VALUES (?, ?)", new Object[] { fileNames[position], checkBox.isChecked() ? 1 : 0});
	                    }
	                    
	                    query.close();
                    }
				}
			});    			
	    }
	}

	private void loadTileServers() {
	    synchronized (this) {
			// mapRows is cleared and refilled in place rather than replaced. The adapter and the
			// DynamicListView both hold this same list, so a new list object would leave them out
			// of step.
			final SQLiteDatabase database = MapsHelper.getInstance().getReadableDatabase();
	
			mapRows.clear();
			final Cursor mapCursor = database.query(
						"Maps",
						new String[] { "_id", "Name", "primaryURL", "enabled" },
						null, null, null, null,
						"SortOrder, _id");
			
			// Columns come back as _id, Name, primaryURL, enabled. They are stored as Name,
			// primaryURL, enabled, _id to match the index rules of mapRows.
			if (mapCursor.moveToFirst()) {
				do {
					mapRows.add(new String[] {mapCursor.getString(1), mapCursor.getString(2), mapCursor.getString(3), mapCursor.getString(0) });
				} while (mapCursor.moveToNext());
			}
			
			mapCursor.close();
	
			final DynamicListView.DynamicAdapter<String[]> adapter = 
					new com.evrevia.ui.DynamicListView.DynamicAdapter<String[]>(this, 0, mapRows) {
				private LayoutInflater inflater = null;
	
				@Override
				public View getView(final int position, View itemView, ViewGroup parent) {
					if (inflater == null)
						inflater = LayoutInflater.from(getContext());
					
					if (position > getCount())
						return null;
					
					View view = itemView;
					
					if (view == null)
						view = inflater.inflate(R.layout.listitem_osmmap_check_drag, null);
					
					((TextView) view.findViewById(R.id.txt_filename)).setText(mapRows.get(position)[0]);
					
					final CheckBox checkBox = (CheckBox) view.findViewById(R.id.chk_enabled);
	
					
					// The size shown is that of the cache file whose name is the hash of the
					// server name. "-" means nothing is cached for that server yet.
					File file = new File(CacheDirs.getMapsCacheDir().getAbsolutePath(), CacheDirs.hashKey(mapRows.get(position)[0]));
					((TextView) view.findViewById(R.id.txt_fileinfo)).setText(file.exists() ? FileUtils.formatSize(file.length()) : "-");
					((TextView) view.findViewById(R.id.txt_filedate)).setText(getString(R.string.cache_enabled));
					
					// The flag is compared as text, so only the stored value "1" counts as
					// enabled.
					checkBox.setChecked(mapRows.get(position)[2].equals("1"));

					if (checkBox.isChecked()) {
						((TextView) view.findViewById(R.id.txt_filename)).setTextColor(MainApplication.getThemeColor(R.attr.theme_primary_text));
					} else {
						((TextView) view.findViewById(R.id.txt_filename)).setTextColor(Color.GRAY);
					}

					final View itemView2 = view;
					
					view.findViewById(R.id.chk_enabled).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// By the time onClick runs the checkbox has already toggled. If access
							// is refused, the toggle is undone so the box matches the database
							// again. If access is granted, the new state is written to the row
							// whose id is at index 3.
							if (DeviceInfo.ensureAccess(MapsManagerActivity.this)) {
								if (checkBox.isChecked()) {
									((TextView) itemView2.findViewById(R.id.txt_filename)).setTextColor(MainApplication.getThemeColor(R.attr.theme_primary_text));
								} else {
									((TextView) itemView2.findViewById(R.id.txt_filename)).setTextColor(Color.GRAY);
								}
		
								MapsHelper.getInstance().getWritableDatabase().execSQL("UPDATE Maps SET enabled = ? WHERE _id = ?", 
												 new Object[] { ((CheckBox)view).isChecked() ? 1 : 0, mapRows.get(position)[3] });
							} else {
								checkBox.setChecked(!checkBox.isChecked());
							}
						}
					});
					
					return view;
				}
			};
			tileServerList.setAdapter(adapter);
			((DynamicListView)tileServerList).setArrayList(mapRows);  // the list view works on the same rows as the adapter
	    }
	}

/**
 * forceRefresh is passed to MapCache. Callers pass true for the refresh menu action, and false for
 * a tab whose tabLoaded flag is true.
 */
private void refreshOsmList(boolean forceRefresh) {
		
		final AsyncTask<Void, Void, SortedMap<String, Vector<MapEntry>>> task = new AsyncTask<Void, Void, SortedMap<String, Vector<MapEntry>>>() {
			// This is a field initializer, so the loading dialog opens on the calling UI thread as
			// soon as the task is built, before it runs. showCategories dismisses it in both the
			// success and the failure case.
			final LoadingDialog loadingDialog = LoadingDialog.show(MapsManagerActivity.this, "", getString(R.string.refreshing_osm_list_please_wait), true);
			
			// Runs on a worker thread through doInBackground. How MapCache loads or caches the
			// catalogue is up to MapCache.
			protected SortedMap<String, Vector<MapEntry>> loadCategories(Void... params) {
				MapCache mapCache = new MapCache(forceRefresh);
				return mapCache.getCategories();
			}
			
			protected void showCategories(final SortedMap<String, Vector<MapEntry>> categories) {
				loadingDialog.dismiss();
				// A null result means loading failed. It gives a toast and keeps whatever adapter
				// the download list had before.
				if (categories != null) {
	                final BaseExpandableListAdapter adapter = new BaseExpandableListAdapter() {
	                    @Override
	                    public MapEntry getChild(int groupPosition, int childPosition) {
	                            return getMapEntry(groupPosition, childPosition);
	                    }
	
	                    @Override
	                    public long getChildId(int groupPosition, int childPosition) {
	                            return childPosition;
	                    }
	
	                    // The child index is looked up in the category's entries sorted by
	                    // getCategoryEntries. For example, with entries "B" and "A", child 0 is
	                    // "A".
	                    public MapEntry getMapEntry(int groupPosition, int childPosition) {
	                            final Object[] toArray = getCategoryEntries(groupPosition).toArray(new MapEntry[1]);
	                            return (MapEntry) toArray[childPosition];
	                    }
	
	                    @Override
	                    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View itemView, ViewGroup parent) {
	                            // The entry is looked up again for each field. Each lookup sorts
	                            // its category, so the row shows the same position order that
	                            // getChild returns.
	                            final String entryName = getMapEntry(groupPosition, childPosition).name;
	
	                            View view = itemView;
	
	                            if (view == null) {
	                                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                                    view = inflater.inflate(R.layout.listitem_osmmap, null);
	                            }
	
	                            ((TextView) view.findViewById(R.id.txt_filename)).setText(entryName);
	                            ((TextView) view.findViewById(R.id.txt_filedate)).setText(DateFormatter.formatDateMillis(getMapEntry(groupPosition, childPosition).lastModified.getTimeInMillis()));
	                            ((TextView) view.findViewById(R.id.txt_fileinfo)).setText(FileUtils.formatSize(getMapEntry(groupPosition, childPosition).size));
	
	                            return view;
	                    }
	
	                    @Override
	                    public int getChildrenCount(int groupPosition) {
	                            return getCategoryEntries(groupPosition).size();
	                    }
	
	                    // Groups follow the key order of the sorted map. The category's Vector is
	                    // sorted in place on every call, so getChild and getChildView agree on
	                    // positions even if the Vector changes order between calls.
	                    public Vector<MapEntry> getCategoryEntries(int groupPosition) {
	                    		final Object[] toArray = categories.keySet().toArray(new String[1]);
	                    		
	                    		Collections.sort((List)categories.get(toArray[groupPosition]));
	                    		return categories.get(toArray[groupPosition]);
	                    }
	
	                    @Override
	                    public Object getGroup(int groupPosition) {
	                            return getCategoryEntries(groupPosition);
	                    }
	
	                    @Override
	                    public int getGroupCount() {
	                            return categories.keySet().size();
	                    }
	
	                    @Override
	                    public long getGroupId(int groupPosition) {
	                            return groupPosition;
	                    }
	
	                    @Override
	                    public View getGroupView(int groupPosition, boolean isExpanded, View itemView, ViewGroup parent) {
	                            // The header uses the same key order as getCategoryEntries, so
	                            // each title sits above its own entries.
	                            final String headerTitle = categories.keySet().toArray()[groupPosition].toString();
	                            View view = itemView;
	                            if (view == null) {
	                                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                                    view = inflater.inflate(R.layout.list_group, null);
	                            }
	
	                            ((TextView) view.findViewById(R.id.lblListHeader)).setText(headerTitle);
	
	                            return view;
	                    }
	
	                    // Ids are just positions, so they are not stable once the catalogue is
	                    // reloaded.
	                    @Override
	                    public boolean hasStableIds() {
	                            return false;
	                    }
	
	                    @Override
	                    public boolean isChildSelectable(int groupPosition, int childPosition) {
	                            return true;
	                    }
	                };
	                
	                downloadList.setAdapter(adapter);
			
				} else {
					Toast.makeText(MapsManagerActivity.this, getString(R.string.error_updating_maps), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			protected SortedMap<String, Vector<MapEntry>> doInBackground(Void... params) {
				return loadCategories(params);
			};
			
			@Override
			protected void onPostExecute(SortedMap<String, Vector<MapEntry>> result) {
				showCategories(result);
			};
		};
		// Runs on the shared thread pool, so it does not wait behind other AsyncTasks on the
		// default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
	}

	private void showTileServerExamples() {
		BufferedReader in = null;

		StringBuilder htmlContent = new StringBuilder();
		// The help page is an HTML asset read as UTF-8. Lines are joined without line breaks; the
		// HTML markup controls the layout when rendered.
		try {
		        in = new BufferedReader(new InputStreamReader(
		                getAssets().open("tileserverexamples.html"), "UTF-8"));
		            String line;
		            while ((line = in.readLine()) != null) {
		                htmlContent.append(line);
		            }
		} catch (IOException e) {
		        // Show whatever was read so far.
		} finally  {
		        // The reader is closed in every case, and a failure while closing is ignored so
		        // the dialog still opens.
		        if (in != null) {
		            try {
		                in.close();
		            } catch (Exception ignore) {
		                // Ignore.
		            }
		        }
		}			
		// 10dp is converted to pixels so the padding is the same on any screen density.
		final int padding = ScreenUtils.dpToPx(10.0f);
		final TextView textView = new TextView(this);
		textView.setText(Html.fromHtml(htmlContent.toString()));
		
		final ScrollView scollView = new ScrollView(this);
		scollView.setPadding(padding, padding, padding, padding);
		scollView.addView(textView);
		
		// The scroll view lets long help text fit in the dialog. The false argument tells
		// MaterialDialog not to wrap the view in its own scroll view.
		new MaterialDialog.Builder(this)
		.customView(scollView, false)
		.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater mnuInflater = getMenuInflater();
		mnuInflater.inflate(R.menu.mnu_mngmaps_tiles, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The menu is cleared and rebuilt on each prepare, so it always matches the current page. The
	 * page change listener in onCreate calls invalidateOptionsMenu so this runs again.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		menu.clear();
		
		final MenuInflater mnuInflater = getMenuInflater();

		final int activeTab = pager.getCurrentItem();
		
		switch (activeTab) {
		case 0:
			mnuInflater.inflate(R.menu.mnu_mngmaps_tiles, menu);
			break;
		case 1:
			mnuInflater.inflate(R.menu.mnu_mngmaps_offline, menu);
			break;
		case 2:
			mnuInflater.inflate(R.menu.mnu_mngmaps_download, menu);
			break;
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens the editor without a tile server id, unlike a row click, which passes one.
		case R.id.action_add:
			if (DeviceInfo.ensureAccess(this)) {
				final Intent createIntent = new Intent(this, EditTileServerActivity.class);
				startActivity(createIntent);
			}
			return true;
		case R.id.action_help:
			showTileServerExamples();
			return true;
		case R.id.action_refresh:
			// Refreshing from the menu always forces MapCache to reload, whatever tabLoaded says.
			refreshOsmList(true);
			return true;
		case R.id.action_select_folder:
			startActivity(new Intent(ResourceHelper.ActionStrings.selectMapRootAction));
			return true;
		}
		// Items not handled here return false directly, without calling
		// super.onOptionsItemSelected.
		return false;
	}
}
