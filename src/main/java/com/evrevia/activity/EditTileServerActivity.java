/*
 * Creates or edits a row in the Maps table that holds a tile server's name, primary and secondary
 * URL, maximum zoom, and the zoom at which to switch to the secondary source. With an id from the
 * bundle, onCreate loads that row and enables cache clearing when a cache file exists. Without an
 * id, delete is disabled and saving inserts a new row. doOK checks the required fields, fetches
 * one test tile on a background thread, and then either saves directly or asks before saving a
 * server that failed the test.
 */
package com.evrevia.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.base.BaseDialogActivity;
import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.InjectView;
import com.evrevia.annotation.Persisted;
import com.evrevia.contentprovider.maps.MapsHelper;
import com.evrevia.ui.LoadingDialog;
import com.evrevia.util.CacheDirs;
import com.evrevia.vtm.MultiUrlTileSource;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.oscim.core.Tile;
import org.oscim.layers.tile.MapTile;

public class EditTileServerActivity extends BaseDialogActivity {

	@InjectView(id=R.id.txt_mapname)
	private EditText mapNameText;
	@InjectView(id=R.id.txt_pri_server_url)
	private EditText primaryUrlText;
	@InjectView(id=R.id.txt_sec_server_url)
	private EditText secondaryUrlText;
	@InjectView(id=R.id.spn_maxzoom)
	private Spinner maxZoomSpinner;
	@InjectView(id=R.id.spn_seczoom)
	private Spinner secondaryZoomSpinner;
	@InjectView(id=R.id.btn_delete)
	private Button deleteButton;
	@InjectView(id=R.id.btn_clearcache)
	private Button clearCacheButton;
	/**
	 * A null id means a new server: delete stays disabled and saveTileServer inserts instead of
	 * updating.
	 */
	@Persisted
	@BundleField(key="com.evrevia.extra.tile_server_id")
	private String tileServerId = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mapserver);
		if (tileServerId == null) deleteButton.setEnabled(false);
		if (tileServerId != null) {
			Cursor cursor = MapsHelper.getInstance().getWritableDatabase().rawQuery("SELECT Name, primaryURL, secondaryURL, maxZoom, switchToSecondaryZoom FROM Maps where _id = ?",
																			  new String[] { tileServerId });
			try {
				if (cursor.moveToFirst()) {
					mapNameText.setText(cursor.getString(0));
					primaryUrlText.setText(cursor.getString(1));
					secondaryUrlText.setText(cursor.getString(2));
					// The spinner adapter holds strings, so the stored zoom is looked up by its
					// text form.
					maxZoomSpinner.setSelection(((ArrayAdapter<CharSequence>) maxZoomSpinner.getAdapter()).getPosition(cursor.getString(3)));
					// A stored 999 means no secondary switch and is shown as the none entry; doOK
					// and saveTileServer turn none back into 999.
					secondaryZoomSpinner.setSelection(((ArrayAdapter<CharSequence>) secondaryZoomSpinner.getAdapter()).getPosition(cursor.getString(4).equals("999") 
							                                                                                                    ? getString(R.string.none) 
																																																					    : cursor.getString(4)));
					// The cache file is named by hashing the map name inside the maps cache
					// directory, so it is found through the name just loaded.
					File mapFileCache = new File(CacheDirs.getMapsCacheDir().getAbsolutePath(), CacheDirs.hashKey(mapNameText.getText().toString()));
					if (mapFileCache.exists()) clearCacheButton.setEnabled(true);
				}
			} finally {
				// The finally block closes the cursor even if filling a widget throws.
				if (cursor != null) cursor.close();
			}
		}
	}
	
	public void doDelete(View view) {
		SQLiteDatabase db = MapsHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT name from Maps WHERE _id = ?", new String[] { tileServerId });
		if (cursor.moveToFirst()) {
			String name = cursor.getString(0);
			File mapFile = new File(CacheDirs.getMapsCacheDir().getAbsolutePath(), CacheDirs.hashKey(name));
			// If the cache file exists but deleteTileFiles removes nothing, the file is scheduled
			// for deletion when the process exits.
			if (mapFile.exists() && !deleteTileFiles(mapFile)) mapFile.deleteOnExit();
		}
		cursor.close();
		// The row is deleted whether or not the cache files could be removed.
		db.delete("Maps", "_id = ?", new String[] { tileServerId });
		finish();
	}

	/**
	 * Deletes the file, its -journal, -shm and -wal siblings, and any file in the same directory
	 * whose name starts with the file name plus "-mj". The |= operator does not short-circuit, so
	 * every delete runs, and the result is true if at least one succeeded.
	 */
	public static boolean deleteTileFiles(final File file) {
    if (file == null) throw new IllegalArgumentException("file must not be null");
    boolean result = file.delete();
    result |= new File(file.getPath()+"-journal").delete();
    result |= new File(file.getPath()+"-shm").delete();
    result |= new File(file.getPath()+"-wal").delete();
    final File parent = file.getParentFile();
    if (parent != null) {
    	final String preMultiJournal = file.getName() + "-mj";
    	File[] multiJournals = parent.listFiles(new FileFilter() {
				@Override
				public boolean accept(File t) {
					return t.getName().startsWith(preMultiJournal);
				}
    	});
    	for (File multiJournal : multiJournals) result |= multiJournal.delete();
    }
    return result;
}
	
	public void doOK(View view) {
		// Both required fields are checked before any network work starts; the secondary URL is
		// optional.
		if (StringUtils.isEmpty(mapNameText.getText())) {
			Toast.makeText(this, getString(R.string.map_name_cant_be_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtils.isEmpty(primaryUrlText.getText())) {
			Toast.makeText(this, getString(R.string.server_url_cant_be_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		
		new AsyncTask<Void, Void, Boolean>() {
			// These fields are initialized when the task is constructed on the UI thread, so the
			// dialog is shown and the widget values are read before doInBackground runs.
			final LoadingDialog loadingDialog = LoadingDialog.show(EditTileServerActivity.this, "", getString(R.string.testing_server), true);
			final MultiUrlTileSource tileSource = new MultiUrlTileSource(primaryUrlText.getText().toString(), 
																																	 secondaryUrlText.getText().toString(),
																																	 Integer.parseInt(maxZoomSpinner.getSelectedItem().toString()), 
																																	 secondaryZoomSpinner.getSelectedItem().toString().equals(getString(R.string.none)) 
																																	   ? 999 
																																	   : Integer.parseInt(secondaryZoomSpinner.getSelectedItem().toString()));
			// A fixed sample tile, built once per test, that both URLs are resolved against.
			final Tile tile = new MapTile(null, 20, 44, 7); 
			
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The primary tile must load, and the overlay tile is only tried when a
					// secondary URL was entered; any exception counts as a failed test.
					if (loadTile(tileSource.getUrl(tile)) != null) {
						if (StringUtils.isEmpty(secondaryUrlText.getText()) || loadTile(tileSource.getOverlayUrl(tile)) != null) {
							return true;
						}
						return false;
					}
					return false;
				} catch (Exception e) {
					return false;
				}
			}
			@Override
			protected void onPostExecute(Boolean r) { showTestResult(r); }
			private Bitmap loadTile(String url) throws IOException {
				// Memory and network caching are both disabled, so a cached copy cannot make an
				// unreachable server pass the test.
				return Picasso
								 .with(MainApplication.getAppContext())
					  		 .load(url)
						  	 .memoryPolicy(MemoryPolicy.NO_CACHE)
						   	 .networkPolicy(NetworkPolicy.NO_CACHE)
			           .get();
				}
			// Called from onPostExecute on the UI thread; a failed test leads to the confirmation
			// dialog rather than to a refusal.
			protected void showTestResult(Boolean r) {
				loadingDialog.dismiss();
				if (!r) confirmSave();
				 else saveTileServer();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void confirmSave() {
      // Only the positive button saves; choosing no leaves the activity open for corrections.
      new MaterialDialog.Builder(this).content(R.string.really_save_tile_server).positiveText(R.string.yes).negativeText(R.string.no).callback(new MaterialDialog.ButtonCallback() {
	        @Override
	        public void onPositive(MaterialDialog dialog) { saveTileServer(); }
	      }).show();
	}

	/**
	 * Writes the same fields that doOK tested, with the same none-to-999 mapping, and updates when
	 * an id is present or inserts otherwise.
	 */
	private void saveTileServer() {
		SQLiteDatabase db = MapsHelper.getInstance().getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Name", mapNameText.getText().toString());
		values.put("primaryURL", primaryUrlText.getText().toString());
		values.put("secondaryURL", secondaryUrlText.getText().toString());
		values.put("maxZoom", Integer.parseInt(maxZoomSpinner.getSelectedItem().toString()));
		values.put("switchToSecondaryZoom", secondaryZoomSpinner.getSelectedItem().toString().equals(getString(R.string.none)) 
																				  ? 999 
																				  : Integer.parseInt(secondaryZoomSpinner.getSelectedItem().toString()));
		if (tileServerId != null) db.update("Maps", values, "_id = ?", new String[] {tileServerId});
	    else db.insert("Maps", null, values);
		finish();
		}
	
	public void doClearCache(View view) {
		 new MaterialDialog.Builder(this).content(R.string.do_you_want_to_delete_map_cache).positiveText(R.string.yes).negativeText(R.string.no).callback(new MaterialDialog.ButtonCallback() {
	        @Override
	        public void onPositive(MaterialDialog dialog) {
	        	// The path is built from the name currently in the text field; if the file cannot
	        	// be deleted now it is deleted at process exit, and the button is disabled either
	        	// way.
	        	File mapFileCache = new File(CacheDirs.getMapsCacheDir().getAbsolutePath(), CacheDirs.hashKey(mapNameText.getText().toString()));
	    			if (!mapFileCache.delete()) mapFileCache.deleteOnExit();
	    			clearCacheButton.setEnabled(false);
	        }
	      }).show();
	}
}
