package com.evrevia.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evrevia.R;
import com.evrevia.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Moves or copies a storage folder to a new location, reporting the outcome through a callback.
 */
public class FileMover {

	/**
	 * Moves the contents of one folder to another. If no maps directory is given, a plain
	 * {@link java.io.File#renameTo(java.io.File)} is tried first; otherwise, or if renaming fails,
	 * the files are copied or moved one by one in an AsyncTask.
	 *
	 * @param src folder to move files from
	 * @param dst folder to move files to
	 * @param mapsDir map directory
	 * @param context calling context
	 * @param allowMoveOperationAsWell if false, source will not be deleted
	 * @param callback is being called after everything has finished - result is true, if operation succeeded
	 * completely
	 */
	public static void moveFiles(final File src, final  File dst, final File mapsDir, final Context context, final boolean allowMoveOperationAsWell, final com.evrevia.sync.ResultCallback callback) {
		// Canonical paths resolve symlinks and relative parts. An IOException falls through to the
		// normal move.
		try {
			// early exit if source and destination are the same
			if (src.getCanonicalPath().equals(dst.getCanonicalPath())) {
				callback.onResult(true);
				return; // nothing to do
			}
		} catch (IOException ex) { ; }

		// With a maps directory, whole-folder rename is skipped and files are always handled one
		// by one.
		if (mapsDir == null) {
			// try to rename first (may fail if cross filesystems)
			if (src.renameTo(dst)) {
				callback.onResult(true);
				return;
			}

			try {
				// try again with canonical paths
				if (src.getCanonicalFile().renameTo(dst.getCanonicalFile())) {
					callback.onResult(true);
					return;
				}
			} catch (IOException ex) {
				; // ignore
			}
		}

		// The dialog is created on the calling thread before execute. The execute arguments are
		// not read; the captured finals are used instead.
		new AsyncTask<File, String, Boolean>() {
			/**
			 * remember progress dialog
			 */
			final LoadingDialog dialog = LoadingDialog.show(context, "", context.getString(R.string.copying_data_please_wait), true);

			@Override
			protected Boolean doInBackground(File... params) {

				Vector<File[]> files = new Vector<File[]>();
				FileUtils.collectFiles(src, dst, mapsDir, files);

				// Stops at the first failing file. Files already handled stay at the destination
				// and the source is kept.
				for (File[] f : files) {
					publishProgress(f[1].getName());

					try {
						// make sure the target's parent directories exist
						FileUtils.mkParentDirs(f[1]);
						if (allowMoveOperationAsWell) {
							// move
							FileUtils.move(f[0], f[1]);
						} else {
							// copy elsewhere
							FileUtils.copyFile(f[0], f[1]);
						}
					} catch (Exception ex) {
						return false;
					}
				}
				// The source is removed only after every file succeeded.
				if (allowMoveOperationAsWell) {
					// remove the source directory now
					FileUtils.deleteDirectory(src);
				}
				return true;
			}

			@Override
			protected void onProgressUpdate(String... values) {
				if (values.length > 0)
					dialog.setMessage(context.getString(R.string.copying_X, values[0]));
			}

			@Override
			protected void onPostExecute(Boolean result) {
				onFinished(result);
			}

			protected void onFinished(Boolean result) {
				dialog.dismiss();
				// A null result counts as failure.
				if (result == null || !result) {
					Toast.makeText(context, context.getString(R.string.done), Toast.LENGTH_LONG).show();
					callback.onResult(false);
				} else {
					callback.onResult(true);
				}
			}
		}.execute(src, dst, mapsDir);
	}
}
