/*
 * Shows the stored field notes in a sticky-header list fed by a loader, and lets the user drop a
 * pending note, export all notes as a shared text file, reload them through FieldNoteLoadTask, or
 * clear submitted ones. The loader's cursor goes into the adapter, whose view binder turns raw
 * columns into icons, formatted dates and counts. The click, sync, share and clear handlers all
 * return early while FieldnoteUploader.isUploading() is true. A snackbar mirrors upload state; it
 * is refreshed on resume and on each CompoundFilter event from the app event bus, which the
 * activity joins in onCreate and leaves in onDestroy.
 */
package com.evrevia.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.EventListenerAdapter;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.cache.task.FieldNoteLoadTask;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.fieldnotes.FieldNoteStore;
import com.evrevia.event.CompoundFilter;
import com.evrevia.geocache.DraftLog;
import com.evrevia.logtype.LogType;
import com.evrevia.sync.FieldnoteUploader;
import com.evrevia.sync.ResultCallback;
import com.evrevia.theme.ThemeUtils;
import com.evrevia.ui.adapters.FieldNoteHeaderAdapter;
import com.evrevia.util.AuthUtils;
import com.evrevia.util.DateFormatter;
import com.evrevia.util.StorageDirs;
import com.evrevia.util.TraceLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FieldNotesActivity extends BaseLocationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fieldnotes);

        final StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.emptyview));
        // Columns and view ids pair up by position, so "Name" fills txt_cachename, and so on down
        // both arrays. The cursor starts as null and arrives later from the loader.
        final FieldNoteHeaderAdapter adapter = new FieldNoteHeaderAdapter(this,
                R.layout.listitem_fieldnote,
                null,
                new String[]{
                        "Name",
                        "Code",
                        "Date",
                        "Type",
                        "Favorite",
                        "Dropped",
                        "Dipped",
                        "ImageCount"
                },
                new int[]{
                        R.id.txt_cachename,
                        R.id.txt_gccode,
                        R.id.txt_date,
                        R.id.icon_log,
                        R.id.icon_favorite,
                        R.id.txt_drop_cnt,
                        R.id.txt_dip_cnt,
                        R.id.txt_image_cnt
                },
                0);

        // Returning true means the binder filled the view itself; returning false lets
        // SimpleCursorAdapter's default binding run, which is what happens for Name and Code
        // through the default case.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                switch (cursor.getColumnName(columnIndex)) {
                    case "Type": {
                        ((ImageView) view.findViewById(R.id.icon_log)).setImageDrawable(LogType.fromName(cursor.getString(columnIndex)).getIcon());
                        return true;
                    }

                    // The stored date string is parsed and reformatted. On a ParseException the
                    // binder returns false, so the default binding shows the raw stored string
                    // instead.
                    case "Date": {
                        try {
                            ((TextView) view.findViewById(R.id.txt_date)).setText(DateFormatter.formatMediumDateTime(DateFormatter.parseDateTime(cursor.getString(columnIndex))));
                        } catch (ParseException e) {
                            return false;
                        }

                        return true;
                    }

                    case "Favorite": {
                        // Only a stored value of exactly 1 shows the favourite icon; any other
                        // value hides it.
                        view.findViewById(R.id.icon_favorite).setVisibility(cursor.getInt(columnIndex) == 1 ? View.VISIBLE : View.GONE);
                        return true;
                    }

                    // The stored list is expected to be wrapped in one enclosing character at each
                    // end. For "[a, b]" the ends are stripped to "a, b", which splits into 2 items
                    // and shows "2x"; "[]" strips to empty, so the count is 0 and both count and
                    // icon are hidden. The icon is not a bound view, so it is reached through the
                    // row via the parent.
                    case "Dropped": {
                        String dropVal = cursor.getString(columnIndex);
                        String[] drops = new String[0];
                        if (StringUtils.isNotEmpty(dropVal)) {
                            dropVal = dropVal.substring(1, dropVal.length() - 1).trim();
                            if (StringUtils.isNotEmpty(dropVal)) {
                                drops = dropVal.split(",");
                            }
                        }

                        ((ViewGroup) view.getParent()).findViewById(R.id.txt_drop_cnt).setVisibility(drops.length > 0 ? View.VISIBLE : View.GONE);
                        ((ViewGroup) view.getParent()).findViewById(R.id.icon_drop).setVisibility(drops.length > 0 ? View.VISIBLE : View.GONE);
                        ((TextView) ((ViewGroup) view.getParent()).findViewById(R.id.txt_drop_cnt)).setText(Integer.toString(drops.length) + "x");

                        return true;
                    }

                    // Same parsing as the dropped list: the enclosing characters are stripped and
                    // the rest is split on commas, so "[x]" gives 1 and "1x".
                    case "Dipped": {
                        String dipVal = cursor.getString(columnIndex);
                        String[] dips = new String[0];
                        if (StringUtils.isNotEmpty(dipVal)) {
                            dipVal = dipVal.substring(1, dipVal.length() - 1).trim();
                            if (StringUtils.isNotEmpty(dipVal)) {
                                dips = dipVal.split(",");
                            }
                        }

                        ((ViewGroup) view.getParent()).findViewById(R.id.txt_dip_cnt).setVisibility(dips.length > 0 ? View.VISIBLE : View.GONE);
                        ((ViewGroup) view.getParent()).findViewById(R.id.icon_dip).setVisibility(dips.length > 0 ? View.VISIBLE : View.GONE);
                        ((TextView) ((ViewGroup) view.getParent()).findViewById(R.id.txt_dip_cnt)).setText(Integer.toString(dips.length) + "x");

                        return true;
                    }

                    case "ImageCount": {
                        // A count of 0 hides both the count text and the image icon; any positive
                        // count shows it as, for example, "3x".
                        int count = cursor.getInt(columnIndex);
                        ((ViewGroup) view.getParent()).findViewById(R.id.txt_image_cnt).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                        ((ViewGroup) view.getParent()).findViewById(R.id.icon_images).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                        ((TextView) ((ViewGroup) view.getParent()).findViewById(R.id.txt_image_cnt)).setText(Integer.toString(count) + "x");
                        return true;
                    }

                    default: {
                        return false;
                    }
                }
            }
        });

        listView.setAdapter(adapter);

        // Loader 0 is created once and is then reused by the LoaderManager across configuration
        // changes, so its cursor keeps flowing into the same adapter.
        getSupportLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks() {
            @Override
            public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
                return FieldNoteStore.createLoader(FieldNotesActivity.this);
            }

            @Override
            public void onLoadFinished(Loader loader, Object data) {
                // changeCursor replaces the adapter's cursor and closes the previous one, so old
                // result sets are not leaked as the loader delivers new data.
                applyCursor(loader, (Cursor) data);
            }

            private void applyCursor(Loader<Cursor> loader, Cursor cursor) {
                ((SimpleCursorAdapter) listView.getAdapter()).changeCursor(cursor);
            }

            // swapCursor(null) detaches the cursor without closing it, because at reset the loader
            // still owns and closes that cursor.
            @Override
            public void onLoaderReset(Loader loader) {
                ((SimpleCursorAdapter) listView.getAdapter()).swapCursor(null);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {

                // cant do anything while upload is in progress
                if (FieldnoteUploader.isUploading()) return;

                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                // Only rows whose eighth column holds 0 offer the cancel dialog; clicks on other
                // rows do nothing.
                if (cursor.getInt(7) == 0) {
                    new MaterialDialog.Builder(FieldNotesActivity.this)
                            .content(R.string.cancel_this_pending_fn)
                            .positiveText(R.string.yes)
                            .negativeText(R.string.no)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog death) {
                                    // Deletes the log by the list row id, which was captured as
                                    // final so the dialog callback can use it later.
                                    FieldnoteUploader.deleteLog(id);
                                }
                            }).show();
                }
            }
        });
        // Registering here makes onEventMainThread receive CompoundFilter events. It is balanced
        // by the unregister in onDestroy, so events do not reach a destroyed activity.
        MainApplication.registerEventBus(this);
    }

    @Override
    public void onDestroy() {
        MainApplication.unregisterEventBus(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the error bar each time the screen returns, because the upload state may
        // have changed while the activity was in the background.
        updateSyncStatus();
    }

    private void updateSyncStatus() {
        // The error bar appears only when no upload is running and items are still pending. It is
        // indefinite and cannot be swiped away, and its dismissal wakes the upload worker or starts
        // it again.
        if (!FieldnoteUploader.isUploading() && FieldnoteUploader.pendingCount() > 0) {
            SnackbarManager.show(Snackbar.with(this)
                    .text(getString(R.string.error_submitting_logs))
                    .color(ThemeUtils.getErrorColor())
                    .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                    .swipeToDismiss(false)
                    .actionLabel(getString(R.string.retry))
                    .eventListener(new EventListenerAdapter() {
                        @Override
                        public void onDismiss(Snackbar snackbarBuilder) {
                            FieldnoteUploader.wakeWorker();
                        }
                    }));
        } else {
            // With no pending items, or with an upload running, any snackbar currently shown by
            // SnackbarManager is removed.
            SnackbarManager.dismiss();
        }
    }

    /**
     * Delivered through the event bus joined in onCreate; each CompoundFilter event recomputes the
     * error bar from the uploader's current state.
     */
    public void onEventMainThread(CompoundFilter filter) {
        updateSyncStatus();
    }

    /**
     * Menu handler that gives up if ensureSignedIn returns false or if an upload is running.
     * Otherwise it loads notes through FieldNoteLoadTask and rebuilds the local store from the
     * result.
     */
    public void doOnlineSync(MenuItem item) {
        if (!AuthUtils.ensureSignedIn(this)) return;

        if (FieldnoteUploader.isUploading()) return;

        FieldNoteLoadTask task = new FieldNoteLoadTask(this);
        task.executeWithCallback(new ResultCallback() {
            @Override
            public void onResult(Object res) {
                // A null result leaves the store and the list untouched.
                if (res != null) {
                    FieldNoteStore.clearSubmitted();
                    // The result is a collection of DraftLog vectors; submitted notes are cleared
                    // first, then every draft in every vector is saved. After that deleteAll runs
                    // and the list adapter is told to redraw.
                    for (Vector<DraftLog> draftLogs : ((DraftLog.FieldNoteResult) res).values()) {
                        for (DraftLog draftLog : draftLogs) {
                            FieldNoteStore.saveDraftLog(draftLog);
                        }
                    }
                    FieldNoteStore.deleteAll();
                    StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(R.id.list);
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
            }
        }, (Object[]) null);
    }

    /**
     * Writes every field note, oldest first, to a cache file as CSV lines of code, date, type and
     * comment, then offers that file to other apps through a share chooser.
     */
    public void doShare(MenuItem item) {
        // don't do this while upload is in progress
        if (FieldnoteUploader.isUploading()) return;

        // export fieldnotes as csv
        Cursor c = null;
        FileWriter writer = null;
        try {
            File outputFile = StorageDirs.getCacheFile("geocache_visits.txt");
            writer = new FileWriter(outputFile);

            c = MainApplication.getAppContentResolver().query(GCDContentProvider.fieldNotesUri, new String[]{
                            "Code",
                            "Date",
                            "Type",
                            "Comment"
                    },
                    null,
                    null,
                    "Date ASC");

            // Example row: code ABC, comment say "hi" gives ABC,<ISO date>,<type>,"say ""hi"""
            // ended by CRLF. Quotes are doubled and CRLF inside comments becomes LF, so only
            // record ends use CRLF; a null comment becomes an empty quoted field.
            while (c.moveToNext()) {
                // "code,date,type,comment"
                writer.write(
                        c.getString(0) + "," +
                                DateFormatter.formatIsoMillis(DateFormatter.parseDateTime(c.getString(1))) + "," +
                                c.getString(2) + "," +
                                '"' + StringUtils.defaultString(c.getString(3)).replace("\r\n", "\n").replace("\"", "\"\"") + '"' + "\r\n");
            }
            // Closing before sharing makes sure the file is complete, and nulling the writer keeps
            // the finally block from closing it a second time.
            writer.close();
            writer = null;

            // FileProvider only builds a content URI for files under paths configured for this
            // authority; otherwise it throws, and the catch below handles that.
            Uri contentUri = FileProvider.getUriForFile(this, "com.evrevia.fieldnoteprovider", outputFile);
            Intent shareIntent = new Intent();
            shareIntent.setType("text/plain").
                    putExtra(Intent.EXTRA_STREAM, contentUri)
                    .setAction(Intent.ACTION_SEND).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_fns)));
        } catch (Exception ioe) {
            TraceLog.logException(ioe);
        } finally {
            if (writer != null) try {
                writer.close();
            } catch (IOException ioe) {
                // ignore
            }
            if (c != null) c.close();
        }
    }

    /**
     * After a yes in the confirmation dialog, removes submitted notes through clearSubmitted; a no
     * leaves everything as it is.
     */
    public void doClear(MenuItem item) {
        if (FieldnoteUploader.isUploading()) return;

        new MaterialDialog.Builder(this)
                .content(R.string.really_remove_fns)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog death) {
                        FieldNoteStore.clearSubmitted();
                    }
                }).show();
    }

    public void doShowMenu(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the field-notes menu, whose items call doOnlineSync, doShare and doClear by
        // name.
        getMenuInflater().inflate(R.menu.mnu_fieldnotes, menu);
        return super.onCreateOptionsMenu(menu);
    }

}
