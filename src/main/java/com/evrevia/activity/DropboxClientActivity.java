/*
 * Lets the user sign in to Dropbox, browse or search for zip, gpx and db3 files there, and
 * download a chosen file into the temp directory before handing it to ImportFileActivity. onResume
 * gets an access token, either from preferences or from a finished OAuth flow, builds the
 * DbxClientV2 and calls loadDirectory. loadDirectory lists entries on a background AsyncTask and
 * fills the list adapter on the UI thread. The view mode, the last folder shown and the token live
 * in shared preferences, so they survive restarts. The listLoaded and awaitingAuthorization flags
 * are shared by the lifecycle callbacks and the async tasks, and they decide whether a load or an
 * authorization request may start.
 */
package com.evrevia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.util.IOUtil;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.ListFolderErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.SearchMatch;
import com.dropbox.core.v2.files.SearchResult;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.actions.DeleteDropboxCredentialsActivity;
import com.evrevia.activity.actions.ImportFileActivity;
import com.evrevia.activity.base.BaseListActivity;
import com.evrevia.annotation.InjectView;
import com.evrevia.inject.binding.ViewInjector;
import com.evrevia.net.HttpRequest;
import com.evrevia.ResourceHelper.PrefKeys;
import com.evrevia.ui.LoadingDialog;
import com.evrevia.util.DrawableCache;
import com.evrevia.util.DateFormatter;
import com.evrevia.util.FileUtils;
import com.evrevia.util.Flag;
import com.evrevia.util.PreferenceMigrator;
import com.evrevia.util.StorageDirs;
import com.evrevia.util.TraceLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.Locale;
import java.util.TreeSet;

import proguard.annotation.Keep;

public class DropboxClientActivity extends BaseListActivity {

	/**
	 * Holds the currently created instance so static callers can check for it or finish it. It is
	 * set in onCreate and cleared in onDestroy.
	 */
	private static Activity activeInstance = null;
	
	private DbxClientV2 dropboxClient;

	@InjectView(id=R.id.currentDirectoryTextView)
	private TextView currentDirectoryView;
	
	/**
	 * The four fields bound with parent vhListItem point into whichever list row getView last
	 * handed to the injector, so they are only meaningful inside getView for that row.
	 */
	@InjectView(id=R.id.txt_fileinfo,parent="vhListItem")
	private TextView fileInfoView;		
	@InjectView(id=R.id.txt_filedate,parent="vhListItem")
	private TextView fileDateView;		
	@InjectView(id=R.id.icon_filetype,parent="vhListItem")
	private ImageView fileTypeIcon;	
	@InjectView(id=R.id.txt_filename,parent="vhListItem")
	private TextView fileNameView;	
	
	/**
	 * Row view currently bound for injection. getView swaps it and re-runs the injector when a
	 * different row view arrives.
	 */
	@Keep
	View vhListItem;
	
	private MenuItem toggleModeItem;
	
	/**
	 * FOLDER browses one directory at a time with a ".." entry, while FLAT shows merged search
	 * results. It is loaded from the preference in onCreate, where true means FOLDER.
	 */
	private ViewMode viewMode = ViewMode.FOLDER;
	
	/**
	 * Set once the OAuth flow is started, so the next onResume, after the OAuth activity returns,
	 * can tell a refused authorization from a first visit.
	 */
	private boolean awaitingAuthorization = false;
	/**
	 * Stops loadDirectory from reloading a list already shown. Every caller that wants fresh data
	 * clears it first, and only a successful load sets it.
	 */
	private boolean listLoaded = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_dropbox);
		viewMode = PreferenceMigrator.getPrefs().getBoolean(PrefKeys.dropboxFolderHierarchyPref, true) ? ViewMode.FOLDER : ViewMode.FLAT;
		DropboxClientActivity.activeInstance = this;
	}
	
	@Override
	public void onDestroy() {
		DropboxClientActivity.activeInstance = null;
		super.onDestroy();
	}
	
	public static boolean isActive() {
		return DropboxClientActivity.activeInstance != null;	
	}
	
	/**
	 * Finishes the live instance, if any, and clears the static reference at once, so isActive
	 * returns false without waiting for onDestroy.
	 */
	public static void bindItemClickListener() {
		if (DropboxClientActivity.activeInstance != null) {
			DropboxClientActivity.activeInstance.finish();
			DropboxClientActivity.activeInstance = null;
		}
	}
	
	@SuppressLint("CommitPrefEdits")
    private void storeAccessToken(String accessToken) {
		PreferenceMigrator.getPrefs().edit().putString(PrefKeys.dropboxAuthTokenPref, accessToken).apply();
	}
	
	@SuppressLint("CommitPrefEdits")
    public static void clearCredentials() {
		PreferenceMigrator.getPrefs().edit().remove(PrefKeys.dropboxAuthTokenPref).apply();
		// Also drops the SDK's stored result of the last authorization, together with the saved
		// token.
		AuthActivity.result = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Token lookup order: a saved token wins. Otherwise a token from a just-finished OAuth
		// flow is saved and used. Otherwise the flow is started once, and a second visit without a
		// token shows an error and closes the activity.
		String lastFolder = PreferenceMigrator.getPrefs().getString(PrefKeys.dropboxLastFolderPref, "/");
		String oauth2AccessToken = PreferenceMigrator.getPrefs().getString(PrefKeys.dropboxAuthTokenPref, null);
	    if (oauth2AccessToken == null) { 
	        oauth2AccessToken = Auth.getOAuth2Token();
	        if (oauth2AccessToken != null) {
	            storeAccessToken(oauth2AccessToken);
	            String USER_AGENT = "examples-v2-demo";
	            DbxRequestConfig config = DbxRequestConfig.newBuilder(USER_AGENT).
	    				withHttpRequestor(new com.dropbox.core.http.OkHttp3Requestor(HttpRequest.defaultClient())).build();
	    		dropboxClient = new DbxClientV2(config, oauth2AccessToken);
	    		awaitingAuthorization = false;
	        } else {
	        	if (awaitingAuthorization) {
	        		new MaterialDialog.Builder(this).title(R.string.error)
	        			.content(R.string.you_need_authorize_dropbox).
	        			dismissListener(new DialogInterface.OnDismissListener() {
	        				
	        				@Override
	        				public void onDismiss(DialogInterface arg0) {
	        					finish();
	        				}
	        			}).show();
	        	} else {
	        		Auth.startOAuth2Authentication(this, "YOUR_DROPBOX_APP_KEY");
	        		awaitingAuthorization = true;
	        	}
	        }
	
	    } else {
	        String USER_AGENT = "examples-v2-demo";
	        DbxRequestConfig config = DbxRequestConfig.newBuilder(USER_AGENT).
    				withHttpRequestor(new com.dropbox.core.http.OkHttp3Requestor(HttpRequest.defaultClient())).build();
    		dropboxClient = new DbxClientV2(config, oauth2AccessToken);
    		awaitingAuthorization = false;
	    }
		// Cleared so that returning to the activity always reloads. If no client was built because
		// authorization is pending or was refused, loadDirectory returns at once.
		this.listLoaded = false;
		loadDirectory(lastFolder);
	}

	private void loadDirectory(String path) {
		if (dropboxClient == null || this.listLoaded) return;
		final String directory = path;
    	// In folder mode the requested path is saved before loading. The background task may
    	// overwrite it with an ancestor if the path cannot be listed.
    	if (viewMode.equals(ViewMode.FOLDER)) {
       		PreferenceMigrator.getPrefs().edit().putString(PrefKeys.dropboxLastFolderPref, path).apply();
    	}
    	if (viewMode.equals(ViewMode.FOLDER)) currentDirectoryView.setText(getString(R.string.current_dir_X,directory));
		new AsyncTask<Void,Void,TreeSet<Metadata>>() {

			// The dialog is created when the task object is constructed, before execution.
			// showEntries dismisses it whatever the outcome.
			final LoadingDialog loadingDialog = LoadingDialog.show(DropboxClientActivity.this, "", getString(R.string.refreshing_dropbox_please_wait), true);

			@Override
			protected TreeSet<Metadata> doInBackground(Void... params) { 
				return fetchEntries(params); 				
			}

			@Override
			protected void onPostExecute(TreeSet<Metadata> result) {
				showEntries(result);
			}
			
			protected TreeSet<Metadata> fetchEntries(Void... params) {
				boolean hasListing = false;
				String path = directory;
				try {
					if (viewMode.equals(ViewMode.FOLDER)) {
						// Orders folders before files and sorts names case-insensitively within
						// each group. Entries whose names compare equal this way are kept only
						// once by the set.
						TreeSet<Metadata> entrySet = new TreeSet<Metadata>(new Comparator<Metadata>(){
	
							@Override
							public int compare(Metadata lhs, Metadata rhs) {
								return compareEntries(lhs,rhs);
							}
							
							public int compareEntries(Metadata lhs, Metadata rhs) {
								if (lhs instanceof FolderMetadata) {
									if (rhs instanceof FolderMetadata) return lhs.getName().compareToIgnoreCase(rhs.getName());
									else return -1;
								} else {
									if (rhs instanceof FolderMetadata) return 1;
									else return lhs.getName().compareToIgnoreCase(rhs.getName());
								}
							}				
						});
						ListFolderResult listing = null;
						// Walks up until a folder can be listed. For example, if "/a/b/c" fails,
						// the loop tries "/a/b", then "/a", then "", which becomes "/". The root
						// is requested as an empty path. If even the root fails, the loop stops
						// and the RuntimeException below makes the task return null.
						do {
							try {
								listing = dropboxClient.files().listFolder(path.equals("/") ? "" : path);
							} catch (ListFolderErrorException e) {
								// invalid path
								e.printStackTrace();
							}   			
							hasListing = (listing != null || path.equals("/"));
							if (listing == null && !path.equals("/")) {
								path = path.substring(0,path.lastIndexOf("/"));
								if (path.isEmpty()) path = "/";
							}
						} while (!hasListing);
						if (listing == null) throw new RuntimeException("Dropbox error");
						else {
							if (!directory.equals(path)) PreferenceMigrator.getPrefs().edit().putString(PrefKeys.dropboxLastFolderPref, path).apply();
							// Synthetic parent entry named ".." whose lower-case path is the
							// parent directory, so clicking it loads that folder. For "/a/b" the
							// parent is "/a"; for "/a" it is "/".
							if (!path.equals("/")) entrySet.add(new FolderMetadata("..","id",new File(path).getParent().toLowerCase(), new File(path).getParent(), null, null, null, null));		
							for (Metadata item : listing.getEntries()) {
								// Only folders and names ending in zip, db3 or gpx, compared in
								// lower case, are listed.
								if (item instanceof FolderMetadata | item.getName().toLowerCase(Locale.US).endsWith("zip") | item.getName().toLowerCase(Locale.US).endsWith("db3") | item.getName().toLowerCase(Locale.US).endsWith("gpx")) entrySet.add(item);
							}
							return entrySet;
						}
					} else {
						// Flat mode sorts by name only, so files with the same name (ignoring
						// case) found in different folders collapse into one entry.
						TreeSet<Metadata> entrySet = new TreeSet<Metadata>(new Comparator<Metadata>(){

							@Override
							public int compare(Metadata lhs, Metadata rhs) {
								return compareEntries(lhs,rhs);
							}
							
							public int compareEntries(Metadata lhs, Metadata rhs) {
								return lhs.getName().compareToIgnoreCase(rhs.getName());
							}
				
						});
						SearchResult searchResult;
						
						// Three searches from the root, one per extension, are merged into the one
						// sorted set.
						searchResult = dropboxClient.files().search("", ".zip");
						for (SearchMatch item: searchResult.getMatches()) {
							entrySet.add(item.getMetadata());
						}
					
						searchResult = dropboxClient.files().search("", ".gpx");
						for (SearchMatch item: searchResult.getMatches()) {
							entrySet.add(item.getMetadata());
						}
					
						searchResult = dropboxClient.files().search("", ".db3");
						for (SearchMatch item: searchResult.getMatches()) {
							entrySet.add(item.getMetadata());
						}
						return entrySet;
					}
				} catch (GetMetadataErrorException e1) {
					TraceLog.logException(e1);
				} catch (DbxException e2) {
					TraceLog.logException(e2);
				} catch (RuntimeException e3) {
					TraceLog.logException(e3);
				}
				// Any Dropbox or runtime failure yields null, which showEntries reports with an
				// error dialog that closes the activity.
				return null;				
			}
			
			protected void showEntries(TreeSet<Metadata> entries) {
				loadingDialog.dismiss();
				// A result arriving while authorization is pending is dropped, and the flag is
				// cleared.
				if (awaitingAuthorization) {
					awaitingAuthorization = false;
					return;
				}
				if (viewMode.equals(ViewMode.FLAT)) {
					currentDirectoryView.setVisibility(View.GONE);
				} else {
					currentDirectoryView.setVisibility(View.VISIBLE);
				}
				// Shows the folder from preferences rather than the requested one, so after a walk
				// up the header names the ancestor actually listed.
				if (viewMode.equals(ViewMode.FOLDER)) currentDirectoryView.setText(getString(R.string.current_dir_X,PreferenceMigrator.getPrefs().getString(PrefKeys.dropboxLastFolderPref, "/")));
				if (entries != null) {
					setListAdapter(new ArrayAdapter<Metadata>(DropboxClientActivity.this, 0,entries.toArray(new Metadata[0])) {
	
						private LayoutInflater inflater = null;
					
						@Override
						public View getView(int position, View vhListItem, ViewGroup parent) {
							if (inflater == null) {
								inflater = LayoutInflater.from((Activity)getContext());
							}
							if (position > getCount()) return null;
							if (vhListItem == null) {
									vhListItem = inflater.inflate(R.layout.listitem_dropbox, null);
							}
					try {
						// Re-injection runs only when a different row view arrives, so the fields
						// used below refer to children of the row being returned.
						if (DropboxClientActivity.this.vhListItem!=vhListItem) {
							DropboxClientActivity.this.vhListItem=vhListItem;
							ViewInjector.injectActivityViews(DropboxClientActivity.this);
						}
					} catch (IllegalAccessException e) {}
					Metadata entry = getItem(position);
					if (entry.getName().equals("..")) {
						fileTypeIcon.setImageDrawable(DrawableCache.getTinted(R.drawable.folderup, MainApplication.getThemeColor(R.attr.theme_accent)));
						fileNameView.setText("..");
					} else {
					int icon;
					if (entry instanceof FolderMetadata) {
						icon = R.drawable.folder;
					} else {
						// The icon is a drawable named after the extension. Extensions starting
						// with a digit get "x" plus the extension appended, so "3gp" becomes
						// "3gpx3gp". getIdentifier returns 0 when no such drawable exists, and
						// that falls back to the blank icon.
						String resName = FileUtils.getFileExtension(entry.getName());
						if (resName.length() > 0 && (resName.charAt(0) >= '0' && resName.charAt(0) <= '9')) {
							resName+="x"+resName; // strange resource name needed due resource naming requirements for Android 
						}
						icon = getResources().getIdentifier(resName,"drawable",getPackageName());
						if (icon == 0) icon = R.drawable.blank;	
					}		
					fileTypeIcon.setImageDrawable(DrawableCache.getTinted(icon, MainApplication.getThemeColor(R.attr.theme_accent)));
					fileNameView.setText(entry.getName());
				}

				// Folders, including "..", show no size or date. Other entries are read as
				// FileMetadata for both.
				if (entry instanceof FolderMetadata) {
					fileInfoView.setVisibility(View.GONE);
					fileDateView.setVisibility(View.GONE);								
				} else {
					fileInfoView.setText(FileUtils.formatSize(((FileMetadata)entry).getSize()));
					fileInfoView.setVisibility(View.VISIBLE);
					fileDateView.setText(DateFormatter.formatDateMillis(((FileMetadata)entry).getServerModified().getTime()));
					fileDateView.setVisibility(View.VISIBLE);
				}
				return vhListItem;			
					}
		
				});
					// Set only here, so a failed load leaves the next refresh free to try again.
					listLoaded = true;
				} else {
					new MaterialDialog.Builder(DropboxClientActivity.this).title(R.string.error)
    				.content(R.string.error_accessing_dropbox).
    				dismissListener(new DialogInterface.OnDismissListener() {
    					
    					@Override
    					public void onDismiss(DialogInterface arg0) {
    						finish();
    					}
    				}).show();
				}				
			}		
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}	
	
	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		super.onListItemClick(l, v, position, id);
		final Metadata en = (Metadata)getListAdapter().getItem(position);
		// Folders, including "..", open in place by their lower-case path. Files ask for
		// confirmation before downloading.
		if (en instanceof FolderMetadata) {
			listLoaded = false;
			loadDirectory(en.getPathLower());
		} else {
		new MaterialDialog.Builder(this).content(R.string.do_you_want_to_download_file)
        	.positiveText(R.string.yes)
        	.negativeText(R.string.no)
        	.callback(new MaterialDialog.ButtonCallback() {
            	@Override
            	public void onPositive(MaterialDialog dialog) {
            		final Metadata entry = en;
        			// Shared by the cancel listener, the copy loop and the final UI callback. It
        			// is also set when the copy fails, so a failed copy is handled like a user
        			// cancel.
        			final Flag cancelled = new Flag(false); 
        			final LoadingDialog progressDialog = LoadingDialog.show(DropboxClientActivity.this, "", getString(R.string.starting_download_please_wait), true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancelled.setEnabled(true);
					}});
        			new Thread(new Runnable() {		
					@Override
					public void run() {							
						try { 
							final long totalSize = ((FileMetadata)entry).getSize();  
							final File file = new File(StorageDirs.getTempDirectory(),entry.getName());
							DbxDownloader<FileMetadata> dld = dropboxClient.files().download(entry.getPathLower());
							FileOutputStream outputStream = new FileOutputStream(file);
							InputStream downloadStream = dld.getInputStream();
							try {
								{
									// Copies in 16 KB chunks and posts a progress message after
									// each chunk. The cancel flag is checked before every read.
									byte[] buf = new byte[16384];
				
									int totalRead = 0;
				
									while (!cancelled.getEnabled()) {
										int numRead;
										try {
											numRead = downloadStream.read(buf);
										} catch (IOException ex) {
											throw new IOUtil.ReadException(ex);
										}
										if (numRead == -1) {
											// Reached the end.
											break;
										}
				
										try {
											outputStream.write(buf, 0, numRead);
										} catch (IOException ex) {
											throw new IOUtil.WriteException(ex);
										}
										totalRead += numRead;
										final int totalReadObj = totalRead;
										
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												progressDialog.setMessage(getString(R.string.downloaded_X_Y,FileUtils.formatSize(totalReadObj),FileUtils.formatSize(totalSize)));
											}
										});
									}
				
									// Closing the downloader on cancel ends the download before
									// the streams are closed below.
									if (cancelled.getEnabled()) dld.close();
								}
							}
							catch (Exception ex) {
							   cancelled.setEnabled(true);
							}
							finally {							
								IOUtil.closeQuietly(downloadStream);
								IOUtil.closeQuietly(outputStream);
							}
							// On success, the downloaded file is passed to ImportFileActivity as a
							// file URI. On cancel or copy failure, the partial file is deleted, or
							// marked for deletion at exit if that fails.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									if (!cancelled.getEnabled()) {
										Intent importFile = new Intent(DropboxClientActivity.this, ImportFileActivity.class);
										importFile.setData(Uri.fromFile(file));
										startActivity(importFile);
									} else {
										if (!new File(StorageDirs.getTempDirectory(),entry.getName()).delete()) {
										 new File(StorageDirs.getTempDirectory(),entry.getName()).deleteOnExit();
										}
									} 	
								}
							});
						} catch (Exception e) {
							// Failures before the copy starts, such as the download request or
							// opening the output file, end here. They show an error without
							// finishing the activity.
							TraceLog.logException(e);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									new MaterialDialog.Builder(DropboxClientActivity.this).title(R.string.error)
										.content(R.string.error_accessing_dropbox).show();
								}
							});
						}
					}
				},"DropBoxThread").start();
				}
        	})
        .show();
		}
	}
	
	/**
	 * Reloads the folder saved in preferences. In flat mode the path is not used by the search.
	 */
	public void doRefresh() {
		listLoaded = false;
		String lastFolder = PreferenceMigrator.getPrefs().getString(PrefKeys.dropboxLastFolderPref, "/");
		loadDirectory(lastFolder);		
	}
	
	
	/**
	 * Flips the stored mode and re-reads it so the field and the preference agree, then reloads.
	 * It needs onCreateOptionsMenu to have run first, since it updates toggleModeItem.
	 */
	public void toggleMode() {
		PreferenceMigrator.getPrefs().edit().putBoolean(PrefKeys.dropboxFolderHierarchyPref, !PreferenceMigrator.getPrefs().getBoolean(PrefKeys.dropboxFolderHierarchyPref, true)).apply();
		this.viewMode = PreferenceMigrator.getPrefs().getBoolean(PrefKeys.dropboxFolderHierarchyPref, true) ? ViewMode.FOLDER : ViewMode.FLAT;
		toggleModeItem.setTitleCondensed(getString(viewMode.equals(ViewMode.FOLDER) ? R.string.icon_toggle_mode_folder : R.string.icon_toggle_mode_list));
		doRefresh();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
   	    getMenuInflater().inflate(R.menu.mnu_dropbox, menu);
		this.toggleModeItem=menu.findItem(R.id.action_toggle_mode);
		this.toggleModeItem.setTitleCondensed(getString(viewMode.equals(ViewMode.FOLDER) ? R.string.icon_toggle_mode_folder : R.string.icon_toggle_mode_list));
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the credentials-deletion screen. When it reports the credentials
		// cleared, the activity restarts so onResume begins a fresh authorization.
		if (requestCode == 1 && resultCode == RESULT_OK && data.getBooleanExtra("com.evrevia.extra.dropbox_credentials_cleared", false)) {
			finish();
			startActivity(new Intent(this, DropboxClientActivity.class));	
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_delete_dropbox_credentials: startActivityForResult(new Intent(this,DeleteDropboxCredentialsActivity.class),1);return true;
			case R.id.action_toggle_mode: toggleMode(); return true;	
			case R.id.action_refresh: doRefresh(); return true;
		}
		return false;
	}	
	
	private enum ViewMode {
		FOLDER,
		FLAT;
	}
}
