/*
 * Launches app screens, web pages and other apps through intents, and builds the dialogs used to
 * log a cache. Most methods fill one intent with "com.evrevia.extra.*" extras and start it,
 * sometimes through a chooser. showLogDialog picks a flow by cache type. Lab caches get an answer
 * dialog whose checking, submitting, result and error steps are the package-private static methods
 * below, reached through the Lab* listener classes. Other loggable caches get a list of quick
 * field notes and templates. Lab subscriptions go through SubscriptionHelper and are cleared when
 * the answer dialog is dismissed or the progress dialog is cancelled.
 */
package com.evrevia.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.AddWaypointActivity;
import com.evrevia.activity.CacheDetailsActivity;
import com.evrevia.activity.CacheMapVtmActivity;
import com.evrevia.activity.CompassActivity;
import com.evrevia.activity.CreateLogActivity;
import com.evrevia.activity.CreateTBLogActivity;
import com.evrevia.activity.TrackablesInfoActivity;
import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.api.LogEntryKind;
import com.evrevia.api.SessionPrefs;
import com.evrevia.logtype.LogType;
import com.evrevia.contentprovider.GCDContentProvider;
import com.evrevia.contentprovider.cache.CacheStore;
import com.evrevia.contentprovider.fieldnotes.FieldNoteStore;
import com.evrevia.externalapps.MapAppType;
import com.evrevia.gcapi_labs.LabApiFactory;
import com.evrevia.gcapi_labs.LabService;
import com.evrevia.gcapi_labs.LabUtils;
import com.evrevia.gcapi_new.GetTrackablesByTbCodeApi;
import com.evrevia.gcapi_new.GetTrackablesByTrackingNumberApi;
import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.interfaces.IGCApiResult;
import com.evrevia.gcapi_new.results.GetTrackablesByTBCodeResult;
import com.evrevia.gcapi_new.results.GetTrackablesByTrackingNumberResult;
import com.evrevia.geocache.DraftLog;
import com.evrevia.geocache.Geocache;
import com.evrevia.geocache.Waypoint;
import com.evrevia.enums.CacheType;
import com.evrevia.ui.LoadingDialog;
import com.evrevia.util.rx.SubscriptionHelper;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class IntentHelper {



	public static void openCoordPage(final Context context, String gccode) {
		// The chooser makes the user pick the handler each time.
		// FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET drops the opened page from this task when the task
		// is reset.
		context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://coord.info/" + gccode)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET), context.getString(R.string.open_cachepage_via)));
	}

	public static void openMarkDetailsPage(final Context context, String pid) {
		context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.geocaching.com/mark/details.aspx?PID=" + pid)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET), context.getString(R.string.open_cachepage_via)));
	}

	public static void openNgsMarkPage(final Context context, String pid) {
		// Unlike the two methods above, no chooser is wrapped around the intent, so the system
		// resolves the handler as usual.
		context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://ngs.noaa.gov/cgi-bin/ds_mark.prl?PidBox=" + pid)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
	}

	public static void startCacheDetails(final Context context, final String dbName, final String gccode) {
		// REORDER_TO_FRONT brings an existing details activity forward instead of stacking a
		// second one; the same flag is used for the map and compass.
		context.startActivity(new Intent(context, CacheDetailsActivity.class).putExtra("com.evrevia.extra.database", dbName).putExtra("com.evrevia.extra.gccode", gccode).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}

	public static void startCacheMap(final Context context, final String dbName, final String gccode) {
		startCacheMapWithWaypoint(context, dbName, gccode, null);
	}

	public static void startCacheMapWithWaypoint(final Context context, final String dbName, final String gccode, String waypointId) {
		// The pseudo-id "CACHEID" becomes null, so the map gets the same extras as startCacheMap.
		if (waypointId != null && waypointId.equals("CACHEID")) {
			waypointId = null;
		}
		context.startActivity(new Intent(context, CacheMapVtmActivity.class).putExtra("com.evrevia.extra.database", dbName).putExtra("com.evrevia.extra.gccode", gccode).putExtra("com.evrevia.extra.waypoint_id", waypointId).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}

	public static void startCompass(Context context, String dbName, String gccode, String waypointId) {
		// Unlike the map, the waypoint id is passed on unchanged, including "CACHEID".
		context.startActivity(new Intent(context, CompassActivity.class).putExtra("com.evrevia.extra.database", dbName).putExtra("com.evrevia.extra.gccode", gccode).putExtra("com.evrevia.extra.waypoint_id", waypointId).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}

	/**
	 * The list position indexes straight into apps, so getAvailableApps and getAvailableNames must
	 * return matching order and length.
	 */
	public static void showNavigationChooser(final Activity activity, final Geocache geocache) {

		final MapAppType[] apps = MapAppType.getAvailableApps();
		final String[] availableNames = MapAppType.getAvailableNames();

		MaterialDialog.Builder b = new MaterialDialog.Builder(activity).cancelable(true).items(availableNames)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {

						String appName = text.toString();
						// Any exception from building or starting the intent is swallowed, so a
						// failing app simply does not open.
						try {
							Intent intent = apps[position].buildIntent(activity, geocache);
							activity.startActivity(intent);
						} catch (Exception e) {
						}

					}
				});
		b.show();
	}

	/**
	 * Same chooser as above, but the selected app builds its intent from a waypoint instead of a
	 * cache.
	 */
	public static void showNavigationChooser(final Activity activity, final com.evrevia.ui.listeners.waypoint.Waypoint waypoint) {

		final MapAppType[] apps = MapAppType.getAvailableApps();
		final String[] availableNames = MapAppType.getAvailableNames();

		MaterialDialog.Builder b = new MaterialDialog.Builder(activity).cancelable(true).items(availableNames)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {

						String appName = text.toString();
						try {
							Intent intent = apps[position].buildIntent(activity, waypoint);
							activity.startActivity(intent);
						} catch (Exception e) {
						}

					}
				});
		b.show();
	}

	public static void startTbLog(final Activity activity, final LogType type) {
		// The tblog extra carries its own key as its value, and the log type travels by name.
		activity.startActivity(new Intent(activity, CreateTBLogActivity.class)
				.putExtra("com.evrevia.extra.tblog", "com.evrevia.extra.tblog")
				.putExtra("com.evrevia.extra.tblogtype", type.name));
	}

	/**
	 * Checks in this order: not loggable shows a toast; lab opens the answer flow; online-only
	 * opens CreateLogActivity; anything else shows the field-note list. Each network-bound branch
	 * first passes DeviceInfo.ensureAccess and does nothing more when that returns false.
	 */
	@SuppressLint("InlinedApi")
	public static void showLogDialog(final BaseLocationActivity activity, final String dbName, final String gccode, final String cacheName, final CacheType cacheType) {
		if (cacheType.equals(CacheType.NOT_LOGGABLE)) {

			Toast.makeText(activity,  activity.getString(R.string.can_not_create_log_for_X, cacheType.getDisplayName()), Toast.LENGTH_SHORT).show();

		} else if (cacheType.equals(CacheType.LAB)) {

			if(DeviceInfo.ensureAccess(activity)){

				// The code is escaped with sqlEscapeString, so quotes in it cannot break the where
				// clause. The memo is loaded next because the logging URL is read from
				// geocacheNote.
				Geocache tempGeocache = CacheStore.loadCache(dbName, "code=" + DatabaseUtils.sqlEscapeString(gccode));
				CacheStore.loadMemo(tempGeocache);

				boolean isLabCacheInstalled=true;
				try {
					// shortDescription is treated as a class name. If no such class loads, the
					// missing-logging-URL error is shown instead of the answer dialog.
					Class.forName(tempGeocache.shortDescription);
				} catch (ClassNotFoundException e) {
					isLabCacheInstalled=false;
				}

				final String loggingurl =tempGeocache.geocacheNote;

				if(isLabCacheInstalled) {

					// The answer dialog opens while LabUtils reports the cache active; debuggable
					// builds skip that check.
					if (LabUtils.isActive(tempGeocache) || AppInfo.isDebuggable()) {
						final View labAnswerView = LayoutInflater.from(activity).inflate(R.layout.dialog_labanswer, null, false);

						TextInputLayout labAnswerWrapper = (TextInputLayout) labAnswerView.findViewById(R.id.textInputLayout);
						TextInputEditText answerEdittext = (TextInputEditText) labAnswerView.findViewById(R.id.answer);

						// Each edit, after 150 ms without further typing, runs checkLabAnswer on
						// the main thread. The subscription lives in SubscriptionHelper until the
						// dismiss listener clears it.
						SubscriptionHelper.add(com.jakewharton.rxbinding2.widget.RxTextView.textChangeEvents(answerEdittext)
								.debounce(150L, TimeUnit.MILLISECONDS)
								.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
								.subscribe(new LabAnswerWatcher(answerEdittext, labAnswerWrapper, tempGeocache, activity)));

						// autoDismiss(false) keeps OK from closing the dialog. LabSubmitListener
						// and the lab result handlers close it instead, and Cancel closes it
						// through LabButtonListener.
						MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
								.title(activity.getString(R.string.answer_lab_cache))
								.customView(labAnswerView, false)
								.autoDismiss(false)
								.negativeText(R.string.cancel)
								.positiveText(R.string.ok)
								.dismissListener(LabDismissListener.dismissListener)
								.onNegative(LabButtonListener.buttonListener)
								.onPositive(new LabSubmitListener(answerEdittext, activity, tempGeocache));
						builder.show();

					} else {
						new MaterialDialog.Builder(activity)
								.content(activity.getString(R.string.lab_error_expired))
								.show();
					}
				}else{
					new MaterialDialog.Builder(activity)
						.title(activity.getString(R.string.error))
						.content( activity.getString(R.string.lab_missing_logging_url_error))
						.show();
				}
			}

		} else if (cacheType.equals(CacheType.ONLINE_LOG_ONLY)) {

			if(DeviceInfo.ensureAccess(activity)){

				activity.startActivity(new Intent(activity, CreateLogActivity.class)
				.putExtra("com.evrevia.extra.database", dbName)
				.putExtra("com.evrevia.extra.gccode", gccode));
			}

		} else {

			// lines holds "left###right" rows and cvList holds the template values, with cvList[i]
			// matching lines[i + 3]. With two templates, lines is [found, DNF, sep, T1, T2, sep,
			// custom], so row 4 (T2) maps to cvList[1].
			final Vector<ContentValues> cvList = new Vector<ContentValues>();
			final Vector<String> lines = new Vector<String>();
			lines.add(cacheType.foundItType.name + "###Fieldnote");
			lines.add(LogType.DIDNT_FIND_IT.name + "###Fieldnote");
			lines.add("   ###   ");

			// Templates are read once, ordered by _id, into both lists, so the adapter and the
			// click handler use the same indexes.
			Cursor c = MainApplication.getAppContentResolver().query(GCDContentProvider.templatesUri, new String[] {
					"TemplateName",
					"LogStyle",
					"Type",
					"Comment",
					"Favorite"
			}, null, null, "_id");

			if (c.moveToFirst()) {
				do {
					String name = c.getString(0);
					String logStyle = c.getString(1);
					lines.add(name + "###" + logStyle);

					ContentValues cv = new ContentValues();
					cv.put("LogStyle", c.getString(1));
					cv.put("Type", c.getString(2));
					cv.put("Comment", c.getString(3));
					cv.put("Favorite", c.getInt(4));
					cvList.add(cv);
				} while (c.moveToNext());
			} else {
				// With no templates this hint takes row 3. It has no "###", so it renders as a
				// single centred italic line.
				lines.add(activity.getString(R.string.create_templates_in_settings));
			}
			c.close();

			lines.add("   ###   ");
			lines.add(activity.getString(R.string.create_custom_fn));

			// How a row renders depends on how its text splits on "###": one part gives a centred
			// single line; two blank parts give a separator; anything else gives the three-column
			// row. A template whose LogStyle is empty also splits to one part, because split drops
			// trailing empties.
			@SuppressWarnings("ResourceType") ArrayAdapter<String> la = new ArrayAdapter<String>(activity, 0, lines.toArray(new String[lines.size()])) {
				@SuppressLint("InlinedApi")
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view;
					String[] parts = getItem(position).split("###");
					if (parts.length == 1) {
						view = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_list_item, null);
						TextView txtView = (TextView)view;
						txtView.setText(parts[0]);
						txtView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						if (parts[0].equals(activity.getString(R.string.create_templates_in_settings))) {
							txtView.setTypeface(null, Typeface.ITALIC);
						}
					} else {
						if (StringUtils.isBlank(parts[0]) && StringUtils.isBlank(parts[1])) {
							view = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_list_item_sep, null);
						} else {
							view = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_list_item_3col, null);

							if (position == 0) {
								ImageView iv = (ImageView)view.findViewById(R.id.icon);
								iv.setImageDrawable(cacheType.foundItType.getIcon());

							} else if (position == 1) {
								ImageView iv = (ImageView)view.findViewById(R.id.icon);
								iv.setImageDrawable(LogType.DIDNT_FIND_IT.getIcon());

							} else if (position >= 3) {
								try {
									// A template of any found type shows this cache type's own
									// found icon. A parse failure leaves the icon as inflated.
									LogType logtype = LogType.fromName(cvList.get(position - 3).getAsString("Type"));
									if (LogType.isFound(logtype)) {
										logtype = cacheType.foundItType;
									}
									ImageView iv = (ImageView) view.findViewById(R.id.icon);
									iv.setImageDrawable(logtype.getIcon());
								} catch (Exception e) {
								}
							}

							((TextView)view.findViewById(R.id.left)).setText(parts[0]);
							((TextView)view.findViewById(R.id.right)).setText(parts[1]);
						}
					}
					return view;
				}
			};

			// There is no title and there are no buttons. With autoDismiss off, the selection
			// callback decides through its dismiss flag whether the list closes.
			MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
					.title((CharSequence)null)
					.positiveText((CharSequence)null)
					.negativeText(null);
			builder.cancelable(true);
			builder.autoDismiss(false);
			builder.adapter(la, new MaterialDialog.ListCallback() {

				@Override
				public void onSelection(MaterialDialog dialog, View view,
							  int which, CharSequence text) {
					// The Name stored in the cache database replaces the cacheName argument when a
					// row matches the code.
					final String defaultSignature = cacheName;

					ContentResolver cr = MainApplication.getAppContentResolver();
					Uri cacheUri = GCDContentProvider.buildCacheChildUri(dbName, "Code = " + DatabaseUtils.sqlEscapeString(gccode));
					Cursor c = cr.query(cacheUri, new String[]{"Name"}, null, null, null);

					String nameRet = defaultSignature;

					if (c.moveToFirst()) {
						nameRet = c.getString(0);
					}
					c.close();
					boolean dismiss = true;
					if (which == 0) {

						// Found-it notes get the rendered signature, while the DNF note below gets
						// the raw signature text.
						FieldNoteStore.queueLog(gccode, nameRet, cacheType.foundItType, new Date(), SignatureTemplate.getRenderedSignature(), LogEntryKind.FIELDNOTE, false);

					} else if (which == 1) {

						FieldNoteStore.queueLog(gccode, nameRet, LogType.DIDNT_FIND_IT, new Date(), SignatureTemplate.getSignatureText(), LogEntryKind.FIELDNOTE, false);

					} else if (lines.get(which).equals(activity.getString(R.string.create_custom_fn))) {
						if(DeviceInfo.ensureAccess(activity)){

							Intent intent = new Intent(activity, CreateLogActivity.class)
									.putExtra("com.evrevia.extra.database", dbName)
									.putExtra("com.evrevia.extra.gccode", gccode);
							activity.startActivity(intent);

						}


					} else if (!lines.get(which).equals(activity.getString(R.string.create_templates_in_settings))) {

						// Only template rows queue a log. The separators (row 2 and the one after
						// the templates) set dismiss to false, so the list stays open. Tapping the
						// no-templates hint matches no branch and closes the list.
						if (which >= 3 && which < cvList.size() + 3) {
							if(DeviceInfo.ensureAccess(activity)){

								ContentValues cv = cvList.get(which - 3);
								// LogStyle is upper-cased with Locale.US to match LogEntryKind
								// constant names; valueOf throws IllegalArgumentException when
								// none matches.
								FieldNoteStore.queueLog(gccode, nameRet, LogType.fromName(cv.getAsString("Type")), new Date(), cv.getAsString("Comment"), LogEntryKind.valueOf(cv.getAsString("LogStyle").toUpperCase(Locale.US)), cv.getAsBoolean("Favorite"));

							}


						} else {
							dismiss = false;
						}
					}
					if (dismiss) {
						dialog.dismiss();
					}

				}
			});
			builder.show();

		}
	}

	/**
	 * An empty field clears the error. Otherwise the token secret plus the typed code is
	 * lowercased, stripped of spaces, MD5-hashed to hex and compared case-insensitively with the
	 * cache's answer hash. For example, " Blue Door" contributes "bluedoor" after the lowercased
	 * secret.
	 */
	static final void checkLabAnswer(TextInputEditText answerEdittext,
									 TextInputLayout labAnswerWrapper, Geocache labCache,
									 BaseLocationActivity activity, com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent text) throws Exception {
		String code = answerEdittext.getText().toString();

		if(code.equals("")){
			labAnswerWrapper.setError("");
		}else{

				String md5Hash = new String(Md5.toHex(Md5.md5Digest((SessionPrefs.getTokenSecret() +  code).toLowerCase().replace(" ", "").getBytes())));
				if (!md5Hash.equalsIgnoreCase(LabUtils.getAnswerHash(labCache))) {
					labAnswerWrapper.setError(activity.getString(R.string.lab_error_wrong_findcode));
				} else {
					labAnswerWrapper.setError("");
				}

		}

	}


	/**
	 * Runs when the answer dialog closes by any path. It clears SubscriptionHelper, where the text
	 * watcher and any submit request were registered.
	 */
	static final void onLabDialogDismissed(DialogInterface dialog) {
		SubscriptionHelper.clear();
	}

	static final void dismissDialog(MaterialDialog dialog, DialogAction action) {
		dialog.dismiss();
	}

	/**
	 * A blank answer returns at once, and the dialog stays open because autoDismiss is off.
	 * Otherwise the text replaces "####" in the cache's geocacheNote URL. The request runs on the
	 * io scheduler and its result is delivered on the main thread to handleLabResult or
	 * handleLabError.
	 */
	static final void submitLabAnswer(TextInputEditText answerEdittext,
									  BaseLocationActivity activity, Geocache labCache, MaterialDialog dialog, DialogAction action) {
		final String code = answerEdittext.getText().toString();
		if(org.jsoup.internal.StringUtil.isBlank(code)){
			return;
		}


		// Cancelling this progress dialog runs LabCancelListener, which clears SubscriptionHelper
		// and so drops the pending request.
		final LoadingDialog progressDialog =  LoadingDialog.show(activity, "",  activity.getString(R.string.X_please_wait, activity.getString(R.string.lab_submitting_findcode)), true, true, LabCancelListener.cancelListener);

		SubscriptionHelper.add(LabApiFactory.create(LabService.class)
				.submitAnswer(labCache.geocacheNote.replace("####", answerEdittext.getText().toString()))
				.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new DialogIntegerConsumer(labCache, progressDialog, activity, dialog), new DialogErrorConsumer(progressDialog, activity, dialog)));
	}

	static final void onLabDialogCancelled(DialogInterface dialog) {
		SubscriptionHelper.clear();
	}

	/**
	 * Return code 0 means success and 3 means already found; any other code is shown as a wrong
	 * find code. A found draft is saved on 0, or on 3 only when no found field note for the code
	 * exists yet. The answer dialog is always dismissed.
	 */
	static final void handleLabResult(Geocache geoCache, LoadingDialog progressDialog,
									  BaseLocationActivity activity, MaterialDialog dialog, Integer returnCode) throws Exception {
		if(returnCode==0 || (returnCode==3 && !FieldNoteStore.hasFoundCode(geoCache.code))){

			DraftLog draftLog=new DraftLog();
			draftLog.date= DateFormatter.formatUsDate(new Date());
			draftLog.time= DateFormatter.formatTime(new Date());
			draftLog.cacheName=geoCache.name;
			draftLog.cacheCode=geoCache.code;
			draftLog.logType= LogType.FOUND_IT;
			draftLog.logText="";
			FieldNoteStore.saveDraftLog(draftLog);

		}

		if (progressDialog!=null){
			progressDialog.dismiss();
		}

		String messageIntent="";

		// On 0 no message dialog is shown; the draft saved above is the only effect besides
		// closing the dialogs.
		if(returnCode==0){
			//Success
		}else if(returnCode==3){
			//Already found
		 	messageIntent = activity.getString(R.string.lab_already_logged);
			new MaterialDialog.Builder(activity)
					.content(messageIntent)
					.show();
		}else{
			//Wrong code
			messageIntent = activity.getString(R.string.lab_error_wrong_findcode);
			new MaterialDialog.Builder(activity)
					.content(messageIntent)
					.show();
		}
		dialog.dismiss();
	}

	/**
	 * Both dialogs are closed before or after the error dialog is shown. Closing the answer dialog
	 * fires its dismiss listener, which clears the subscriptions. The exception message is
	 * appended below the short error text.
	 */
	static final void handleLabError(LoadingDialog progressDialog,
									 BaseLocationActivity activity, MaterialDialog dialog, Throwable error) throws Exception {
		error.printStackTrace();
		if (progressDialog!=null){
			progressDialog.dismiss();
		}
		String titleIntent = activity.getString(R.string.error);
		String messageIntent=(activity.getString(R.string.lab_logging_error_short)+"\n\n"+error.getMessage());
		new MaterialDialog.Builder(activity)
				.title(titleIntent)
				.content(messageIntent)
				.show();
		dialog.dismiss();
	}

	public static void shareCache(final Context context, final String code, final String name)
	{
		// The body is "code - name", a CRLF, then the coord.info link with the code upper-cased,
		// all formatted together with the app name and version.
		final String messageIntent = context.getString(R.string.X_sent_via_Y_Z, (code + " - " + name + "\r\nhttp://coord.info/" + code.toUpperCase(Locale.US)), context.getResources().getString(R.string.evrevia), AppInfo.getVersionName());
		context.startActivity(Intent.createChooser(new Intent().setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, messageIntent).putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.check_out_this_cache_X, code, name)).setType("text/plain"), context.getString(R.string.share_cache_via)));
	}

	/**
	 * codes and names are read pairwise, so names needs at least codes.length entries.
	 */
	public static void shareCaches(final Context context, final String[] codes, final String[] names)
	{
		String tmp = "";
		for (int i = 0; i < codes.length; i++)
		{
			tmp += "\r\n" + codes[i] + " - " + names[i] + "\r\nhttp://coord.info/" + codes[i].toUpperCase(Locale.US);
		}
		// substring(2) drops the first leading CRLF. With empty arrays, tmp is "" and substring(2)
		// throws StringIndexOutOfBoundsException.
		final String messageIntent = context.getString(R.string.X_sent_via_Y_Z, tmp.substring(2), context.getResources().getString(R.string.evrevia), AppInfo.getVersionName());
		context.startActivity(Intent.createChooser(new Intent().setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, messageIntent).putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.check_out_these_caches)).setType("text/plain"), context.getString(R.string.share_cache_via)));
	}

	/**
	 * The callers pass request codes 1 (add, no waypoint), 2 (edit) and 3 (duplicate). Edit and
	 * duplicate send the same extras, so only the request code in onActivityResult tells them
	 * apart.
	 */
	private static void startAddWaypoint(final Activity activity, final Waypoint waypoint, final Location currentLocation, final int requestCode)
	{
		activity.startActivityForResult(new Intent(activity, AddWaypointActivity.class).putExtra("com.evrevia.extra.location", currentLocation).putExtra("com.evrevia.extra.waypoint", waypoint), requestCode);
	}

	public static void addWaypoint(final Activity activity, final Location currentLocation)
	{
		startAddWaypoint(activity, null, currentLocation, 1);
	}

	public static void editWaypoint(final Activity activity, final Location currentLocation, final Waypoint waypoint)
	{
		startAddWaypoint(activity, waypoint, currentLocation, 2);
	}

	public static void duplicateWaypoint(final Activity activity, final Location currentLocation, final Waypoint waypoint)
	{
		startAddWaypoint(activity, waypoint, currentLocation, 3);
	}

	public static void openPafQuery(final Activity activity, final String pafQuery)
	{
		// Unlike openWherigo, this does not check canHandleIntent first. startActivity throws
		// ActivityNotFoundException when nothing handles the action.
		activity.startActivity(new Intent("com.evrevia.paf").setData(Uri.parse("evrevia://query/" + pafQuery)));
	}

	public static void openWherigo(final Activity activity, final String gcCode)
	{
		final Intent labIntent = new Intent("com.evrevia.plugin.wherigo").setData(Uri.parse("evrevia://wherigo/" + gcCode));
		// When no activity resolves the intent, the call does nothing.
		if (canHandleIntent(activity, labIntent))
		{
			activity.startActivity(labIntent);
		}
	}

	public static boolean isWherigoPluginInstalled(final Activity activity)
	{
		// Probes with a placeholder path; any activity that accepts the action and the data
		// resolves it.
		return canHandleIntent(activity, new Intent("com.evrevia.plugin.wherigo").setData(Uri.parse("evrevia://wherigo/dummy")));
	}

	private static boolean canHandleIntent(final Context context, final Intent intent)
	{
		// MATCH_DEFAULT_ONLY keeps only activities with CATEGORY_DEFAULT, the ones startActivity
		// can reach with an implicit intent.
		final List<ResolveInfo> intentList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return (intentList.size() > 0);
	}

	public static void findTrackableByCode(final Context context, final String trackingCode, final IGCApiCallback callback)
	{
		new GetTrackablesByTbCodeApi(context, trackingCode, new IGCApiCallback()
		{
			@Override
			public void onCompleted(final Exception e, final IGCApiResult apiResult)
			{
				// An error or a null result only shows a toast, and the caller's callback is not
				// called.
				if ((apiResult == null) || (e != null))
				{
					Toast.makeText(context, context.getString(R.string.error_loading_tb_X, trackingCode), Toast.LENGTH_SHORT).show();
				}
				else
				{
					final GetTrackablesByTBCodeResult tbApiResult = (GetTrackablesByTBCodeResult) apiResult;
					// The info screen opens only for an OK status with at least one trackable. In
					// every other case the callback gets the result, with e null here, or a
					// not-found toast is shown when there is no callback.
					if (tbApiResult.Status.isOK() && (tbApiResult.Trackables.length() > 0))
					{
						context.startActivity(new Intent(context, TrackablesInfoActivity.class).putExtra("com.evrevia.extra.trackable_code", tbApiResult.Trackables.toString()));
					}
					else
					{
						if (callback != null)
						{
							callback.onCompleted(e, apiResult);
						}
						else
						{
							Toast.makeText(context, context.getString(R.string.could_not_find_tb_X, trackingCode), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	public static void findTrackableByNumber(final Context context, final String trackingNumber, final IGCApiCallback callback)
	{
		new GetTrackablesByTrackingNumberApi(context, trackingNumber, new IGCApiCallback()
		{
			@Override
			public void onCompleted(final Exception e, final IGCApiResult apiResult)
			{
				// Mirrors findTrackableByCode, but looks the trackable up by tracking number.
				if ((apiResult == null) || (e != null))
				{
					Toast.makeText(context, context.getString(R.string.error_loading_tb_X, trackingNumber), Toast.LENGTH_SHORT).show();
				}
				else
				{
					final GetTrackablesByTrackingNumberResult tnApiResult = (GetTrackablesByTrackingNumberResult) apiResult;
					if (tnApiResult.Status.isOK() && (tnApiResult.Trackables.length() > 0))
					{
						context.startActivity(new Intent(context, TrackablesInfoActivity.class).putExtra("com.evrevia.extra.trackable_code", tnApiResult.Trackables.toString()));
					}
					else
					{
						if (callback != null)
						{
							callback.onCompleted(e, apiResult);
						}
						else
						{
							Toast.makeText(context, context.getString(R.string.could_not_find_tb_X, trackingNumber), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}
}
