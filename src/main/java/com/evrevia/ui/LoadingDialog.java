/*
 * Static create overloads fill in defaults and pass down to the six-argument form, which sets
 * every property: not cancelable and no cancel listener unless given. The show overloads build
 * through that same create and then display the dialog. updateMessage lets background work change
 * the text by handing the call to the UI thread. hideProgress and showProgress hide and reshow the
 * same instance without dismissing it.
 */
package com.evrevia.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

/**
 * The app's progress dialog: a title, a message and a spinner or bar.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	/** Builds the dialog without showing it. */
	public static LoadingDialog create(Context context, CharSequence title, CharSequence message,
			boolean indeterminate) {
		return create(context, title, message, indeterminate, false);
	}

	public static LoadingDialog create(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return create(context, title, message, indeterminate, cancelable, null);
	}

	public static LoadingDialog create(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	/** Builds the dialog and shows it. */
	public static LoadingDialog show(Context context, CharSequence title, CharSequence message) {
		// Uses indeterminate false and the same defaults as create.
		return show(context, title, message, false);
	}

	public static LoadingDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate) {
		return show(context, title, message, indeterminate, false, null);
	}

	public static LoadingDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}

	public static LoadingDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		LoadingDialog dialog = create(context, title, message, indeterminate, cancelable, cancelListener);
		dialog.show();
		return dialog;
	}

	/** Sets the style: {@link #STYLE_SPINNER} (0) or {@link #STYLE_HORIZONTAL} (1). */
	public void setStyle(int style) {
		// ProgressDialog picks its layout from the style when the dialog is first created, so this
		// needs to be called before the first show.
		setProgressStyle(style);
	}

	/** Sets the message from any thread. */
	public void updateMessage(final CharSequence message) {
		// On the main thread the text is set at once. From any other thread the call is posted to
		// the decor view's queue, which runs on the UI thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			setMessage(message);
		} else {
			getWindow().getDecorView().post(() -> setMessage(message));
		}
	}

	/** Hides the dialog for a while, for example while another dialog asks something. */
	public void hideProgress() {
		// Unlike dismiss, hide keeps the dialog's window, so showProgress can bring back the same
		// dialog with its current message.
		hide();
	}

	/** Shows the dialog again. */
	public void showProgress() {
		show();
	}
}
