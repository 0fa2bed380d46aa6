/*
 * Extends the progress task with byte-count progress: it installs a Messenger on GcApiClient whose
 * handler rewrites the dialog message as size messages arrive, and removes it when the task
 * finishes. Because the messenger is a single static field, the most recently constructed task
 * receives the progress.
 */
package com.evrevia.sync.progress;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.evrevia.api.GcApiClient;
import com.evrevia.service.ServiceMessages;
import com.evrevia.sync.ProgressTask;
import com.evrevia.util.FileUtils;

public abstract class MessengerProgressTask extends ProgressTask {
    public MessengerProgressTask(Context context, String message, boolean cancelable) {
        super(context,message,cancelable);
        // new Handler() binds to the looper of the constructing thread, so the task must be built
        // on a thread that has one, normally the UI thread.
        GcApiClient.progressMessenger = new Messenger(new Handler() {
            long totalBytes = 0;

            @Override
            public void handleMessage(Message m) {
                switch (m.what) {
                    case ServiceMessages.LONG_MESSAGE:
                        totalBytes = (Long) m.obj;
                        break;
                    case ServiceMessages.INT_MESSAGE:
                        int donesofar = (int) m.obj;
                        // With no known total only the running size is shown; otherwise both sizes
                        // are shown separated by a slash.
                        if (totalBytes == 0)
                            progressDialog.setMessage(MessengerProgressTask.this.message + "\r\n"
                                    + FileUtils.formatSize(donesofar));
                        else
                            progressDialog.setMessage(MessengerProgressTask.this.message
                                    + "\r\n" + FileUtils.formatSize(donesofar)
                                    + " / " + FileUtils.formatSize(totalBytes));
                        break;
                }

            }

        });
    }

    public MessengerProgressTask(Context context, String message) {
        this(context, message, false);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Cleared before the base class runs the callback and dismisses the dialog.
        GcApiClient.progressMessenger = null;
        super.onPostExecute(result);
    }
}
