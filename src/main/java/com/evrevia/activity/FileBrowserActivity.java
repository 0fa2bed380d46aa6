/*
 * Lets the user browse the file system and pick either a file or a folder, returning the choice as
 * a file URI in the result intent and finishing. Its options (start directory, selection mode,
 * extension filters, title, dialog look) live in fields annotated with the intent extra keys they
 * correspond to. onCreate picks a start directory, builds an adapter over the shared entries list,
 * wires the select button and list clicks, then fills the list. Every navigation step changes
 * currentDir and canGoUp and then calls refreshList, which rebuilds entries in place and notifies
 * the adapter.
 */
package com.evrevia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.Persisted;
import com.evrevia.theme.ThemeUtils;
import com.evrevia.util.DateFormatter;
import com.evrevia.util.DrawableCache;
import com.evrevia.util.FileUtils;
import com.evrevia.util.ScreenUtils;
import com.evrevia.util.StorageDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileBrowserActivity extends BaseLocationActivity {

    /**
     * Enthält das Parent-Verzeichnis in der angezeigten Liste
     */
    private final static File parentDir = new File("..");

    /**
     * The adapter is built over this same list instance, so refreshList clears and refills it
     * rather than replacing it.
     */
    private List<FileEntry> entries = new ArrayList<FileEntry>();
    private ArrayAdapter<FileEntry> adapter;

    /**
     * Whether the first row is the ".." entry; the click handler treats position 0 as "go up" only
     * while this is true.
     */
    @Persisted
    private boolean canGoUp = true;

    /**
     * A null value means no start directory was supplied, and setDefaultRoot picks one in
     * onCreate.
     */
    @Persisted
    @BundleField(key = "com.evrevia.extra.filebrowser_root")
    private File currentDir = null;

    @Persisted
    @BundleField(key = "com.evrevia.extra.filebrowser_mode")
    private SelectionMode selectionMode = SelectionMode.FOLDER;

    /**
     * Suffixes matched case-insensitively against file names; directories are listed regardless.
     */
    @Persisted
    @BundleField(key = "com.evrevia.extra.filebrowser_filter")
    private String[] fileFilters = new String[]{".gpx", ".zip", ".db3"};

    @Persisted
    @BundleField(key = "com.evrevia.extra.filebrowser_title")
    private String title = "";

    @Persisted
    @BundleField(key = "com.evrevia.extra.filebrowser_dialog")
    private Boolean dialogMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read straight from the intent before super.onCreate, so themeResId already holds the
        // dialog style when the base class's onCreate runs.
        if (getIntent().getExtras().getBoolean("com.evrevia.extra.filebrowser_dialog", false)) {
            themeResId = ThemeUtils.getStyleId("Dialog.ForActivity");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_filebrowser);

        // In dialog mode the content gets a dark themed background and 20dp of padding on each
        // side.
        if (dialogMode) {
            final View view = findViewById(android.R.id.content);
            final int padding = ScreenUtils.dpToPx(20.0F);
            findViewById(R.id.adwrapper_root).setBackgroundDrawable(DrawableCache.get(ThemeUtils.getThemedDrawable(R.drawable.background_holo_dark)));
            view.setPadding(padding, padding, padding, padding);
        }

        setTitle(title);

        // A start path that is a file is replaced by its folder, so listing always begins in a
        // directory.
        if (currentDir != null) {
            if (!currentDir.isDirectory()) {
                currentDir = currentDir.getParentFile();
            }
        } else {
            setDefaultRoot();
        }

        createAdapter();
        setupSelectButton();
        setupListView();
        refreshList();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Keeps every directory and only the files that pass the extension filter, sorted folders
     * first. Returns null when currentDir cannot be listed, for example when it is unreadable.
     */
    private File[] listFilteredFiles() {

        File[] allFiles = currentDir.listFiles();
        List<File> filteredFiles = new ArrayList<File>();

        if (allFiles != null) {
            for (File thisFile : allFiles) {
                if (thisFile.isDirectory() || matchesFilter(thisFile, fileFilters)) {
                    filteredFiles.add(thisFile);
                }
            }

            Collections.sort(filteredFiles, new FileSortComparator());

            return filteredFiles.toArray(new File[filteredFiles.size()]);
        }

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the default root directory
     */
    private void setDefaultRoot() {
        // Tries the configured storage root first, then external storage if it is a readable
        // directory, and falls back to "/" as the last choice.
        String storageRoot = StorageDirs.getStorageRoot();

        if ((storageRoot != null) && (storageRoot.length() > 0)) {
            File manualRoot = new File(storageRoot);
            if (manualRoot.isDirectory()) {
                currentDir = manualRoot;
            }
        }
        if (currentDir == null) {
            if (Environment.getExternalStorageDirectory().isDirectory() && Environment.getExternalStorageDirectory().canRead()) {
                currentDir = Environment.getExternalStorageDirectory();
            } else {
                currentDir = new File("/");
            }
        }
    }

    private void setupSelectButton() {

        Button selectFolderButton = (Button) findViewById(R.id.selectCurrentDirectoryButton);

        // FILE mode hides the button; in FOLDER mode the button returns currentDir itself as the
        // selection.
        if (selectionMode.equals(SelectionMode.FILE)) {
            selectFolderButton.setVisibility(View.GONE);
        } else {
            selectFolderButton.setVisibility(View.VISIBLE);
            selectFolderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnSelection(currentDir);
                }

            });
        }
    }

    private void setupListView() {

        ListView listView = (ListView) findViewById(R.id.fileListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In FOLDER mode files are listed only when they match the filters, and tapping
                // one still returns it.
                if (entries.get(position).file.isFile()) {
                    // This is a FILE, so return to the caller.
                    returnSelection(entries.get(position).file);
                } else {// This is a DIRECTORY, so update the file list, but first check for special selections.
                    boolean refresh = false;
                    // Example: from /storage/emulated/0 the parent is /storage/emulated, which is
                    // skipped to /storage. canGoUp is recomputed, so it turns false once "/" is
                    // reached, because "/" has no parent.
                    if (canGoUp && position == 0) { // Go up
                        currentDir = currentDir.getParentFile();
                        // For Lower API compatible we have to neglect emulated Storage and go to External
                        if (currentDir.getAbsolutePath().equals("/storage/emulated")) {
                            currentDir = currentDir.getParentFile();
                        }
                        canGoUp = currentDir.getParent() != null;
                        refresh = true;
                    } else {
                        // Entering a listed directory always allows going back up; a
                        // /storage/emulated entry is redirected to the external storage directory
                        // instead.
                        if (entries.get(position).isDirectory()) {
                            currentDir = entries.get(position).file;
                            canGoUp = true;
                            refresh = true;
                            // For Lower API compatible we have to neglect emulated Storage and go to External
                            if (currentDir.getAbsolutePath().equals("/storage/emulated")) {
                                currentDir = Environment.getExternalStorageDirectory();
                            }
                        }
                    }
                    if (refresh) {
                        refreshList();
                    }
                }
            }

        });
    }

    /**
     * Executed when the user chooses a file or directory. Formats the return Intent and finishes the Activity.
     *
     * @param returnFile The chosen File
     */
    private void returnSelection(File returnFile) {
        // Reuses the launching intent, so the caller's own extras come back alongside the selected
        // URI.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("com.evrevia.extra.filebrowser_uri", Uri.fromFile(returnFile));
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Clears the listview and reloads it, taking filters into account.
     */
    private void refreshList() {
        // The parent row is only offered while the current directory has a parent.
        canGoUp = canGoUp && currentDir.getParent() != null;
        File[] filteredFiles = listFilteredFiles();
        entries.clear();

        // Even when the folder cannot be listed, the ".." row is still offered, so the user can
        // leave it.
        if (filteredFiles == null) {
            if (canGoUp) {
                entries.add(new FileEntry(parentDir));
            }
        } else {
            if (canGoUp) {
                entries.add(new FileEntry(parentDir));
            }

            for (int i = 0; i < filteredFiles.length; i++) {
                entries.add(new FileEntry(filteredFiles[i]));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        ((TextView) findViewById(R.id.currentDirectoryTextView)).setText(getString(R.string.current_dir_X, currentDir.getAbsolutePath()));

    }

    /**
     * Checks whether the filters allow a file to be displayed.
     *
     * @param theFile the file to check
     * @param filterList the accepted file endings
     * @return Flag indicating if the file matches one of the filters.
     */
    private boolean matchesFilter(File theFile, String[] filterList) {
        // Example: "Track.GPX" becomes "track.gpx", which ends with ".gpx" and therefore matches
        // the default filters.
        String name = theFile.getName().toLowerCase(Locale.US);
        boolean match = false;
        for (String anExtension : filterList) {
            match |= name.endsWith(anExtension.toLowerCase(Locale.US));
        }

        return match;
    }

    private void createAdapter() {
        // The layout depends on the mode. ArrayAdapter writes toString(), the file name, into
        // txt_filename, so the parent row reads "..".
        adapter = new ArrayAdapter<FileEntry>(this, selectionMode.equals(SelectionMode.FILE) ? R.layout.listitem_dropbox : R.layout.listitem_filelist, R.id.txt_filename, entries) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ImageView imageView = (ImageView) view.findViewById(R.id.icon_filetype);
                int resid = entries.get(position).getIconResId();
                if (resid != 0) {
                    imageView.setImageDrawable(DrawableCache.getTinted(resid, MainApplication.getThemeColor(R.attr.theme_accent)));
                } else {
                    imageView.setImageDrawable(null);
                }
                // Size, date and item-count details are shown only in FILE mode; FOLDER mode shows
                // just icon and name.
                if (selectionMode.equals(SelectionMode.FILE)) {
                    if (entries.get(position).isDirectory()) {
                        view.findViewById(R.id.txt_filedate).setVisibility(View.GONE);
                        // The parent sentinel is compared by identity. Directories whose list()
                        // returns null, as well as the parent row, get no item count.
                        if (!(entries.get(position).file == parentDir) && entries.get(position).file.list() != null) {
                            view.findViewById(R.id.txt_fileinfo).setVisibility(View.VISIBLE);
                            // For Lower API compatible we have to neglect emulated Storage and go to External
                            if (entries.get(position).file.getAbsolutePath().equals("/storage/emulated")) {
                                ((TextView) view.findViewById(R.id.txt_fileinfo)).setText(Environment.getExternalStorageDirectory().list().length + " item");
                            } else {
                                ((TextView) view.findViewById(R.id.txt_fileinfo)).setText(entries.get(position).file.list().length + " item");
                            }
                        } else {
                            view.findViewById(R.id.txt_fileinfo).setVisibility(View.GONE);
                        }

                    } else {
                        ((TextView) view.findViewById(R.id.txt_fileinfo)).setText(FileUtils.formatSize(entries.get(position).getSize()));
                        ((TextView) view.findViewById(R.id.txt_filedate)).setText(DateFormatter.formatMediumDateTime(new Date(entries.get(position).getLastModified())));
                        view.findViewById(R.id.txt_fileinfo).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.txt_filedate).setVisibility(View.VISIBLE);
                    }
                }
                return view;
            }
        };

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mnu_filebrowser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_home_folder) {
            // Jumps straight to the configured storage root. refreshList then recomputes canGoUp
            // from the flag's current value and the new folder's parent.
            currentDir = new File(StorageDirs.getStorageRoot());
            refreshList();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mode for selecting files from the filemanager
     */
    public enum SelectionMode {
        FILE, FOLDER
    }

    /**
     * Convenience class for handling the File objects. Sorting done elsewhere!
     */
    private class FileEntry {

        /**
         * The inner file
         */
        public File file;

        /**
         * The file extension, used to look up the icon
         */
        private String displayName;


        public FileEntry(File file) {
            this.file = file;
            this.displayName = FileUtils.getFileExtension(file.getName());
        }


        /**
         * Folders get the up or plain folder icon; other files look up a drawable named after
         * their extension, and fall back to the blank icon when none exists.
         */
        public int getIconResId() {
            if (isDirectory()) {
                if (file == parentDir) {
                    return R.drawable.folderup;
                } else {
                    return R.drawable.folder;
                }
            }
            int retval = R.drawable.blank;
            try {
                // resource names can't start with a digit, so such extensions are rewritten before the lookup
                if ((displayName.length() > 0) && ((displayName.charAt(0) >= '0') && (displayName.charAt(0) <= '9'))) {
                    displayName = displayName + 'x' + displayName;

                }

                // getIdentifier returns 0 when no drawable has that name, and the return below
                // maps 0 to the blank icon.
                retval = getResources().getIdentifier(displayName, "drawable", getPackageName());
            } catch (Exception ex) {
                retval = R.drawable.blank;
            }

            return retval == 0 ? R.drawable.blank : retval;
        }

        public long getSize() {
            return file.length();
        }

        public long getLastModified() {
            return file.lastModified();
        }

        public boolean isDirectory() {
            return file.isDirectory();
        }


        @Override
        public String toString() {
            return file.getName();
        }

    }

    /**
     * Compares directories and filenames. Directories are sorted alphabetically first, and filenames second.
     */
    private class FileSortComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareFiles((File) o1, (File) o2);
        }


        /**
         * Same-kind pairs compare by name, ignoring case. Example: folder "b" against file "a.gpx"
         * gives -1, so the folder sorts first.
         */
        public int compareFiles(File file1, File file2) {
            if ((file1.isDirectory() && file2.isDirectory()) || (file1.isFile() && file2.isFile())) {
                return file1.getName().compareToIgnoreCase(file2.getName());
            } else if (file1.isDirectory()) {
                return -1;
            } else {
                return 1;
            }
        }
    }


}
