package com.evrevia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;
import com.evrevia.activity.base.BaseNoDisplayActivity;
import com.evrevia.util.ContactsPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.TreeMap;

public class ContactLookupActivity extends BaseNoDisplayActivity
{
	/**
	 * Data rows carry CONTACT_ID as their first column, so matches in the data table key on the
	 * same contact ids as matches in the contacts table. queryContacts reads column 0 as the id
	 * and column 1 as the text.
	 */
	private static final Uri contactDataUri = ContactsContract.Data.CONTENT_URI;
	private static final String[] dataProjection = new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DATA1};
	private static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
	private static final String[] contactsProjection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};

	private CompositeDisposable disposables = new CompositeDisposable();
	private boolean permissionDenied = false;
	/**
	 * Set just before the system prompt when no rationale is needed. Together with
	 * permissionDenied, it decides whether a refusal leads to the settings dialog or ends the
	 * activity.
	 */
	private boolean permissionRequested = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!ContactsPermissions.allGranted())
			requestContactsPermission();
		else
			handleIntent();
	}

	private void handleIntent()
	{
		// For example, a data URI ending in //query/Alice gives the host query and the search text
		// Alice.
		String scheme = getIntent().getData().getHost();
		String query = getIntent().getData().getLastPathSegment();

		// The lookup runs on an io thread, and its result is handled on the main thread. The
		// disposable is kept so that finish can cancel it.
		if (scheme.equals("query")) {
			disposables.add(Observable
				.fromCallable(new ContactLookupCallable(this, query))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ContactLookupConsumer(this, query)));
		}
	}

	/**
	 * Each stage returns only a non-empty result. The final substring stage merges both tables
	 * into one TreeMap keyed by contact id, so a contact found in both appears once, with the data
	 * row's text replacing its name. For example, contact 7 named Anna with the nickname Annie,
	 * searched as "ann", ends up as 7 to Annie.
	 */
	final TreeMap<Integer, String> findContacts(String query) throws Exception
	{
		// search for exact match on full display name
		TreeMap<Integer, String> matchedContacts = queryContacts(contactsUri, contactsProjection, ContactsContract.Contacts.DISPLAY_NAME + " = ? COLLATE NOCASE", query);
		if (matchedContacts.size() > 0)
			return matchedContacts;

		// search for exact match on contact data
		matchedContacts = queryContacts(contactDataUri, dataProjection, ContactsContract.Data.DATA1 + " = ? COLLATE NOCASE", query);
		if (matchedContacts.size() > 0)
			return matchedContacts;

		// no exact match found, use wildcards
		matchedContacts = queryContacts(contactsUri, contactsProjection, ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? COLLATE NOCASE", "%" + query + "%");
		matchedContacts.putAll(queryContacts(contactDataUri, dataProjection, ContactsContract.Data.DATA1 + " LIKE ? COLLATE NOCASE", "%" + query + "%"));
		return matchedContacts;
	}

	/**
	 * No match shows a toast and finishes. One match opens directly. More than one lists the texts
	 * in ascending id order, and the ids array is built in the same order from the same map, so
	 * the two stay aligned.
	 */
	final void showLookupResult(String query, TreeMap<Integer, String> matchedContacts) throws Exception
	{
		if (matchedContacts.size() == 0) {
			Toast.makeText(this, getString(R.string.X_contact_not_found, query), Toast.LENGTH_SHORT).show();
			finish();
		}
		else if (matchedContacts.size() == 1) {
			openContact((Integer) matchedContacts.keySet().toArray()[0]);
		}
		else {
			String[] ContactsArray = matchedContacts.values().toArray(new String[0]);
			Integer[] idsArray = matchedContacts.keySet().toArray(new Integer[0]);
			new MaterialDialog.Builder(this)
				.title(R.string.multiple_contacts_found)
				.items(ContactsArray)
				.itemsCallback(new ContactLookupItemSelectListener(this, idsArray))
				.cancelListener(new ContactLookupCancelListener(this))
				.show();
		}
	}

	/**
	 * which indexes the dialog items, which line up one for one with idsArray.
	 */
	final void onContactChosen(Integer[] idsArray, MaterialDialog dialog, View view, int which, CharSequence text)
	{
			dialog.dismiss();
			openContact(idsArray[which]);
	}

	final void onDialogDismissed(DialogInterface dialog)
	{
		finish();
	}

	/**
	 * The contact is viewed in a new task without a history entry, and this activity then
	 * finishes.
	 */
	private void openContact(int id)
	{
		startActivity(
			new Intent(Intent.ACTION_VIEW)
				.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id)))
				.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK)
		);
		finish();
	}


	@Override
	public void finish()
	{
		disposables.dispose();
		super.finish();
	}

	/**
	 * The query text is bound as a selection argument rather than spliced into the SQL. A null
	 * cursor gives an empty map, and the cursor is closed even if reading fails. A contact with
	 * several matching rows keeps the last row's text.
	 */
	private TreeMap<Integer, String> queryContacts(Uri uri, String[] projection, String selection, String query)
	{
		TreeMap<Integer, String> result = new TreeMap<>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, projection, selection, new String[]{query}, null);
			while (cursor != null && cursor.moveToNext()) {
				result.put(cursor.getInt(0), cursor.getString(1));
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Once a refusal has been recorded, a dialog is shown instead of the system prompt. Request
	 * code 3006 must match the check in onRequestPermissionsResult.
	 */
	private void requestContactsPermission()
	{
		ContactsPermissions.printPermissionTable(this);
		if (permissionDenied) {
			new MaterialDialog.Builder(this)
				.content(getString(R.string.allow_contacts_permission))
				.positiveText(getString(R.string.continue_))
				.dismissListener(new ContactLookupDismissListener(this))
				.show();
		} else {
			permissionRequested = !ContactsPermissions.isRationaleRequired(this);
			ActivityCompat.requestPermissions(this, ContactsPermissions.getDeniedPermissions(), 3006);
		}
	}

	/**
	 * Opens this package's system details screen. The activity itself is not finished here.
	 */
	final void openAppSettings(DialogInterface dialog)
	{
		startActivity(new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", getPackageName(), null)));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 3006) {
			// Having no rationale after the result counts as denial, so a repeated request shows
			// the dialog path instead of the system prompt.
			permissionDenied = !ContactsPermissions.isRationaleRequired(this);
			// Once all is granted the lookup runs. Otherwise it asks again only when both flags
			// are set, and a permission that is still missing ends the activity.
			if (ContactsPermissions.allGranted())
				handleIntent();
			else if (permissionDenied && permissionRequested)
				requestContactsPermission();
			else
				finish();
		}
	}
}
