/*
 * Base for services that report back to the caller through a Messenger passed in the "MESSENGER"
 * extra. Subclasses call super.onHandleIntent first so the report methods have a target. Each
 * report method wraps a ServiceMessages factory and passes the result to send.
 */
package com.evrevia.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evrevia.util.TraceLog;

public abstract class MessengerIntentService extends IntentService {

    /**
     * Kept across intents; it is only replaced when extras exist, so an intent without extras
     * reuses the previous messenger.
     */
    protected Messenger replyMessenger;

    public MessengerIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.getExtras() != null) {
            replyMessenger = (Messenger) intent.getExtras().get("MESSENGER");
        }
    }

    /**
     * Drops the message when there is no messenger. A RemoteException, such as when the receiving
     * side is gone, is logged rather than thrown, so reporting never aborts the work.
     */
    private void send(Message message) {
        if (replyMessenger != null) {
            try {
                replyMessenger.send(message);
            } catch (RemoteException e) {
                TraceLog.logException(e);
            }
        }
    }

    protected Messenger getMessenger() {
        return replyMessenger;
    }

    protected void reportError(Exception e) {
        send(ServiceMessages.createErrorMessage(e));
    }

    protected void reportProgress(String progress) {
        send(ServiceMessages.createProgressMessage(progress));
    }

    protected void reportSuccess(String message) {
        send(ServiceMessages.createSuccessMessage(message));
    }

    protected void reportDone() {
        send(ServiceMessages.createDoneMessage());
    }

    protected void reportFiles(Uri[] files) {
        send(ServiceMessages.createFilesMessage(files));
    }

    protected void reportDatabase(String database) {
        send(ServiceMessages.createDatabaseMessage(database));
    }

}
