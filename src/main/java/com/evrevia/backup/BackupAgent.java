/*
 * Backs up and restores three shared-preferences files under a single helper key, registered when
 * the agent is created. Backup and restore each write a debug trace and then hand off to the
 * helper base class, which runs the registered helper.
 */
package com.evrevia.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import com.evrevia.util.TraceLog;

import java.io.IOException;

public class BackupAgent extends BackupAgentHelper {
    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        TraceLog.logDebug("Backup Backup");
        super.onBackup(oldState, data, newState);
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        TraceLog.logDebug("Backup Restore");
        super.onRestore(data, appVersionCode, newState);
    }

    @Override
    public void onCreate() {
        TraceLog.logDebug("Backup onCreate");
        // The key groups these files in the backup data, so restore matches them to this helper
        // only under the same key.
        addHelper("com.evrevia", new SharedPreferencesBackupHelper(this, "com.evrevia_preferences", "MapActivity", "pocketqueries"));
    }
}
