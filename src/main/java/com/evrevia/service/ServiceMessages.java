/*
 * Builds Message objects whose what field is one of the codes below and whose obj field carries
 * the payload. The messages are created without a target handler, so the caller delivers them
 * through a Messenger. The receiver switches on what and casts obj.
 */
package com.evrevia.service;

import android.net.Uri;
import android.os.Message;

public class ServiceMessages {

    /**
     * Codes must stay distinct; they are not in numeric order, because FILE is 103 and is declared
     * after 107.
     */
    public static final int PROGRESS = 0;
    public static final int MESSAGE = 1;
    public static final int ERROR = 2;
    public static final int FILES = 100;
    public static final int WARNING_FILES = 101;
    public static final int FILES_WITH_DB = 102;
    public static final int LONG_MESSAGE = 104;
    public static final int INT_MESSAGE = 105;
    public static final int DATABASE = 106;
    public static final int FILE_WITH_DB = 107;
    public static final int FILE = 103;
    public static final int DONE = 255;

    public static Message createFilesMessage(Uri[] files) {
        return Message.obtain(null, FILES, files);
    }

    public static Message createWarningFilesMessage(Uri[] files) {
        return Message.obtain(null, WARNING_FILES, files);
    }

    public static Message createFileMessage(Uri file) {
        return Message.obtain(null, FILE, file);
    }

    public static Message createFilesWithDbMessage(Uri[] files, String database) {
        // Payload is a two-element Object[]: index 0 holds the Uri array and index 1 the database
        // name, and the receiver must unpack them by position.
        return Message.obtain(null, FILES_WITH_DB, new Object[] {files, database});
    }

    public static Message createFileWithDbMessage(Uri file, String database) {
        return Message.obtain(null, FILE_WITH_DB, new Object[] {file, database});
    }

    public static Message createDoneMessage() {
        // Carries no payload and signals that no further messages follow.
        return Message.obtain(null, DONE);
    }

    public static Message createErrorMessage(Exception e) {
        return Message.obtain(null, ERROR, e);
    }

    public static Message createProgressMessage(String progress) {
        return Message.obtain(null, PROGRESS, progress);
    }

    public static Message createSuccessMessage(String message) {
        return Message.obtain(null, MESSAGE, message);
    }

    public static Message createLongMessage(long message) {
        // The long is autoboxed, so obj holds a Long; createIntMessage likewise stores an Integer.
        return Message.obtain(null, LONG_MESSAGE, message);
    }

    public static Message createIntMessage(int message) {
        return Message.obtain(null, INT_MESSAGE, message);
    }

    public static Message createDatabaseMessage(String message) {
        return Message.obtain(null, DATABASE, message);
    }

}
