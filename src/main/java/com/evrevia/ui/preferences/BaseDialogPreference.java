/*
 * Shows a preference's dialog as a MaterialDialog built in showDialog, in place of the platform
 * dialog. The button callbacks record which button was pressed, and onDismiss reports a positive
 * result only when that record says positive. Subclasses can change the dialog in three ways:
 * through configureDialog, through shouldAdjustSoftInput, and through the
 * onCreateDialogView/onBindDialogView pair. While the dialog is open, onSaveInstanceState stores
 * its bundle in DialogSavedState, and onRestoreInstanceState reopens the dialog by passing that
 * bundle back to showDialog.
 */
package com.evrevia.ui.preferences;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;

public abstract class BaseDialogPreference extends DialogPreference {

    /**
     * Parcel layout is an int flag followed by a bundle, and the Parcel constructor must read them
     * in the same order writeToParcel writes them.
     */
    private static class DialogSavedState extends BaseSavedState {

		boolean dialogShowing;
		Bundle dialogState;

		public DialogSavedState(Parcelable state) {
			super(state);
		}

		public DialogSavedState(Parcel in) {
			super(in);

			dialogShowing = in.readInt() == 1;
			dialogState = in.readBundle();
		}

        @Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			dest.writeInt(dialogShowing ? 1 : 0);
			dest.writeBundle(dialogState);
		}

		public static final Parcelable.Creator<DialogSavedState> CREATOR = new Parcelable.Creator<DialogSavedState>() {

            @Override
			public DialogSavedState createFromParcel(Parcel in) {
				return new DialogSavedState(in);
			}

            @Override
			public DialogSavedState[] newArray(int size) {
				return new DialogSavedState[size];
			}
		};
	}

	/**
	 * Set each time showDialog builds a dialog and cleared in onDismiss, so a null value means no
	 * dialog is open.
	 */
	protected Dialog dialog;
	/**
	 * Reset to BUTTON_NEGATIVE on every show, so a dismissal without any button press (back key,
	 * outside touch) is reported as a negative result.
	 */
	private int clickedButton;
	private String okText, cancelText;

    @Override
	public CharSequence getNegativeButtonText() {
		return getCancelText();
	}

    @Override
	public CharSequence getPositiveButtonText() {
		return getOkText();
	}

	public BaseDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		okText = context.getString(R.string.ok);
		cancelText = context.getString(R.string.cancel);
	}

	public BaseDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		okText = context.getString(R.string.ok);
		cancelText = context.getString(R.string.cancel);
	}

    @Override
	protected void onClick() {

		// Keeps a second click from stacking another dialog over one that is already showing.
		if ((dialog != null) && dialog.isShowing()) {
			return;
		}

		showDialog(null);
	}

    @Override
	protected void showDialog(Bundle state) {

		Context context = getContext();
		clickedButton = DialogInterface.BUTTON_NEGATIVE;

		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
		.title(getDialogTitle())
		.icon(getDialogIcon())
		.positiveText(getOkText())
		.negativeText(getCancelText())
		.callback(new MaterialDialog.ButtonCallback() {

            @Override
			public void onNegative(MaterialDialog dialog) {
				BaseDialogPreference.this.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}

            @Override
			public void onPositive(MaterialDialog dialog) {
				BaseDialogPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});

		// A non-null content view is bound and used as the custom view; otherwise the dialog shows
		// the plain dialog message.
		View contentView = onCreateDialogView();
		if (contentView != null) {
			onBindDialogView(contentView);
			builder.customView(contentView, true);
		} else {
			builder.content(getDialogMessage());
		}

		// Runs after the defaults are set, so a subclass can replace the title, the buttons or the
		// content chosen above.
		configureDialog(builder);

		Dialog dialog = builder.build();
		this.dialog = dialog;

		// Saved state is applied before show(), so the dialog appears already in its restored
		// state.
		if (state != null) {
			dialog.onRestoreInstanceState(state);
		}

		if (shouldAdjustSoftInput()) {
			applySoftInputMode(dialog);
		}

        // The dismiss listener is this preference, which routes every way of closing the dialog
        // through onDismiss below.
        dialog.setOnDismissListener(this);

		dialog.show();
	}

	protected void configureDialog(MaterialDialog.Builder builder) {

	}

	protected boolean shouldAdjustSoftInput() {
		return false;
	}

	private void applySoftInputMode(Dialog dialog) {
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Does not call super. Finds R.id.message in the view, fills it when the message is non-empty,
	 * and hides it (GONE) when the message is empty; visibility is only written when it actually
	 * changes.
	 */
	@SuppressLint("MissingSuperCall")
    @Override
	protected void onBindDialogView(View view) {
		final View dialogMessageView = view.findViewById(R.id.message);

		if (dialogMessageView != null) {
			final CharSequence message = getDialogMessage();
			int newVisibility = View.GONE;

			if (!TextUtils.isEmpty(message)) {
				if (dialogMessageView instanceof TextView) {
					((TextView) dialogMessageView).setText(message);
				}

				newVisibility = View.VISIBLE;
			}

			if (dialogMessageView.getVisibility() != newVisibility) {
				dialogMessageView.setVisibility(newVisibility);
			}
		}
	}

    @Override
	public void onClick(DialogInterface dialog, int which) {
		clickedButton = which;
	}

    /**
     * Clears the dialog reference before onDialogClosed runs, so overrides see no open dialog. The
     * result is true only when the last click was BUTTON_POSITIVE.
     */
    @Override
	public void onDismiss(DialogInterface dialog) {
		this.dialog = null;
		onDialogClosed(clickedButton == DialogInterface.BUTTON_POSITIVE);
	}

    @Override
    public Dialog getDialog() {
	    return dialog;
    }

    @Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();

		// With no showing dialog the plain super state is returned, and the restore path then
		// falls through to super.
		if ((dialog == null) || !dialog.isShowing()) {
			return superState;
		}

		final DialogSavedState state = new DialogSavedState(superState);
		state.dialogShowing = true;
		state.dialogState = dialog.onSaveInstanceState();

		return state;
	}

    @Override
	protected void onRestoreInstanceState(Parcelable state) {

		// Uses an exact class match, not instanceof, so only a DialogSavedState itself is
		// unwrapped here.
		if ((state == null) || !state.getClass().equals(DialogSavedState.class)) {
			super.onRestoreInstanceState(state);
			return;
		}

		DialogSavedState myState = (DialogSavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());

		if (myState.dialogShowing) {
			showDialog(myState.dialogState);
		}
	}

	public String getOkText() {
		return okText;
	}

	public String getCancelText() {
		return cancelText;
	}
}
