/*
 * Creates or edits a stored log template. With a non-negative templateId, onCreate loads that row
 * from the templates table into the form and marks editing, which also shows the delete menu item.
 * The spinner offers three log types and shows the favorite box only for found types, while the
 * submit-as-log box enables or clears it. The save item writes the form back by update or insert,
 * the delete item asks for confirmation first, and both close the screen. The message is stored as
 * typed, without placeholder rendering.
 */
package com.evrevia.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.base.BaseDialogActivity;
import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.InjectView;
import com.evrevia.annotation.Persisted;
import com.evrevia.logtype.LogType;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.util.ScreenUtils;
import com.evrevia.util.SmileyUtils;
import com.evrevia.util.SignatureTemplate;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CreateLogTemplateActivity extends BaseDialogActivity {

	@InjectView(id = R.id.templateName)
	private EditText templateNameEdit;

	@InjectView(id = R.id.message)
	private EditText messageEdit;

	@InjectView(id = R.id.chkAddFavorite)
	private CheckBox favoriteCheck;

	@InjectView(id = R.id.chkSubmitAsLog)
	private CheckBox submitAsLogCheck;

	@InjectView(id = R.id.logtypes)
	private Spinner logTypeSpinner;

	@BundleField(key = "com.evrevia.extra.logtemplate_id")
	@Persisted
	private Integer templateId = -1;

	/**
	 * Set only when the row loads; it controls whether the delete menu item is shown.
	 */
	private boolean editing = false;

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reapplies favorite enabling from the restored mode checkbox.
		doToggleSubmitAsLog(submitAsLogCheck);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_create_log_template);

		Window window = this.getWindow();
		// Stretches the dialog-style window to fill the screen.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		final List<CharSequence> logTypeNames = new ArrayList<CharSequence>();
		logTypeNames.add(LogType.FOUND_IT.name);
		logTypeNames.add(LogType.DIDNT_FIND_IT.name);
		logTypeNames.add(LogType.WRITE_NOTE.name);

		final ArrayAdapter<CharSequence> spinnerArrayAdapter = new ArrayAdapter<CharSequence>(
				this, R.layout.simple_spinner_item, logTypeNames);
		spinnerArrayAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		logTypeSpinner.setAdapter(spinnerArrayAdapter);
		logTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				LogType selType = LogType.fromName(logTypeNames.get(pos)
						.toString());
				ImageView logTypeIcon = (ImageView) findViewById(R.id.img_logtype);
				Drawable logTypeIconDraw = selType.getIcon();
				logTypeIcon.setImageDrawable(logTypeIconDraw);

				// The favorite box is visible only for found-type selections other than ATTENDED.
				if (selType.equals(LogType.ATTENDED)) {
					favoriteCheck.setVisibility(View.INVISIBLE);
				} else if (LogType.isFound(selType)) {
					favoriteCheck.setVisibility(View.VISIBLE);
				} else {
					favoriteCheck.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		String signature = SignatureTemplate.getSignature();
		// A non-empty signature follows a line break, and the whole text is then converted to
		// smileys.
		if (StringUtils.isNotEmpty(signature))
			messageEdit.setText("\r\n" + signature);

		messageEdit.setText(SmileyUtils.toSmileySpannable(this, messageEdit.getText()));
		messageEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doEditMessage(v);
			}
		});

		setTitle(getString(R.string.ceate_log_template));

		// Columns by index: 0 TemplateName, 1 LogStyle, 2 Type, 3 Comment, 4 Favorite. Favorite 1
		// checks the box, and LogStyle "Log" checks the mode box while any other value leaves it
		// unchecked.
		if (templateId >= 0) {
			Cursor crs = MainApplication.getAppContentResolver().query(
					GCDContentProvider.templatesUri,
					new String[] { "TemplateName",
							"LogStyle", "Type",
							"Comment", "Favorite" },
					"_id = " + templateId, null,
					"_id");
			if (crs.moveToFirst()) {
				editing = true;
				setTitle(getString(R.string.edit_log_template));
				messageEdit.setText(SmileyUtils.toSmileySpannable(this, crs.getString(3)));
				favoriteCheck.setChecked(crs.getInt(4) == 1);
				submitAsLogCheck.setChecked(crs.getString(1).equals("Log"));
				// Runs after both boxes are set, so an unchecked mode box clears the loaded
				// favorite.
				doToggleSubmitAsLog(submitAsLogCheck);
				templateNameEdit.setText(crs.getString(0));
				String logType = crs.getString(2);
				// Selects the spinner entry whose text equals the stored type; with no match the
				// selection is left as it was.
				for (int i = 0; i < logTypeSpinner.getCount(); i++) {
					if (logTypeSpinner.getItemAtPosition(i).toString()
							.equals(logType))
						logTypeSpinner.setSelection(i);
				}
			}
			crs.close();
		}
		templateNameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the keyboard when the name field loses focus.
				if (templateNameEdit.equals(v) && !hasFocus) {
					ScreenUtils.hideKeyboard(templateNameEdit,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

	}

	/**
	 * On confirmation, deletes the row with this templateId and closes; cancelling changes
	 * nothing.
	 */
	private void confirmDelete() {
		new MaterialDialog.Builder(this)
				.content(R.string.really_del_template)
				.positiveText(R.string.ok)
				.negativeText(R.string.cancel)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						MainApplication.getAppContentResolver().delete(
								GCDContentProvider.templatesUri,
								"_id = "
										+ String.valueOf(templateId), null);
						finish();
					}
				}).show();
	}

	/**
	 * The edited text returns under request code 9.
	 */
	public void doEditMessage(View target) {
		startActivityForResult(new Intent(this, EditLogActivity.class).putExtra(
				"com.evrevia.extra.lognote", messageEdit.getText().toString()),
				9);
	}

	/**
	 * An empty name shows a toast and returns without saving or closing.
	 */
	private void doSubmitLog() {
		if (StringUtils.isEmpty(templateNameEdit.getText())) {
			Toast.makeText(this,
					getString(R.string.template_name_can_not_be_empty), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		ScreenUtils.hideKeyboard(getCurrentFocus(), InputMethodManager.HIDE_NOT_ALWAYS);

		ContentValues updateVals = new ContentValues();
		updateVals.put("TemplateName", templateNameEdit.getText()
				.toString());
		updateVals.put("Type", logTypeSpinner
				.getSelectedItem().toString());
		// Uses the same "Log" string that onCreate compares when loading.
		updateVals.put("LogStyle",
				submitAsLogCheck.isChecked() ? "Log" : "Fieldnote");
		updateVals.put("Comment", messageEdit.getText()
				.toString());
		// Saves "1" only when the box is visible and checked, so a hidden tick is stored as "0".
		updateVals.put(
				"Favorite",
				favoriteCheck.getVisibility() == View.VISIBLE
						&& favoriteCheck.isChecked() ? "1" : "0");

		// The choice between update and insert follows templateId, not editing.
		if (templateId >= 0) {
			MainApplication.getAppContentResolver().update(
					GCDContentProvider.templatesUri, updateVals,
					"_id=" + templateId, null);
		} else {
			MainApplication.getAppContentResolver().insert(
					GCDContentProvider.templatesUri, updateVals);
		}
		finish();
	}

	/**
	 * Field-note mode unchecks and disables the favorite box; log mode only enables it and leaves
	 * visibility to the spinner listener.
	 */
	public void doToggleSubmitAsLog(View target) {
		final boolean checked = ((CheckBox) target).isChecked();
		if (!checked) {
			favoriteCheck.setChecked(false);
		}
		favoriteCheck.setEnabled(checked);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 9) {
				String logText = data
						.getStringExtra("com.evrevia.extra.lognote");
				// The returned text is not rendered with placeholders here, so they stay in the
				// saved template.
				messageEdit.setText(SmileyUtils.toSmileySpannable(this, logText));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mnu_logtemplate, menu);
		// Hides delete for new templates; editing is set during onCreate.
		if (editing == false) {
			MenuItem miDelete = menu.findItem(R.id.action_delete);
			miDelete.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save:
			doSubmitLog();
			return true;
		case R.id.action_delete:
			confirmDelete();
			return true;
		}
		// Any other item returns false without further handling.
		return false;
	}

}
