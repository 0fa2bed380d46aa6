/*
 * Base for background tasks that show a wait dialog from construction until the result arrives.
 * onPostExecute hands the result to delegate, if one is set, and then dismisses the dialog.
 */
package com.evrevia.gcapi_common;

import android.content.Context;
import android.os.AsyncTask;

import core.app.dialog.WaitDialog;

public abstract class WakeLockTask extends AsyncTask<Object, Object, Object> {

    public Context context;
    public WaitDialog dialog;
    public ITaskDelegate delegate;

    public WakeLockTask(Context context, String name) {
        super();
        this.context = context;
        // Shown in the constructor, so creating the task shows the dialog even before execute
        // runs; the message resource takes name as its argument.
        dialog = WaitDialog.show(this.context, "", this.context.getString(2131755013, name), true, false, dialog -> {

        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPostExecute(Object result) {
        // delegate is optional and has to be set before the task finishes for it to receive the
        // result.
        if (delegate != null) {
            delegate.done(result);
        }
        if (dialog != null) dialog.dismiss();
    }
}
