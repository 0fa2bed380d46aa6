/*
 * Logs a trackable by its typed code. The log type comes from the bundle and also serves as the
 * title, and the date and message fields open a date slider and the message editor. Submitting
 * with a non-blank code queues a log entry in FieldNoteStore; the screen then closes either way.
 * The message starts with the signature, if any, and is rendered with no placeholder map.
 */
package com.evrevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evrevia.R;
import com.evrevia.activity.base.BaseDialogActivity;
import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.InjectView;
import com.evrevia.annotation.Persisted;
import com.evrevia.api.LogEntryKind;
import com.evrevia.logtype.LogType;
import com.evrevia.contentprovider.fieldnotes.FieldNoteStore;
import com.evrevia.ui.dateslider.DateSliderDialog;
import com.evrevia.util.DateFormatter;
import com.evrevia.util.ScreenUtils;
import com.evrevia.util.SignatureTemplate;
import com.evrevia.util.SmileyUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class CreateTBLogActivity extends BaseDialogActivity {

	@InjectView(id = R.id.date)
	private EditText dateEdit;

	@InjectView(id = R.id.message)
	private EditText messageEdit;

	@InjectView(id = R.id.txt_tbcode)
	private EditText trackableCodeEdit;

	@BundleField(key = "com.evrevia.extra.tblogtype")
	@Persisted
	private String trackableLogType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_create_tb_log);
		Window window = this.getWindow();
		// Stretches the dialog-style window to fill the screen.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Defaults the date to today, truncated to the start of the day.
		dateEdit.setText(DateFormatter.formatDateMillis(DateFormatter
				.truncateToDay(Calendar.getInstance()).getTime().getTime()));
		String signature = SignatureTemplate.getSignature();
		if (StringUtils.isNotEmpty(signature))
			messageEdit.setText("\r\n" + signature);
		messageEdit.setText(SmileyUtils.toSmileySpannable(this, messageEdit.getText()));
		setTitle(trackableLogType);

		trackableCodeEdit
				.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Hides the keyboard once the code field loses focus.
						if (trackableCodeEdit.equals(v) && !hasFocus) {
							ScreenUtils
									.hideKeyboard(
											trackableCodeEdit,
											InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
				});

		messageEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doEditMessage(v);
			}
		});
		dateEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doEditDate(v);
			}
		});
	}

	public void doEditMessage(View target) {
		startActivityForResult(new Intent(this, EditLogActivity.class).putExtra(
				"com.evrevia.extra.lognote", messageEdit.getText().toString()),
				9);
	}

	/**
	 * Text that cannot be parsed falls back to now. The picker is bounded by a lower date fixed in
	 * code and by today at the start of the day.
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

	public void doSubmitLog(View target) {
		// A blank code skips queueing but still closes the screen.
		if (StringUtils.isNotBlank(trackableCodeEdit.getText().toString())) {
			Date userPickedDate = null;
			try {
				userPickedDate = DateFormatter.parseLongDate(dateEdit.getText()
						.toString());
			} catch (Exception ex) {
				userPickedDate = new Date();
			}
			// Rebuilds the day from getYear plus 1900 and the zero-based month, so the time of day
			// stays that of the current moment.
			Calendar cal = Calendar.getInstance();
			cal.set(userPickedDate.getYear() + 1900, userPickedDate.getMonth(),
					userPickedDate.getDate());
			final Date dateVal = cal.getTime();
			final LogType logType = LogType.fromName(trackableLogType);
			String logText = SignatureTemplate.renderTemplate(messageEdit.getText().toString(), null);

			// The code is upper-cased with Locale.US so the result does not depend on the device
			// locale. The type name fills the name slot, and the entry is always a log, never a
			// favorite.
			FieldNoteStore.queueLog(trackableCodeEdit.getText().toString()
					.toUpperCase(Locale.US), logType.name, logType, dateVal,
					logText, LogEntryKind.LOG, false);
			ScreenUtils.hideKeyboard(getCurrentFocus(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Only the message editor's result is handled; its text is converted to smileys.
			if (requestCode == 9) {
				final String logText = data.getStringExtra("com.evrevia.extra.lognote");
				messageEdit.setText(SmileyUtils.toSmileySpannable(this, logText));
			}
		}
	}

}
