/*
 * Base for background tasks that show a loading dialog from construction until completion and
 * deliver the result to an optional callback on the UI thread. Subclasses implement the background
 * work and call throwIfCancelled to stop once the user has cancelled the dialog.
 */
package com.evrevia.sync;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.evrevia.R;
import com.evrevia.ui.LoadingDialog;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public abstract class ProgressTask extends AsyncTask<Object, Object, Object>
{
	protected boolean cancelled = false;
	protected Context context;
	private ResultCallback callback;
	protected LoadingDialog progressDialog;
	protected String message;

	/**
	 * @param cancelable whether the user should be allowed to cancel the dialog
	 */
	public ProgressTask(Context context, String message, boolean cancelable)
	{
		this.context = context;
		this.message = message;
		// The dialog appears as soon as the task is built, before execute; its cancel listener
		// sets the flag and calls the overridable hook.
		this.progressDialog = LoadingDialog.show(this.context, "", this.context.getString(R.string.X_please_wait, this.message), true, cancelable, new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialogInterface)
			{
				cancelled = true;
				onCancelRequested();
			}
		});
	}

	protected void onCancelRequested()
	{
		
	}
	
	protected void throwIfCancelled() throws ExecutionException
	{
		if (cancelled)
		{
			// Surfaces cancellation as a checked ExecutionException that background code must
			// declare or handle.
			throw new ExecutionException(new CancellationException());
		}
	}

	public ProgressTask(Context context, String message)
	{
		this(context, message, false);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		if (callback != null)
			callback.onResult(result);
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * The callback must be stored before execute, since onPostExecute reads it once the work
	 * finishes.
	 */
	public void executeWithCallback(ResultCallback callback, Object... params)
	{
		this.callback = callback;
		this.execute(params);
	}
}
