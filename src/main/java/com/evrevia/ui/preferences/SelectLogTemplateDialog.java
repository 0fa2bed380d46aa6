/*
 * Lists the log templates stored in the content provider and opens CreateLogTemplateActivity for
 * the one the user picks, or a blank one for the create entry. showDialog reloads two parallel
 * lists on every open: templateTitles holds the display strings and templateValues holds the row
 * data at the same index. When no templates exist, the activity starts at once with no dialog.
 * configureDialog then replaces the base dialog's title and buttons with a bare list. Its adapter
 * picks a row layout by splitting each title on "###".
 */
package com.evrevia.ui.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.CreateLogTemplateActivity;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.logtype.LogType;

import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class SelectLogTemplateDialog extends BaseDialogPreference {

	public SelectLogTemplateDialog(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	public SelectLogTemplateDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The two lists share indexes for real templates; templateTitles also ends with a separator
	 * and the create entry, so it can be up to two entries longer.
	 */
	final Vector<ContentValues> templateValues = new Vector<ContentValues>();
	final Vector<String> templateTitles = new Vector<String>();

    @Override
	protected void configureDialog(MaterialDialog.Builder builder) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), 0, templateTitles.toArray(new String[templateTitles.size()])) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent){
				View ret = null;
				final String s = getItem(position);
				// The "###" split yields one part for the create entry, two blank parts for the
				// separator "   ###   ", and name and log style for each template.
				final String[] templateColums = s.split("###");
				if (templateColums.length == 1) {
					ret = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_list_item, null);
					TextView t = (TextView)ret;
					t.setText(templateColums[0]);
					t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				} else if(StringUtils.isBlank(templateColums[0]) && StringUtils.isBlank(templateColums[1])) {
					ret = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_list_item_sep, null);
				} else {
					ret= LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_list_item_3col, null);

					// Any failure while resolving or showing the log-type icon is ignored, and the
					// row is still shown without an icon.
					try {
						LogType logType = LogType.fromName(templateValues.get(position).getAsString("Type"));
						ImageView img = (ImageView)ret.findViewById(R.id.icon);
						img.setImageDrawable(logType.getIcon());
					}
					catch (Exception exc) { }
					final TextView left = (TextView)ret.findViewById(R.id.left),
							right = (TextView)ret.findViewById(R.id.right);
					left.setText(templateColums[0]);
					right.setText(templateColums[1]);
				}
				return ret;
			}

		};

		// Manual dismissal plus null title and buttons leaves a plain list; the dialog closes only
		// in the selection callback or through cancel.
		builder
			.autoDismiss(false)
			.title((CharSequence)null)
			.positiveText((CharSequence)null)
			.negativeText(null)
			.cancelable(true)
		    .adapter(adapter, new MaterialDialog.ListCallback() {
                @Override
                public void onSelection (MaterialDialog dialog, View view, int index, CharSequence charSequence) {
                    boolean dialogDismiss = false;

                    // With two templates the titles are [t0, t1, separator, create]: index 3
                    // matches the create text, indexes 0 and 1 pass the size check, and index 2
                    // (the separator) does nothing and leaves the dialog open.
                    if(templateTitles.get(index).equals(getContext().getString(R.string.create_new_template))) {
                        Intent editTemplateActivity = new Intent(getContext(), CreateLogTemplateActivity.class);
                        getContext().startActivity(editTemplateActivity);
                        dialogDismiss = true;
                    } else if (index < templateValues.size()) {
                        ContentValues values = templateValues.get(index);
                        Intent editTemplateActivity = new Intent(getContext(), CreateLogTemplateActivity.class)
                                .putExtra("com.evrevia.extra.logtemplate_id", values.getAsInteger("_id"));

                        getContext().startActivity(editTemplateActivity);
                        dialogDismiss = true;
                    }
                    if(dialogDismiss)
                        SelectLogTemplateDialog.this.dialog.dismiss();
                }
		    });
	}

    @Override
	protected void showDialog(Bundle state) {

		// Both lists are rebuilt on each open, so templates added since the last one appear.
		templateTitles.clear();
		templateValues.clear();

		Cursor templates = MainApplication.getAppContentResolver().query(GCDContentProvider.templatesUri, new String[] {
				// Columns
				"TemplateName", "LogStyle", "Type",
				"Comment", "Favorite", "_id"
		}, null, null, "_id" /*order*/);
		if(templates.moveToFirst()) {
			do {
				// The row is ordered by _id; the title joins TemplateName and LogStyle with the
				// "###" marker that getView splits on.
				templateTitles.add(templates.getString(0) + "###" + templates.getString(1));

				ContentValues values = new ContentValues();
				values.put("LogStyle", templates.getString(1));
				values.put("Type", templates.getString(2));
				values.put("Comment", templates.getString(3));
				values.put("Favorite", templates.getInt(4));
				values.put("_id", templates.getInt(5));

				templateValues.add(values);
			} while(templates.moveToNext());
			// The separator is added only when at least one template row was read.
			templateTitles.add("   ###   ");
		}
		templates.close();

		templateTitles.add(getContext().getString(R.string.create_new_template));

		// With an empty table, the create activity opens directly and no dialog is shown.
		if(templateValues.size() == 0) {
			Intent editTemplateActivity = new Intent(getContext(), CreateLogTemplateActivity.class);
			getContext().startActivity(editTemplateActivity);
		} else {
			super.showDialog(state);
		}
	}

    @Override
	protected void onBindView(View view) {
		super.onBindView(PreferenceViewUtils.applyTitleColor(view));
	}
}
