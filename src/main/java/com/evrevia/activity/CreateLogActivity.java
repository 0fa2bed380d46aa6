/*
 * Builds the screen for logging one cache. onCreate reads the cache row named by database and
 * gcCode through the content provider, then fills the log-type spinner, the date, the signature
 * and the placeholder map; if no row matches, the activity closes at once. The submit-as-log
 * checkbox drives the rest through doToggleSubmitAsLog, which switches button labels, clears
 * trackables in field-note mode and, with updateFavoriteState, gates the favorite box. Message
 * editing, trackable picking and picture adding run in child activities, and their results come
 * back through onActivityResult under request codes 9, 7 and 8. doSubmitLog renders the message
 * with the placeholders, queues it in FieldNoteStore and resets the shared pending-image list.
 */
package com.evrevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.InjectView;
import com.evrevia.annotation.Persisted;
import com.evrevia.api.LogEntryKind;
import com.evrevia.api.SessionPrefs;
import com.evrevia.logtype.LogType;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.fieldnotes.FieldNoteStore;
import com.evrevia.enums.CacheType;
import com.evrevia.ui.dateslider.DateSliderDialog;
import com.evrevia.util.DateFormatter;
import com.evrevia.util.ScreenUtils;
import com.evrevia.util.SignatureTemplate;
import com.evrevia.util.SmileyUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class CreateLogActivity extends BaseLocationActivity {

	@InjectView(id = R.id.date)
	private EditText dateEdit;

	@InjectView(id = R.id.message)
	private EditText messageEdit;

	@InjectView(id = R.id.chkAddFavorite)
	private CheckBox favoriteCheck;

	@InjectView(id = R.id.chkSubmitAsLog)
	private CheckBox submitAsLogCheck;

	@InjectView(id = R.id.logtypes)
	private Spinner logTypeSpinner;

	@InjectView(id = R.id.btn_send)
	private Button sendButton;
	@InjectView(id = R.id.btn_addTBs)
	private Button addTrackablesButton;
	@InjectView(id = R.id.btn_addPictures)
	private Button addPicturesButton;
	@BundleField(key = "com.evrevia.extra.database")
	@Persisted
	private String database;

	@BundleField(key = "com.evrevia.extra.gccode")
	@Persisted
	private String gcCode;

	/**
	 * Codes of trackables to dip; replaced wholesale by the picker result and cleared whenever
	 * field-note mode is chosen.
	 */
	@Persisted
	private ArrayList<String> dippedTrackables = new ArrayList<String>();
	@Persisted
	private ArrayList<String> droppedTrackables = new ArrayList<String>();
	/**
	 * True when the cache allows favorites and the session is authorized; the spinner listener
	 * narrows it further to found-type logs. It is unboxed in updateFavoriteState, so it must be
	 * set before that runs.
	 */
	@Persisted
	private Boolean favoriteEnabled;
	/**
	 * Values for SignatureTemplate.renderTemplate: #code, #name and #owner come from onCreate, and
	 * #logtype is added at submit time.
	 */
	@Persisted
	private TreeMap<String, String> placeholders;

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Re-derives the button labels, enabled states and favorite gating from the restored
		// checkbox state.
		doToggleSubmitAsLog(submitAsLogCheck);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Selects the cache row by code, quoted with sqlEscapeString so it forms a SQL string
		// literal in the selection. Columns are read by index: 0 Name, 1 CacheType, 2 OwnerId, 3
		// PlacedBy.
		Cursor crs = MainApplication.getAppContentResolver().query(
				GCDContentProvider.buildCacheChildUri(database,
						"code=" + DatabaseUtils.sqlEscapeString(gcCode)),
				new String[] { "Name", "CacheType",
						"OwnerId", "PlacedBy" },
				null, null, null);

		// The layout is set only when a row exists; otherwise the cursor is closed and the
		// activity finishes without showing anything.
		if (crs.moveToFirst()) {
			final CacheType cacheInfo = CacheType.fromName(crs.getString(1));
			final long ownerId = crs.getLong(2);
			setContentView(R.layout.act_create_log);
			messageEdit.setOnClickListener(new CreateLogSecondaryClickListener(this));
			dateEdit.setOnClickListener(new CreateLogPrimaryClickListener(this));
			// Defaults the date field to today, truncated to the start of the day.
			dateEdit.setText(DateFormatter.formatDateMillis(DateFormatter
					.truncateToDay(Calendar.getInstance()).getTime().getTime()));
			placeholders = new TreeMap<String, String>();
			placeholders.put("#code", gcCode);
			// Name and owner are trimmed before they become placeholder values.
			placeholders.put("#name", crs.getString(0).trim());
			placeholders.put("#owner", crs.getString(3).trim());

			final List<CharSequence> logTypeNames = new ArrayList<CharSequence>();
			for (LogType logType : cacheInfo.getLogTypes()) {
				logTypeNames.add(logType.name);
			}
			// The cache owner gets the owner-only types appended after the cache type's own types,
			// plus an announcement type where the cache type allows it.
			if (ownerId == SessionPrefs.getUserId()) {
				logTypeNames.add(LogType.ARCHIVE.name);
				logTypeNames.add(LogType.TEMPORARILY_DISABLE_LISTING.name);
				logTypeNames.add(LogType.ENABLE_LISTING.name);
				logTypeNames.add(LogType.OWNER_MAINTENANCE.name);
				if (cacheInfo.allowsAnnouncement()) {
					logTypeNames.add(LogType.ANNOUNCEMENT.name);
				}
			}

			final ArrayAdapter<CharSequence> spinnerArrayAdapter = new ArrayAdapter<CharSequence>(
					this, R.layout.simple_spinner_item, logTypeNames);
			spinnerArrayAdapter
					.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			logTypeSpinner.setAdapter(spinnerArrayAdapter);
			logTypeSpinner
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							// Maps the position back through logTypeNames, the same list the
							// adapter shows, so the indices line up.
							LogType selType = LogType.fromName(logTypeNames
									.get(pos).toString());
							ImageView logTypeIcon = (ImageView) findViewById(R.id.img_logtype);
							Drawable logTypeIconDraw = selType.getIcon();
							logTypeIcon.setImageDrawable(logTypeIconDraw);
							// Favorites are offered only for found-type selections on caches that
							// allow them, with an authorized session; passing true here re-enables
							// the box regardless of the submit-as-log state.
							favoriteEnabled = cacheInfo.allowsFavorites()
									&& SessionPrefs.isAuthorized()
									&& LogType.isFound(selType);
							updateFavoriteState(true);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
			// Sets the value before any selection event arrives; the ternary yields the same
			// boolean as the conjunction.
			favoriteEnabled = cacheInfo.allowsFavorites()
					&& SessionPrefs.isAuthorized() ? true : false;
			String signature = SignatureTemplate.getSignature();
			// A non-empty signature follows a line break so the user's text goes above it; the
			// next line then converts the whole text, signature included, to a smiley spannable.
			if (StringUtils.isNotEmpty(signature))
				messageEdit.setText("\r\n" + signature);
			messageEdit.setText(SmileyUtils.toSmileySpannable(this,
					messageEdit.getText()));
			// For the G type the entry is forced into log mode and the trackable button, favorite
			// box and mode box are hidden; a hidden favorite box is always submitted as not
			// favorite.
			if (cacheInfo.equals(CacheType.G)) {
				submitAsLogCheck.setChecked(true);
				doToggleSubmitAsLog(submitAsLogCheck);
				addTrackablesButton.setVisibility(View.GONE);
				favoriteCheck.setVisibility(View.GONE);
				submitAsLogCheck.setVisibility(View.GONE);
			} else {
				doToggleSubmitAsLog(submitAsLogCheck);
			}
			setTitle(placeholders.get("#name"));
			// Closed only after the last column read on this branch.
			crs.close();
		} else {
			crs.close();
			finish();
		}
	}

	final void onSecondaryClick(View target) {
		doEditMessage(target);
	}

	final void onPrimaryClick(View target) {
		doEditDate(target);
	}

	/**
	 * Opens the editor with the current text; the result returns under request code 9.
	 */
	public void doEditMessage(View target) {
		startActivityForResult(new Intent(this, EditLogActivity.class).putExtra(
				"com.evrevia.extra.lognote", messageEdit.getText().toString()),
				9);
	}

	/**
	 * Text that cannot be parsed falls back to now. The dialog starts at the current value
	 * truncated to the day, with a lower bound fixed in code and today at the start of the day as
	 * the upper bound.
	 */
	public void doEditDate(View target) {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(DateFormatter.parseLongDate(dateEdit.getText()
					.toString()));
		} catch (Exception ex) {
			cal.setTime(new Date());
		}
		DateFormatter.truncateToDay(cal);
		// The minimum is cloned from cal, so it keeps cal's time zone and midnight time before its
		// date is overwritten.
		Calendar minDate = (Calendar) cal.clone();
		minDate.set(2000, 0, 1);
		Calendar maxDate = DateFormatter.truncateToDay(Calendar.getInstance());

		DateSliderDialog dd = new DateSliderDialog(this,
				new DateSliderDialog.OnDateSetListener() {
					public void onDateSet(DateSliderDialog dialog,
							Calendar calendar) {
						dateEdit.setText(DateFormatter.formatDateMillis(DateFormatter
								.truncateToDay(calendar).getTime().getTime()));
					}
				}, cal, minDate, maxDate);
		dd.show();
	}

	/**
	 * Hands the current dipped and dropped lists to the picker in selection mode; the edited lists
	 * return under request code 7.
	 */
	public void doAddTrackables(View target) {
		final Intent trackablesIntent = new Intent(this, TrackablesActivity.class);
		trackablesIntent.putExtra("com.evrevia.extra.tbs_select", true);
		trackablesIntent.putExtra("com.evrevia.extra.tbs_dipped", dippedTrackables);
		trackablesIntent.putExtra("com.evrevia.extra.tbs_dropped", droppedTrackables);

		startActivityForResult(trackablesIntent, 7);
	}

	/**
	 * The result under request code 8 is read from the static AddImagesActivity.pendingImages, not
	 * from the returned intent.
	 */
	public void doAddPictures(View target) {
		final Intent addImagesIntent = new Intent(this, AddImagesActivity.class);
		startActivityForResult(addImagesIntent, 8);
	}

	public void doSubmitLog(View target) {

		Date userPickedDate = null;
		try {
			userPickedDate = DateFormatter.parseLongDate(dateEdit.getText()
					.toString());
		} catch (Exception ex) {
			userPickedDate = new Date();
		}

		// Rebuilds the date on a fresh Calendar. getYear counts from 1900, so 1900 is added back,
		// and getMonth is already zero-based, as Calendar.set expects; hour, minute and second
		// stay those of the current moment.
		Calendar cal = Calendar.getInstance();
		cal.set(userPickedDate.getYear() + 1900, userPickedDate.getMonth(),
				userPickedDate.getDate());
		final Date dateVal = cal.getTime();

		final LogType logType = LogType.fromName(logTypeSpinner
				.getSelectedItem().toString());
		// The type's name also fills #logtype before the message is rendered.
		placeholders.put("#logtype", logType.name);
		final String gcName = placeholders.get("#name");
		final String logText = SignatureTemplate.renderTemplate(messageEdit
				.getText().toString(), placeholders);

		// The kind follows the mode checkbox. Favorite is sent only when the box is both visible
		// and checked, together with both trackable lists and the shared pending images.
		FieldNoteStore.queueLog(gcCode, gcName, logType, dateVal, logText,
				submitAsLogCheck.isChecked() ? LogEntryKind.LOG
						: LogEntryKind.FIELDNOTE,
				favoriteCheck.getVisibility() == View.VISIBLE
						&& favoriteCheck.isChecked(), dippedTrackables,
						droppedTrackables, AddImagesActivity.pendingImages);
		// After queueing, each dropped trackable is deleted from the local trackables table by its
		// trimmed tracking code.
		for (String tbCode : droppedTrackables) {
			MainApplication.getAppContentResolver().delete(GCDContentProvider.trackablesUri, "TrackingCode = ?", new String[] { tbCode.trim() });
		}
		ScreenUtils.hideKeyboard(getCurrentFocus(), InputMethodManager.HIDE_NOT_ALWAYS);
		//cleanup:
		AddImagesActivity.pendingImages = new ArrayList<>();
		finish();
	}

	/**
	 * Field-note mode clears both trackable lists and disables the trackable and picture buttons;
	 * log mode enables them. Labels show a count when it is nonzero, for example 2 dipped plus 1
	 * dropped gives trackables_w_cnt with 3.
	 */
	public void doToggleSubmitAsLog(View target) {
		final boolean checked = ((CheckBox) target).isChecked();
		if (checked) {
			sendButton.setText(getString(R.string.submit_log));
		} else {
			addTrackablesButton.setText(getString(R.string.trackables));
			sendButton.setText(getString(R.string.submit_fieldnote));
			//if we have fieldnote option, don't allow trackables
			dippedTrackables.clear();
			droppedTrackables.clear();
		}
		// Leaving log mode disables and unchecks the favorite box.
		updateFavoriteState(checked);
		addTrackablesButton.setEnabled(checked);
		addPicturesButton.setEnabled(checked);

		int trackablesCnt = dippedTrackables.size()+droppedTrackables.size();
		if (trackablesCnt==0) {
			addTrackablesButton.setText(getString(R.string.trackables));
		} else {
			addTrackablesButton.setText(getString(R.string.trackables_w_cnt, trackablesCnt));
		}
		if (AddImagesActivity.pendingImages.size() == 0) {
			addPicturesButton.setText(getString(R.string.pictures));
		} else {
			addPicturesButton.setText(getString(R.string.pictures_w_cnt,
					AddImagesActivity.pendingImages.size()));

		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child results leave the screen unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 7) {
				// Both lists are replaced by the picker's returned lists, and the label is
				// recounted as in doToggleSubmitAsLog.
				dippedTrackables = (ArrayList<String>) data
						.getSerializableExtra("com.evrevia.extra.tbs_dipped");
				droppedTrackables = (ArrayList<String>) data
						.getSerializableExtra("com.evrevia.extra.tbs_dropped");
				int trackablesCnt = dippedTrackables.size()+droppedTrackables.size();
				if (trackablesCnt==0) {
					addTrackablesButton.setText(getString(R.string.trackables));
				} else {
					addTrackablesButton.setText(getString(R.string.trackables_w_cnt, trackablesCnt));
				}
			} else if (requestCode == 9) {
				String logText = data
						.getStringExtra("com.evrevia.extra.lognote");
				// Edited text is rendered with the current placeholders, then converted to smileys
				// before display.
				logText = SignatureTemplate.renderTemplate(logText, placeholders);
				messageEdit.setText(SmileyUtils.toSmileySpannable(this, logText));
			} else if (requestCode == 8) {
				if (AddImagesActivity.pendingImages.size() == 0) {
					addPicturesButton.setText(getString(R.string.pictures));
				} else {
					addPicturesButton.setText(getString(R.string.pictures_w_cnt,
							AddImagesActivity.pendingImages.size()));
				}
			}
		}
	}

	/**
	 * Enables the box only when both checked and favoriteEnabled are true; in every other case it
	 * is disabled and also unchecked, so a stale tick is not submitted.
	 */
	private void updateFavoriteState(boolean checked) {
		if (checked && favoriteEnabled) {
			favoriteCheck.setEnabled(true);
		} else {
			favoriteCheck.setEnabled(false);
			favoriteCheck.setChecked(false);
		}
	}

}
