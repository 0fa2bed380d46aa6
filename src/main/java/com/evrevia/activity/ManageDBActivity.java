/*
 * Lists the cache database files and lets the user open, refresh, clear, rename, merge or delete
 * them. A plain tap opens a dialog of actions for one database. A long press starts a multi-select
 * action mode whose menu changes with the number of checked rows. Every action resolves list
 * positions to database names through the shared `adapter`. After a change, bindItemClickListener
 * rebuilds that adapter from CacheDatabase.loadDatabaseFiles so the rows match the files on disk.
 * Merges run on a background AsyncTask behind a loading dialog; the other actions run on the UI
 * thread, mostly after a confirmation dialog.
 */
package com.evrevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.base.BaseListActivity;
import com.evrevia.cachedb.CacheDatabase;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.gcapi_new.sync.CacheRefresher;
import com.evrevia.ui.LoadingDialog;
import com.evrevia.util.DateFormatter;
import com.evrevia.util.DeviceInfo;
import com.evrevia.util.FileUtils;
import com.evrevia.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;
import java.util.Vector;

public class ManageDBActivity extends BaseListActivity {

	/**
	 * Replaced on every bindItemClickListener call, so any name looked up by position comes from
	 * the most recent file listing.
	 */
	private ArrayAdapter<String>		adapter;

	@Override
	public void onCreate(Bundle instanse) {
		super.onCreate(instanse);

		setContentView(R.layout.act_managedb);

		getListView().setEmptyView(findViewById(R.id.emptyview));
		getListView().setLongClickable(true);
		// Multiple-modal choice lets a long press start the action mode defined by the listener
		// below, instead of firing onListItemClick.
		getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		getListView().setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				final int checkedCount = getListView().getCheckedItemCount();
				mode.setTitle(getString(R.string.X_selected, checkedCount));
				// Invalidating re-runs onPrepareActionMode, so the menu swaps between the single
				// and multi variants as the checked count changes.
				mode.invalidate();
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mode.setTitle(getString(R.string.X_selected, getListView().getCheckedItemCount()));
				mode.invalidate();
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				MenuInflater inflater = getMenuInflater();
				menu.clear();

				// With zero or one row checked the single-database menu is used; a second checked
				// row switches to the multi menu, whose ids the multi branch of
				// onActionItemClicked handles (delete, clear, merge).
				if (getListView().getCheckedItemCount() < 2)
					inflater.inflate(R.menu.mnu_mngdb_context, menu);
				else
					inflater.inflate(R.menu.mnu_mngdb_context_multi, menu);
				return true;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				final int selectCount = getListView().getCheckedItemCount();

				if (selectCount == 1) {
					SparseBooleanArray checkedPositions = getListView().getCheckedItemPositions();
					// getCheckedItemPositions can keep false entries for rows that were unchecked,
					// so indexOfValue(true) finds the one row that is actually checked before its
					// position is mapped to a name.
					final String dbName = adapter.getItem(checkedPositions.keyAt(checkedPositions.indexOfValue(true)));

					switch (item.getItemId()) {
						case R.id.item_open_db:
							openDatabase(dbName);
							break;
						case R.id.item_refresh_db:
							refreshDatabase(dbName);
							break;
						case R.id.item_delete_db:
							askDeleteDatabase(dbName);
							break;
						case R.id.item_clear_db:
							clearDatabase(dbName);
							break;
						case R.id.item_merge_db:
							chooseMergeTarget(dbName);
							break;
						case R.id.item_rename_db:
							renameDatabase(dbName);
							break;
					}
					// Ending the action mode clears the selection once any action has been
					// dispatched.
					mode.finish();
					return true;
				} else {
					SparseBooleanArray checked = getListView().getCheckedItemPositions();
					Vector<String> databasesVec = new Vector<String>();
					// Only entries whose value is true count; entries left false by unchecking are
					// skipped, so the array holds just the checked names.
					for (int pos = 0; pos < checked.size(); pos++) {
						if (checked.valueAt(pos))
							databasesVec.add(adapter.getItem(checked.keyAt(pos)));
					}
					String[] selected = databasesVec.toArray(new String[databasesVec.size()]);
					switch (item.getItemId()) {
						case R.id.item_delete_db:
							deleteDatabases(selected);
							break;
						case R.id.item_clear_db:
							clearDatabases(selected);
							break;
						case R.id.item_merge_db:
							chooseMergeTargets(selected);
							break;
					}
					mode.finish();
					return true;
				}
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});
		bindItemClickListener();
	}

	private void mergeDatabase(final String dbFrom, final String dbTo) {
		new AsyncTask<Void, Void, Void>() {
			// Created when the task is constructed on the UI thread, so the dialog is showing
			// before the background copy starts.
			private final LoadingDialog loadingDialog = LoadingDialog.show(ManageDBActivity.this, "", getString(R.string.merging_db_please_wait), true);

			@Override
			protected Void doInBackground(Void... voids) {
				// Copies the caches of dbFrom into dbTo off the UI thread.
				CacheDatabase.copyCachesInto(dbFrom, dbTo);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				loadingDialog.dismiss();
				// The list is rebuilt on the UI thread so the target's cache count and file size
				// reflect the merge.
				bindItemClickListener();
				Toast.makeText(ManageDBActivity.this, getString(R.string.done), Toast.LENGTH_SHORT).show();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	private void mergeDatabases(final String[] dbsFrom, final String dbTo) {
		new AsyncTask<Void, Void, Void>() {
			private final LoadingDialog loadingDialog = LoadingDialog.show(ManageDBActivity.this, "", getString(R.string.merging_db_please_wait), true);

			@Override
			protected Void doInBackground(Void... voids) {
				
				// Sources are copied into the target one after another, in array order, inside a
				// single background task.
				for (String db: dbsFrom) {
					CacheDatabase.copyCachesInto(db, dbTo);
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				loadingDialog.dismiss();
				bindItemClickListener();
				Toast.makeText(ManageDBActivity.this, getString(R.string.done), Toast.LENGTH_SHORT).show();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	private void bindItemClickListener() {
		// The map's sorted keys define row order, and its File values supply the size and date
		// shown per row.
		SortedMap<String, File> databases = CacheDatabase.loadDatabaseFiles();
		// Holds each row's info text, filled lazily the first time that position is drawn, so the
		// cache count is computed once per adapter.
		final String[] infos = new String[databases.keySet().size()];
		final String[] databasesArray = databases.keySet().toArray(new String[databases.keySet().size()]);

		adapter = new ArrayAdapter<String>(this, 0, databasesArray) {
			private LayoutInflater inflater = null;

			@Override
			public View getView(int pos, View v, ViewGroup parent) {
				if (inflater == null)
					inflater = LayoutInflater.from((Activity) getContext());
				if (pos > getCount())
					return null;
				if (v == null)
					v = inflater.inflate(R.layout.listitem_databases, null);

				String file = getItem(pos);

				// For example, a database with 12 caches gets the quantity string for 12, then " ·
				// ", then its formatted file size; if counting throws, the error text is used with
				// the size instead.
				if (infos[pos] == null) {
					File dbfile = databases.get(file);
					// A name with no File in the map shows only the error text.
					if (dbfile == null) {
						infos[pos] = getString(R.string.error_in_db);
					} else {

						try {
							int c = (int) CacheDatabase.countCaches(file);
							infos[pos] = getResources().getQuantityString(R.plurals.cache_X, c, c) + " · " + FileUtils.formatSize(dbfile.length());
						} catch (Exception e) {
							infos[pos] = getString(R.string.error_in_db) + " · " + FileUtils.formatSize(dbfile.length());
						}
					}
				}

				((TextView) v.findViewById(R.id.txt_filename)).setText(file);
				((TextView) v.findViewById(R.id.txt_fileinfo)).setText(infos[pos]);
				((TextView) v.findViewById(R.id.txt_filedate)).setText(DateFormatter.formatMediumDateTime(new Date(databases.get(file).lastModified())));
				return v;
			}
		};
		// Installing a fresh adapter drops the old info cache, so counts are recomputed after each
		// change.
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		final String         dbName  = adapter.getItem(position);
		// The "sqlite_internal_live" database offers only open and clear. Others offer merge only
		// when another database exists as a target: one database gives five actions, two or more
		// give six.
		final String[]       actions = dbName.equals("sqlite_internal_live") ? new String[] { getString(R.string.open_db), getString(R.string.clear_db) } : (adapter.getCount() > 1) ? new String[] { getString(R.string.open_db), getString(R.string.refresh_db), getString(R.string.clear_db), getString(R.string.merge_db), getString(R.string.rename_db), getString(R.string.delete_db), } : new String[] { getString(R.string.open_db), getString(R.string.refresh_db), getString(R.string.clear_db), getString(R.string.rename_db), getString(R.string.delete_db) };

		new MaterialDialog.Builder(this).items(actions).itemsCallback(new MaterialDialog.ListCallback() {
			@Override public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
				// Dispatch compares the chosen label against the same strings, so these labels
				// must stay distinct.
				final String action = text.toString();

				if (action.equals(getString(R.string.open_db))) {
					openDatabase(dbName);
				} else if (action.equals(getString(R.string.refresh_db))) {
					refreshDatabase(dbName);
				} else if (action.equals(getString(R.string.delete_db))) {
					askDeleteDatabase(dbName);
				} else if (action.equals(getString(R.string.clear_db))) {
					clearDatabase(dbName);
				} else if (action.equals(getString(R.string.merge_db))) {
					chooseMergeTarget(dbName);
				} else if (action.equals(getString(R.string.rename_db))) {
					renameDatabase(dbName);
				}

				// Runs as soon as an action is picked; the delete, clear and rename dialogs have
				// not been confirmed yet, so their own callbacks rebuild the list again.
				bindItemClickListener();
			}
		}).show();
	}

	private void openDatabase(String name) {
		startActivity(new Intent(this, CacheListActivity.class).
				putExtra("com.evrevia.extra.database", name));
		finish();
	}

	private void askDeleteDatabase(final String name) {
		new MaterialDialog.Builder(this).content(R.string.really_delete_db).positiveText(R.string.ok).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				// The list is rebuilt only when deletion reports success; otherwise a toast names
				// the database.
				if (CacheStore.deleteDatabase(name))
					bindItemClickListener();
				else {
					Toast.makeText(ManageDBActivity.this, getString(R.string.deleting_X_failed, name), Toast.LENGTH_LONG).show();
				}
			}
		}).show();
	}

	private void refreshDatabase(String name) {
		ArrayList<Vector<String>> codeList = new ArrayList<>();
		Vector<String> codes=null;
		// Reads only the Code column of the named database through the content provider.
		Cursor cursor = MainApplication.getAppContentResolver().query(GCDContentProvider.buildCacheUri(name), new String[] { "Code" }, null, null, null);

		// Counts codes in the current batch: at 0 a new Vector is started, and at 30 it resets.
		// For example, 65 codes give batches of 30, 30 and 5, and an empty result gives an empty
		// list.
		int col=0;
		try {
			if (cursor.moveToFirst()) do {
				if (col==0) {
					codes=new Vector<String>(30);
					codeList.add(codes);
				}
				codes.add(cursor.getString(0));
				col++;
				if (col==30) col=0;
			} while (cursor.moveToNext());
		} finally {
			if (cursor!=null)
				cursor.close();
		}
		refreshCodes(codeList, name);
	}

	private void refreshCodes(final ArrayList<Vector<String>> codes, final String db)
	{
		// Screen orientation is set to auto when the refresh starts and unlocked when it finishes;
		// the refresher is launched through its options dialog.
		new CacheRefresher(this,codes,db) {
			@Override
			protected void onRefreshStart() {
				super.onRefreshStart();
				ScreenUtils.setAutoOrientation(ManageDBActivity.this);
			}

			@Override
			protected void onRefreshDone(Object result) {
				super.onRefreshDone(result);
				ScreenUtils.unlockOrientation(ManageDBActivity.this);
			}

		}.showRefreshOptions(getString(R.string.refresh_db));
	}

	private void deleteDatabases(final String[] names) {
		new MaterialDialog.Builder(this).content(R.string.really_delete_dbs).positiveText(R.string.ok).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				// Each failure appends ", name"; for failures on a and c this gives ", a, c", and
				// substring(2) yields "a, c". It is only read when at least one deletion failed,
				// so it is never empty there.
				String failedDBs = "";
				boolean success = true;
				for (String n : names) {
					boolean ok = CacheStore.deleteDatabase(n);
					if (!ok) failedDBs += ", " + n;
					// Every database is attempted even after a failure; on any failure the list is
					// not rebuilt.
					success &= ok;
				}
				if (success)
					bindItemClickListener();
				else {
					Toast.makeText(ManageDBActivity.this, getString(R.string.deleting_X_failed, failedDBs.substring(2)), Toast.LENGTH_LONG).show();
				}
			}
		}).show();
	}

	private void clearDatabase(final String name) {
		new MaterialDialog.Builder(this).content(R.string.really_delete_all_caches).positiveText(R.string.ok).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				// Clearing is done by CacheDatabase.initAndClose on the UI thread once the user
				// confirms.
				CacheDatabase.initAndClose(name);
				bindItemClickListener();
			}
		}).show();
	}

	private void clearDatabases(final String[] names) {
		new MaterialDialog.Builder(this).content(R.string.really_delete_all_caches).positiveText(R.string.ok).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				for (String name : names)
					CacheDatabase.initAndClose(name);
				bindItemClickListener();
			}
		}).show();
	}

	private void renameDatabase(final String oldName) {
		final EditText editText = (EditText) LayoutInflater.from(this).inflate(R.layout.alert_dialog_edittext, null);
		editText.setText(oldName);
		editText.setHint(R.string.new_name);
		// The field starts with the old name, with the cursor placed at its end.
		editText.setSelection(editText.getText().length());

		new MaterialDialog.Builder(this).title(R.string.new_name).customView(editText, true).positiveText(R.string.ok).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				String newName = editText.getText().toString();
				// An unchanged name closes the dialog without touching any files.
				if (newName.equals(oldName))
					dialog.dismiss();
				else {
					// If the new name is taken, a toast reports the conflict and no rename is
					// attempted.
					if (CacheStore.databaseExists(newName)) {
						Toast.makeText(ManageDBActivity.this,
								getString(R.string.db_X_already_exists, newName),
								Toast.LENGTH_SHORT).show();
					} else {
						dialog.dismiss();
						if (CacheStore.renameDatabase(oldName, newName))
							bindItemClickListener();
						else {
							Toast.makeText(ManageDBActivity.this, getString(R.string.renaming_X_to_Y_failed, oldName, newName), Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}).show();
	}

	private void chooseMergeTarget(final String dbFrom) {
		// Merge targets are offered only when DeviceInfo.ensureAccess returns true.
		if (DeviceInfo.ensureAccess(this)) {
			ArrayList<String> databases = new ArrayList<String>(CacheDatabase.loadDatabaseFiles().keySet());
			// The source is removed so it cannot be chosen as its own target.
			databases.remove(dbFrom);
			final String[] dbsArr = databases.toArray(new String[databases.size()]);

			new MaterialDialog.Builder(this).title(R.string.select_destination).items(dbsArr).itemsCallback(new MaterialDialog.ListCallback() {
				@Override public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
					mergeDatabase(dbFrom, text.toString());
				}
			}).show();
		}
	}

	private void chooseMergeTargets(final String[] dbsFrom) {
		if (DeviceInfo.ensureAccess(this)) {
			// A TreeSet keeps the targets sorted, and removing every selected source leaves only
			// databases outside the selection.
			Set<String> databases = new TreeSet<>(CacheDatabase.loadDatabaseFiles().keySet());

			for(String db : dbsFrom)
				databases.remove(db);

			final String[] dbsArr = databases.toArray(new String[databases.size()]);

			new MaterialDialog.Builder(this).title(R.string.select_destination).items(dbsArr).itemsCallback(new MaterialDialog.ListCallback() {
				@Override public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
					// All selected sources are merged into the single chosen target in one
					// background task.
					mergeDatabases(dbsFrom, text.toString());
				}
			}).show();
		}
	}
}
