/*
 * Shows the message passed in under the lognote extra in a plain text field, with the keyboard
 * forced open. When saved, it hides the keyboard and returns the edited text with RESULT_OK under
 * that same extra key, with no smiley conversion or insertion menus.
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

public class EditMessageActivity extends BaseDialogActivity {

   @InjectView(id=R.id.log)
	private EditText messageText;
	@Persisted
	@BundleField(key="com.evrevia.extra.lognote")
	private String messageNote = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
      setContentView(R.layout.act_editmessage);
      getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      messageText.setText(messageNote);
    }
	
	public void doSave(View view) {
		ScreenUtils.hideKeyboard(messageText, 0);
		setResult(RESULT_OK, new Intent().putExtra("com.evrevia.extra.lognote", messageText.getText().toString()));
    finish();
	}
	
	@Override
	protected boolean showActionBar() {
		return false;
	}
}
