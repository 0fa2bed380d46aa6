/*
 * Edits a note for one log type. Both the type and the note arrive as bundle extras. The title is
 * the type joined to the note string, and doSave returns the unchanged type together with the
 * edited text, so the caller can tell which log type the note belongs to.
 */
package com.evrevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;

import com.evrevia.R;
import com.evrevia.activity.base.BaseDialogActivity;
import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.InjectView;
import com.evrevia.annotation.Persisted;
import com.evrevia.util.ScreenUtils;

public class EditNoteActivity extends BaseDialogActivity {

	@Persisted
	@BundleField(key="com.evrevia.extra.logtype")
	private String logType;
	@Persisted
	@BundleField(key="com.evrevia.extra.lognote")
	private String logNote;
	@InjectView(id=R.id.comment)
	private EditText commentText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edittext);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// Joins the type and the localized note string with a space to form the dialog title.
		setTitle(logType + " " + getString(R.string.note));
		commentText.setText(logNote);
	}

	public void doSave(View view) {
		ScreenUtils.hideKeyboard(commentText, 0);
		// The type is passed back as received so the result carries its own context.
		setResult(RESULT_OK, 
				new Intent()
					.putExtra("com.evrevia.extra.logtype", logType)
					.putExtra("com.evrevia.extra.lognote", commentText.getText().toString()));
		finish();
	}
}
