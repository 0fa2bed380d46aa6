/*
 * Fetches the session's log drafts on a background thread behind a progress dialog. The dialog
 * shows text sent through progress updates, and a cancel request cancels the session's pending
 * requests. The result is null when loading fails or is cancelled.
 */
package com.evrevia.cache.task;

import android.content.Context;

import com.evrevia.R;
import com.evrevia.geocache.DraftLog.FieldNoteResult;
import com.evrevia.sync.ProgressTask;
import com.evrevia.util.TraceLog;
import com.evrevia.web.GeocachingSession;

import java.util.concurrent.ExecutionException;

public class FieldNoteLoadTask extends ProgressTask {

    public FieldNoteLoadTask(Context context) {
        super(context, context.getString(R.string.loading_fieldnotes), true);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadFieldNotes(params);
    }

    protected FieldNoteResult loadFieldNotes(Object... params) {
        FieldNoteResult result = null;

        try {
            result = GeocachingSession.getLogDrafts();

        } catch (ExecutionException x) {
            TraceLog.logDebug("Canceled");

        } catch (Exception x) {
            TraceLog.logException(x);
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Only the first value is used, and it must be a String.
        if (values.length > 0)
            progressDialog.updateMessage((String) values[0]);
    }

    @Override
    protected void onCancelRequested() {
        GeocachingSession.cancelRequests();
    }
}
