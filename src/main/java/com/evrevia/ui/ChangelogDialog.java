/*
 * Shows the app's changelog as HTML in a transparent WebView inside a material dialog with a close
 * button. Nothing is shown if the built changelog is empty or if any step throws.
 */
package com.evrevia.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;
import com.evrevia.util.ChangelogBuilder;

public class ChangelogDialog {
	private final Context context;
	/**
	 * Read only when the dialog closes, so it may be set after show(); null means no callback.
	 */
	protected DialogInterface.OnDismissListener dismissListener;

	public ChangelogDialog(Context context) {
		this.context = context;
	}

	public void show() {

		try {
			String changelog = new ChangelogBuilder().buildChangelog(context.getResources());
			if (changelog.length() == 0) return;
			WebView wv = new WebView(context);
			wv.getSettings().setDefaultTextEncodingName("utf-8");
			wv.loadData(changelog, "text/html; charset=utf-8", "utf-8");
			wv.setBackgroundColor(0);

			// The true flag wraps the WebView in a scroll view, so a long changelog can scroll
			// inside the dialog.
			new MaterialDialog.Builder(context).title(R.string.title_changelog).customView(wv, true)
				.positiveText(R.string.changelog_close)
				.dismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (dismissListener != null) {
							dismissListener.onDismiss(dialog);
						}
					}
				}).show();
		} catch (Exception ex) {
			// no changelog
		}

	}

}
