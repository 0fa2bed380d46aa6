/*
 * Runs a file import as a state machine on a main-thread Handler: each message type advances one
 * step, and each service it starts reports back through a Messenger that wraps this handler. FILES
 * picks a target database and leads to FILES_WITH_DB, which runs GPXParserService. Picking the
 * new-database entry, or opening a DB3 file, leads to WARNING_FILES, which asks for a name and
 * then leads to FILES_WITH_DB or FILE_WITH_DB, which runs ImportDB3Service. FILE runs
 * UnZIPService. DONE and ERROR end the run by cancelling the shared progress dialog and finishing
 * the activity.
 */
package com.evrevia.activity.actions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;
import com.evrevia.activity.CacheListActivity;
import com.evrevia.activity.DropboxClientActivity;
import com.evrevia.activity.PocketQueryActivity;
import com.evrevia.cachedb.CacheDatabase;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.service.GPXParserService;
import com.evrevia.service.ImportDB3Service;
import com.evrevia.service.ServiceMessages;
import com.evrevia.service.UnZIPService;
import com.evrevia.ui.LoadingDialog;
import com.evrevia.util.ScreenUtils;
import com.evrevia.util.StorageDirs;
import com.evrevia.util.UriUtils;

import java.util.Vector;

@SuppressLint("HandlerLeak")
public class ImportMessageHandler extends Handler {
    /**
     * Cleared once the activity has been finished, so repeated DONE or ERROR messages finish it
     * only once.
     */
    private Activity activity;
    /**
     * One dialog serves the whole import. Steps that open their own dialog hide its progress, and
     * steps that start a service show it again.
     */
    final LoadingDialog progressDialog;

    public ImportMessageHandler(Activity activity) {
        this.progressDialog = com.evrevia.ui.LoadingDialog.create(activity, "", activity.getString(R.string.importing_file), true, false);
        this.progressDialog.setStyle(1);
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ServiceMessages.PROGRESS: // progress text
                progressDialog.setMessage(msg.obj.toString());
                break;
            case ServiceMessages.MESSAGE: // info
                Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case ServiceMessages.ERROR: // error, then finish like done
                Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            case ServiceMessages.DONE: // done
                progressDialog.cancel();
                if (activity != null) {
                    activity.finish();
                    activity = null;
                }
                break;
            case ServiceMessages.FILES: // choose the target database
                final Uri[] uris = (Uri[])msg.obj;
                progressDialog.hideProgress();
                Vector<String> databases = new Vector<String>();
                // The new-database entry is listed first, followed by the existing database names.
                // The callback compares the chosen text, not its index, with newDatabaseName: that
                // entry leads to WARNING_FILES to ask for a name, any other entry to FILES_WITH_DB
                // with that database.
                databases.add(CacheDatabase.newDatabaseName);
                databases.addAll(CacheDatabase.loadDatabaseFiles().keySet());

                new MaterialDialog.Builder(activity)
                        .title(R.string.import_into)
                        .items(databases.toArray(new String[]{}))
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence items) {
                                String db = items.toString();
                                if (db.equals(CacheDatabase.newDatabaseName))
                                    sendMessage(ServiceMessages.createWarningFilesMessage(uris));
                                else
                                    sendMessage(ServiceMessages.createFilesWithDbMessage(uris, db));
                            }
                        })
                        .cancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                sendMessage(ServiceMessages.createDoneMessage());
                            }
                        })
                        .show();
                break;
            case ServiceMessages.WARNING_FILES: // ask for a new database name
                final Uri[] fileUris = (Uri[])msg.obj;
                progressDialog.hideProgress();
                // The first file's display name pre-fills the field. A null name becomes an empty
                // field.
                String defaultName = UriUtils.getDisplayName(fileUris[0]);
                if (defaultName == null) {
                    defaultName = "";
                }
                final EditText input = (EditText)LayoutInflater.from(activity).inflate(R.layout.alert_dialog_edittext, null);
                input.setText(defaultName);

                new MaterialDialog.Builder(activity)
                        .title(R.string.enter_new_db_name)
                        .customView(input, true)
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.ok)
                        .autoDismiss(false)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                sendMessage(ServiceMessages.createDoneMessage());
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                String db = input.getText().toString();
                                // For an existing name, a toast is shown and WARNING_FILES is
                                // posted again with the same files, which opens a fresh name
                                // dialog once this one is dismissed.
                                if (CacheStore.databaseExists(db)) {
                                    Toast.makeText(activity, activity.getString(R.string.db_X_already_exists, db), Toast.LENGTH_LONG).show();
                                    sendMessage(ServiceMessages.createWarningFilesMessage(fileUris));
                                } else if (UriUtils.getUriType(fileUris[0]).equals(UriUtils.UriType.DB3)) {
                                    sendMessage(ServiceMessages.createFileWithDbMessage(fileUris[0], db));
                                } else {
                                    CacheDatabase.createDatabase(db, false);
                                    sendMessage(ServiceMessages.createFilesWithDbMessage(fileUris, db));
                                }
                                dialog.dismiss();
                            }
                        })
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Hides the soft keyboard on every way out of the dialog, since it
                                // is opened explicitly after show.
                                ScreenUtils.hideKeyboard(input, 0);
                            }
                        })
                        .cancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                sendMessage(ServiceMessages.createDoneMessage());
                                dialog.dismiss();
                            }
                        })
                        .show();
                // Requesting the keyboard right after show makes the name field ready for typing.
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, 0);
                break;
            case ServiceMessages.FILES_WITH_DB: // start the GPX parser
                progressDialog.showProgress();
                // FILES_WITH_DB carries an Object[] of {Uri[] files, String database}.
                // FILE_WITH_DB uses the same layout, but with a single Uri in the first slot.
                Uri[] files = (Uri[])((Object[])msg.obj)[0];
                String getDatabase = (String)((Object[])msg.obj)[1];

                Intent i = new Intent(activity, GPXParserService.class)
                        .putExtra("com.evrevia.extra.gpx_uri", files)
                        .putExtra("com.evrevia.extra.database", getDatabase)
                        .putExtra("MESSENGER", new Messenger(this));
                activity.startService(i);
                break;
            case ServiceMessages.FILE: // unpack an archive
                progressDialog.showProgress();
                // Archives are unpacked into the databases directory.
                String outputDir = StorageDirs.getDatabasesDirectory().getAbsolutePath() + "/";
                Intent i2 = new Intent(activity, UnZIPService.class)
                        .putExtra("com.evrevia.extra.archive_uri", (Uri)msg.obj)
                        .putExtra("com.evrevia.extra.output_dir", outputDir)
                        .putExtra("MESSENGER", new Messenger(this));
                activity.startService(i2);
                break;
            case ServiceMessages.FILE_WITH_DB: // import a DB3 file
                progressDialog.showProgress();
                Uri db3 = (Uri)((Object[])msg.obj)[0];
                String getDatabase2 = (String)((Object[])msg.obj)[1];

                Intent i3 = new Intent(activity, ImportDB3Service.class)
                        .putExtra("com.evrevia.extra.db3_uri", db3)
                        .putExtra("com.evrevia.extra.database", getDatabase2)
                        .putExtra("MESSENGER", new Messenger(this));
                activity.startService(i3);
                break;
            case ServiceMessages.DATABASE: // imported, open the cache list
                // When the pocket query or Dropbox screen is active, the cache list opens in the
                // current task and those screens are reset. Otherwise it opens in a new task with
                // NO_HISTORY, so it is not kept on the back stack after the user leaves it.
                if (PocketQueryActivity.isActive() || DropboxClientActivity.isActive()) {
                    String activeDb = msg.obj.toString();
                    Intent resultIntent = new Intent(activity, CacheListActivity.class)
                            .putExtra("com.evrevia.extra.database", activeDb);
                    activity.startActivity(resultIntent);

                    PocketQueryActivity.clearState();
                    DropboxClientActivity.bindItemClickListener();
                } else {
                    String activeDb = msg.obj.toString();
                    Intent resultIntent = new Intent(activity, CacheListActivity.class)
                            .putExtra("com.evrevia.extra.database", activeDb)
                            .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(resultIntent);
                }
                break;
        }
        super.handleMessage(msg);
    }
}
