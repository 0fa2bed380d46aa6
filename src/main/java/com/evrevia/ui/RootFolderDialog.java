package com.evrevia.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;
import com.evrevia.ResourceHelper;
import com.evrevia.net.HttpRequest;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.StorageDirs;
import com.evrevia.util.StorageUtils;
import com.evrevia.util.TextViewHelper;
import com.google.gson.JsonObject;

import java.io.File;

/**
 * Asks the user where to set the data directory
 */
public class RootFolderDialog {
	/**
	 * Rebuilt by each constructor call. Being static, it holds the text of the last dialog shown.
	 */
	private static String debugInfo = "";
	static String getDebugInfo() { return debugInfo; }

	/**
	 * Asks the user where to change the current storage directory to
	 * @param context the context
	 * @param changeMapsDirectoryAsWell if true, the maps directory is moved as well
	 * @param callback called when the move has finished
	 */
	public static void showRootFolderPicker(final Context context, final boolean changeMapsDirectoryAsWell, final com.evrevia.sync.ResultCallback callback) {
		// The checked radio button's text becomes the destination path.
		new RootFolderDialog(StorageDirs.getStorageRoot(), context, false, null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Dialog dlg = (Dialog) dialog;
				RadioGroup rg = (RadioGroup) dlg.findViewById(R.id.radiogroup);
				int id = rg.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton)dlg.findViewById(id);

				// debug report about a missing selection
				JsonObject debugreport = new JsonObject();
				// The report is filled only when no button or no text was found. It is sent in
				// every case, and errors are ignored.
				if(rb == null) {
					RadioGroup r = (RadioGroup) dlg.findViewById(R.id.radiogroup);
					debugreport.addProperty("ID", r.getCheckedRadioButtonId());
					debugreport.addProperty("Msg", "rb NULL");
					debugreport.addProperty("mDebugInfo", getDebugInfo());
				} else if(rb.getText() == null) {
					RadioGroup r = (RadioGroup) dlg.findViewById(R.id.radiogroup);
					debugreport.addProperty("ID", r.getCheckedRadioButtonId());
					debugreport.addProperty("Msg", "rb.getText() NULL");
					debugreport.addProperty("mDebugInfo", getDebugInfo());
				}
				try {
					new HttpRequest().setUrl("http://reports.example/cr/report.php").setBody(debugreport).executeSync();
				}
				catch(Exception ex3) {
					//do nothing
				}
				if (rb == null || rb.getText() == null) {
					callback.onResult(false);
					return;
				}
				// strip the warning line
				String texts = rb.getText().toString();
				// Button text is the path, optionally followed by "\n" and a warning; only the
				// first line is kept. E.g. "/a/b\nwarning" gives "/a/b".
				texts = (texts.contains("\n")) ? texts.substring(0, texts.indexOf("\n")).trim() : texts;
				String srcDirName = StorageDirs.getStorageRoot();
				String destDirName = texts;

				File src = new File(srcDirName);
				File dst = new File(destDirName);

				// asynchronous file move/copy
				FileMover.moveFiles(src, dst, changeMapsDirectoryAsWell ? StorageDirs.getMapsDirectory() : null, context, true, callback);

				// Written as soon as the move starts, before the callback reports its result.
				PreferenceMigrator.getPrefs().edit()
					.putBoolean(ResourceHelper.PrefKeys.rootFolderSetPref, true)
					.putString(ResourceHelper.PrefKeys.rootFolderPref, destDirName).apply();
			}
		});
	}
	/**
	 * Asks the user for a new maps directory
	 * @param context calling context
	 * @param callback called when the move has finished
	 */
	public static void showMapsFolderPicker(final Context context, final com.evrevia.sync.ResultCallback callback) {
		// Each storage dir gets the "maps" subfolder appended and is compared with the current
		// maps path.
		new RootFolderDialog(StorageDirs.getMapsDirectory().getAbsolutePath(), context, false, "maps", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Dialog dlg = (Dialog) dialog;
				RadioGroup rg = (RadioGroup) dlg.findViewById(R.id.radiogroup);
				int id = rg.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton)dlg.findViewById(id);
				if (rb == null) {
					callback.onResult(false);
					return;
				}

				// strip the warning line
				String texts = rb.getText().toString();
				texts = (texts.contains("\n")) ? texts.substring(0, texts.indexOf("\n")).trim() : texts;
				String srcDirName = StorageDirs.getMapsDirectory().getAbsolutePath();
				String destDirName = texts;

				File src = new File(srcDirName);
				File dst = new File(destDirName);

				// asynchronous file move/copy
				FileMover.moveFiles(src, dst, null, context, true, callback);

				PreferenceMigrator.getPrefs().edit().putString(ResourceHelper.PrefKeys.offlineMapFolderRootPref, destDirName).apply();
			}
		});
	}

	/**
	 * Lists every storage dir as a radio button, with subFolder appended when given; unwritable
	 * ones are disabled. The writable entry equal to currentDir is preselected, otherwise the first
	 * writable one.
	 */
	public RootFolderDialog(String currentDir, final Context context, final boolean forceCanCancel, String subFolder, final DialogInterface.OnClickListener okButtonPressedListener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View content = inflater.inflate(R.layout.dialog_rootfolder, null);
		RadioGroup rg = (RadioGroup) content.findViewById(R.id.radiogroup);

		File[] possibleStorageDirs = StorageUtils.getStorageDirs();

		int checkedId = -1;
		int firstId = -1;
		debugInfo = "";

		for (File dir : possibleStorageDirs) {
			if (subFolder != null)
				dir = new File(dir, subFolder);

			if (StorageUtils.isWritableDir(dir)) {
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				ssb.append(dir.getAbsolutePath());

				// if this directory is flagged as being deleted, then warn the user
				if (StorageUtils.isInPackageDir(dir)) {
					// Zero-length spans at the end with INCLUSIVE_INCLUSIVE grow over text
					// appended later. So the warning line turns red at 75% size while the path
					// keeps the default style.
					ssb.setSpan(
							new ForegroundColorSpan(0xFFCC0000),
							ssb.toString().length(),
							ssb.toString().length(),
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);

					ssb.setSpan(new RelativeSizeSpan(0.75f), ssb.toString().length(), ssb.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					ssb.append("\n").append(context.getString(R.string.warning_directory_will_be_deleted));
				}

				// writable
				RadioButton rb = (RadioButton) inflater.inflate(R.layout.alert_dialog_radiobutton, null);
				rb.setText(ssb);
				rb.setId(TextViewHelper.generateViewId());

				if (firstId < 0)
					firstId = rb.getId();
				if (checkedId < 0) {
					if (dir.getAbsolutePath().equals(currentDir))
						checkedId = rb.getId();
				}

				rg.addView(rb);

				debugInfo += ssb.toString();
			} else {
				SpannableStringBuilder ssb = new SpannableStringBuilder();

				// inaccessible
				ssb.setSpan(
						new ForegroundColorSpan(Color.GRAY),
						ssb.toString().length(),
						ssb.toString().length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				ssb.append(dir.getAbsolutePath());
				ssb.setSpan(
						new ForegroundColorSpan(0xFFCC0000),
						ssb.toString().length(),
						ssb.toString().length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				ssb.setSpan(new RelativeSizeSpan(0.75f), ssb.toString().length(), ssb.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				ssb.append("\n").append(context.getString(R.string.read_only));

				RadioButton rb = (RadioButton) inflater.inflate(R.layout.alert_dialog_radiobutton, null);
				rb.setText(ssb);
				rb.setId(TextViewHelper.generateViewId());

				if (checkedId < 0) {
					if (dir.getAbsolutePath().equals(currentDir))
						checkedId = rb.getId();
				}

				rb.setEnabled(false);
				rg.addView(rb);

				debugInfo += ssb.toString();
			}
		}

		// A disabled entry is not preselected; the first writable one is taken instead. With no
		// writable storage dirs nothing is selected.
		if (checkedId >= 0 && rg.findViewById(checkedId).isEnabled())
			rg.check(checkedId);
		else if (firstId >= 0)
			rg.check(firstId);

		MaterialDialog.Builder b = new MaterialDialog.Builder(context)
				.title(R.string.select_root_folder)
				.customView(content, true)
				.positiveText(R.string.set).callback(new MaterialDialog.ButtonCallback() {
					// Forwards to the listener as the positive button.
					@Override
					public void onPositive(MaterialDialog dialog) {
						// forward to the OK listener
						okButtonPressedListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
		if (forceCanCancel)
			b.negativeText(R.string.cancel);
		else b.cancelable(false);

		b.show();
	}
}
