/*
 * Shows the user's trackables from the local TrackablesTable in a list and refreshes that table
 * from the API. onCreate binds the list through bindItemClickListener and, when the table has no
 * rows, runs doRefresh, whose task empties the table, inserts the fetched rows and binds again. In
 * select mode each row gets dip and drop toggles; the dipped and dropped code lists arrive as
 * extras, preset the rows, and doSelectTrackables writes the current toggles back as the activity
 * result. The menu handlers doLogTB, doSearchTb and doRefresh each require sign-in first.
 */
package com.evrevia.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.base.BaseListActivity;
import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.Persisted;
import com.evrevia.api.ApiResult;
import com.evrevia.logtype.LogType;
import com.evrevia.api.live.ListUserTrackables;
import com.evrevia.contentprovider.trackables.TrackablesTable;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.interfaces.IGCApiResult;
import com.evrevia.ui.LoadingDialog;
import com.evrevia.util.AuthUtils;
import com.evrevia.util.DeviceInfo;
import com.evrevia.util.IntentHelper;
import com.evrevia.util.ScreenUtils;
import com.evrevia.util.TraceLog;
import com.evrevia.util.json.JsonArray;
import com.evrevia.util.json.JsonObject;

import java.util.ArrayList;
import java.util.Vector;

public class TrackablesActivity extends BaseListActivity {

	/**
	 * Row model for one trackable; the flags start false, and dipped and dropped are changed in
	 * place by the row buttons and read back by doSelectTrackables.
	 */
	public static class Trackable {
		public String iconUrl, name, code, guid, owner, type, location, currentGoal;
		public boolean dipped, dropped;
		public boolean flagged;

		public Trackable() {
			dipped = false;
			dropped = false;
			flagged = false;
		}
	}

	/**
	 * Bound to the tbs_select extra key and persisted; true shows the dip and drop buttons, hides
	 * the type text, retitles the screen and inflates the log menu.
	 */
	@BundleField(key = "com.evrevia.extra.tbs_select")
	@Persisted
	private Boolean selectMode = false;

	/**
	 * Codes of trackables marked dipped: read on entry to preset rows, then rebuilt from the rows
	 * by doSelectTrackables and returned in the result.
	 */
	@BundleField(key = "com.evrevia.extra.tbs_dipped")
	@Persisted
	private ArrayList<String> dippedCodes = new ArrayList<>();

	/**
	 * Codes marked dropped, handled exactly like dippedCodes.
	 */
	@BundleField(key = "com.evrevia.extra.tbs_dropped")
	@Persisted
	private ArrayList<String> droppedCodes = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_trackables);

		// The empty view appears whenever the adapter has no rows, and long clicks are off so taps
		// reach only onListItemClick.
		getListView().setEmptyView(findViewById(R.id.emptyview));
		getListView().setLongClickable(false);

		if (selectMode) {
			setTitle(getString(R.string.select_tbs));
		}

		// bindItemClickListener returns the row count, so an empty table triggers an automatic
		// refresh; the null item later suppresses the error toast on that refresh.
		if (bindItemClickListener() == 0) {
			doRefresh(null);
		}
	}

	/**
	 * Reads all rows from TrackablesTable, applies the preset codes, installs a new ArrayAdapter
	 * over that same Vector and returns its size. The adapter and its button listeners mutate
	 * these shared Trackable objects, so toggles survive scrolling and are what doSelectTrackables
	 * reads.
	 */
	private int bindItemClickListener() {
		final Vector<Trackable> trackables = TrackablesTable.getAll();

		// override dipped/dropped with the values passed in the intent extras
		for (Trackable t : trackables) {
			// A code found in both lists is marked dipped only, since the else-if keeps the flags
			// exclusive; flags are only set here, so a row whose code is in neither list keeps
			// what getAll gave it.
			if (dippedCodes.contains(t.code)) {
				t.dipped = true;
			} else if (droppedCodes.contains(t.code)) {
				t.dropped = true;
			}
		}

		// Bind to our new adapter.
		setListAdapter(new ArrayAdapter<Trackable>(this, 0, trackables) {

			// Created on the first getView from the adapter's context and reused for every later
			// row.
			private LayoutInflater	inflater	= null;

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				if (inflater == null) {
					inflater = LayoutInflater.from((Activity) getContext());
				}

				if (position > getCount()) {
					return null;
				}

				// A fresh row view is inflated on every call rather than reusing convertView, so
				// the listeners below always close over this position's own view.
				final View v = inflater.inflate(R.layout.listitem_trackable, null);

				// only show add/remove buttons if called for taking an action
				// (selectmode)
				if (selectMode) {
					v.findViewById(R.id.btn_dip).setVisibility(View.VISIBLE);
					v.findViewById(R.id.btn_drop).setVisibility(View.VISIBLE);
					v.findViewById(R.id.txt_tbtype).setVisibility(View.INVISIBLE);
				} else {
					v.findViewById(R.id.btn_dip).setVisibility(View.INVISIBLE);
					v.findViewById(R.id.btn_drop).setVisibility(View.INVISIBLE);
					v.findViewById(R.id.txt_tbtype).setVisibility(View.VISIBLE);
				}

				// Only an exact match on this URL loads the bundled drawable with no network
				// fetch; any other URL is fetched by Picasso with the same drawable as
				// placeholder.
				if (trackables.get(position).iconUrl.equals("http://www.geocaching.com/images/wpttypes/21.gif")) { // default
					// icon
					com.squareup.picasso.Picasso.with(MainApplication.getAppContext()).load(R.drawable.trackable).into(((ImageView) v.findViewById(R.id.icon_tbtype)));
				} else {
					com.squareup.picasso.Picasso.with(MainApplication.getAppContext()).load(trackables.get(position).iconUrl).placeholder(R.drawable.trackable)
							.into(((ImageView) v.findViewById(R.id.icon_tbtype)));
				}

				((TextView) v.findViewById(R.id.txt_tbname)).setText(trackables.get(position).name);
				((TextView) v.findViewById(R.id.txt_tbcodes)).setText(trackables.get(position).guid + " / "
						+ trackables.get(position).code);
				((TextView) v.findViewById(R.id.txt_tbtype)).setText(trackables.get(position).type);

				((ImageButton) v.findViewById(R.id.btn_dip)).setSelected(trackables.get(position).dipped);
				((ImageButton) v.findViewById(R.id.btn_drop)).setSelected(trackables.get(position).dropped);

				((ImageButton) v.findViewById(R.id.btn_drop)).setOnClickListener(new View.OnClickListener() {
					// Dip and drop act as an exclusive toggle pair: tapping drop clears dip, flips
					// drop and copies the state into the row. Example: dip on, tap drop gives dip
					// off, drop on, model dipped=false, dropped=true; tap drop again and both are
					// off.
					@Override
					public void onClick(View button) {
						((ImageButton) v.findViewById(R.id.btn_dip)).setSelected(false);
						button.setSelected(!button.isSelected());
						trackables.get(position).dropped = button.isSelected();
						trackables.get(position).dipped = false;
					}
				});
				((ImageButton) v.findViewById(R.id.btn_dip)).setOnClickListener(new View.OnClickListener() {
					// Mirror of the drop handler with the roles swapped, keeping the same
					// exclusivity.
					@Override
					public void onClick(View button) {
						((ImageButton) v.findViewById(R.id.btn_drop)).setSelected(false);
						button.setSelected(!button.isSelected());
						trackables.get(position).dipped = button.isSelected();
						trackables.get(position).dropped = false;
					}
				});

				return v;
			}
		});

		// onCreate uses this count to decide on an automatic refresh; the rebind after a refresh
		// ignores it.
		return trackables.size();
	}

	/**
	 * Offers two log types in a list dialog and opens the trackable log screen for the chosen one,
	 * matching on the displayed name text; a label matching none of the names goes to
	 * DeviceInfo.ensureAccess.
	 */
	public void doLogTB(final MenuItem mi) {
		if (!AuthUtils.ensureSignedIn(this)) {
			return;
		}

		new MaterialDialog.Builder(this).title((CharSequence) null).cancelable(true)
				.items(new String[] {LogType.GRAB_IT_NOT_FROM_A_CACHE.name, LogType.DISCOVERED_IT.name}).itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
						final String label = text.toString();

						if (label.equals(LogType.RETRIEVE_IT_FROM_A_CACHE.name)) {
							IntentHelper.startTbLog(TrackablesActivity.this, LogType.RETRIEVE_IT_FROM_A_CACHE);
						} else if (label.equals(LogType.DISCOVERED_IT.name)) {
							IntentHelper.startTbLog(TrackablesActivity.this, LogType.DISCOVERED_IT);
						} else if (label.equals(LogType.GRAB_IT_NOT_FROM_A_CACHE.name)) {
							IntentHelper.startTbLog(TrackablesActivity.this, LogType.GRAB_IT_NOT_FROM_A_CACHE);
						} else {
							DeviceInfo.ensureAccess(TrackablesActivity.this);
						}
					}
				}).show();
	}

	/**
	 * Asks for a trackable code in a custom EditText dialog with the keyboard forced open; on OK
	 * it calls findTrackableByNumber and, once that callback completes, calls findTrackableByCode
	 * with the same text in every case.
	 */
	public void doSearchTb(MenuItem mi) {
		if (!AuthUtils.ensureSignedIn(this)) {
			return;
		}

		final EditText input = (EditText) LayoutInflater.from(this).inflate(R.layout.alert_dialog_edittext, null);
		MaterialDialog md = new MaterialDialog.Builder(this).title(getString(R.string.enter_trackable_code_id))
				.customView(input, true).negativeText(R.string.cancel).positiveText(R.string.ok).callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						final String code = input.getText().toString();
						IntentHelper.findTrackableByNumber(TrackablesActivity.this, code, new IGCApiCallback() {
							@Override
							public void onCompleted(Exception e, IGCApiResult result) {
								IntentHelper.findTrackableByCode(TrackablesActivity.this, code, null);
							}
						});
					}
				}).dismissListener(new DialogInterface.OnDismissListener() {
					// Closing the dialog by any route hides the keyboard that the forced soft
					// input mode opened.
					@Override
					public void onDismiss(DialogInterface dialog) {
						ScreenUtils.hideKeyboard(getCurrentFocus(), 0);
					}
				}).build();
		// The soft input mode is set on the built dialog's window before show, so the keyboard
		// appears together with the dialog.
		md.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		md.show();
	}

	/**
	 * Fetches the user's trackables on the thread pool and replaces the local table with them.
	 * item is null only when called from onCreate, and that only decides whether an error toast is
	 * shown.
	 */
	public void doRefresh(final MenuItem item) {
		if (!AuthUtils.ensureSignedIn(this)) {
			return;
		}

		new AsyncTask<Void, Void, ApiResult>() {
			// Created when the task object is constructed, on the calling thread before execution
			// starts, and dismissed first thing in handleResult.
			final LoadingDialog	progressDialog	= LoadingDialog.show(TrackablesActivity.this,
					"", TrackablesActivity.this.getString(R.string.refreshing_tbs_please_wait), true);

			@Override
			protected ApiResult doInBackground(Void... params) {
				return loadTrackables(params);
			}

			@Override
			protected void onPostExecute(ApiResult apiResult) {
				handleResult(apiResult);
			}

			// Runs on a pool thread via doInBackground, so it must not touch views.
			protected ApiResult loadTrackables(Void... params) {
				return ListUserTrackables.requireAccessToken();
			}

			protected void handleResult(ApiResult result) {
				progressDialog.dismiss();
				// Success is recognised only by the exact message OK; data is then expected to be
				// a JsonArray of trackable objects.
				if (result.message.equals("OK")) {
					final JsonArray jsonObjects = (JsonArray) result.data;
					try {
						// The table is emptied before inserting, so an exception partway leaves
						// only the rows inserted so far; the exception is logged, not shown to the
						// user.
						TrackablesTable.deleteAll();

						for (int i = 0; i < jsonObjects.length(); i++) {
							TrackablesTable.insertFromJson((JsonObject) jsonObjects.get(i));
						}
					} catch (Exception e) {
						TraceLog.logException(e);
					}

				} else {
					// Stays silent on the automatic refresh from onCreate, where item is null.
					if (item != null) {
						Toast.makeText(TrackablesActivity.this,
								getString(R.string.api_error_updating_tb_X, result.message), Toast.LENGTH_SHORT).show();
					}
				}

				// Rebinding runs on both success and failure, so the list matches the table's
				// current contents and the preset codes are applied again.
				bindItemClickListener();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Looks up the tapped trackable by its guid field.
		final Trackable tb = (Trackable) getListAdapter().getItem(position);
		IntentHelper.findTrackableByCode(this, tb.guid, null);
	}

	/**
	 * Rebuilds both code lists from the rows' current flags, returns them as extras with
	 * RESULT_OK, then finishes. A row with neither flag appears in neither list; dipped is checked
	 * first.
	 */
	public void doSelectTrackables(final MenuItem mi) {
		ArrayAdapter<Trackable> adp = (ArrayAdapter<Trackable>) getListAdapter();

		// start with empty lists
		dippedCodes = new ArrayList<>();
		droppedCodes = new ArrayList<>();

		// generate list of dipped tbs from current state
		for (int i = 0; i < adp.getCount(); i++) {
			Trackable tb = adp.getItem(i);
			if (tb.dipped)
				dippedCodes.add(tb.code);
			else if (tb.dropped)
				droppedCodes.add(tb.code);
		}

		// The starting intent is reused as the result, so any extras it arrived with, such as
		// tbs_select, travel back as well.
		Intent result = getIntent();
		result.putExtra("com.evrevia.extra.tbs_dipped", dippedCodes);
		result.putExtra("com.evrevia.extra.tbs_dropped", droppedCodes);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Select mode gets the log menu; otherwise the plain trackables menu is shown.
		if (selectMode) {
			inflater.inflate(R.menu.mnu_log_trackables, menu);
		} else {
			inflater.inflate(R.menu.mnu_trackables, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}
}
