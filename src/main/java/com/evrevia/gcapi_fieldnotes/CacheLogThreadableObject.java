/*
 * Submits one geocache field note through the v1 API, either as a published log or as a log draft
 * depending on mStyle, and returns the new reference code inside a GCResult with status "OK".
 * Before a draft is sent, its date is shifted by the cache's time-zone offset. The whole object
 * round-trips through a Parcel, including the dropped and dipped strings and any child objects,
 * with the style and the favorite flag stored as ints.
 */
package com.evrevia.gcapi_fieldnotes;

import android.os.Parcel;

import com.evrevia.gcapi_a_del.GCResult;
import com.evrevia.gcapi_common.LOG_STYLE;
import com.evrevia.gcapi_common.enums.LOG_TYPES;
import com.evrevia.gcapi_v1.GcApiV1Client;
import com.evrevia.gcapi_v1.api.GeocacheLogsApi;
import com.evrevia.gcapi_v1.api.LogDraftsApi;
import com.evrevia.gcapi_v1.impl.GeocacheApiImpl;
import com.evrevia.gcapi_v1.model.GeocacheLog;
import com.evrevia.gcapi_v1.model.GeocacheLogType;
import com.evrevia.gcapi_v1.model.LogDraft;
import com.evrevia.gcapi_v1.model.PostGeocacheLog;
import com.evrevia.gcapi_v1.model.PostLogDraft;
import com.evrevia.util.DateFormatter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.Vector;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.ZoneId;

public class CacheLogThreadableObject implements IThreadableObject {

	public LOG_TYPES mType;
	public String mGcCode;
	public Date mDate;
	public String mNote;
	public LOG_STYLE mStyle;
	public boolean mFavorite;
	public String mDropped;
	public String mDipped;
	public int mId;
	public Vector<IThreadableObject> mChildren;

	public CacheLogThreadableObject(LOG_TYPES aType, String aGcCode, Date aDate, String aNote, LOG_STYLE aStyle, boolean aFavorite, int aId) {
		mType = aType;
		mGcCode = aGcCode;
		mDate = aDate;
		mNote = aNote;
		mStyle = aStyle;
		mFavorite = aFavorite;
		mId = aId;
		mChildren = new Vector<>();
	}

	/**
	 * Both branches return "OK" only after blockingFirst yields a value. A failed request surfaces
	 * as an exception, not as a GCResult with a different status.
	 */
	public GCResult execute() {
		// mStyle must not be null. Published logs send mDate formatted as it is, and only the
		// draft branch converts it.
		if (mStyle.equals(LOG_STYLE.LOG)) {
			PostGeocacheLog pgd = new PostGeocacheLog()
					.geocacheLogType(new GeocacheLogType().id(mType.id))
					.usedFavoritePoint(mFavorite)
					.loggedDate(DateFormatter.formatIsoMillis(mDate))
					.text(mNote)
					.geocacheCode(mGcCode);

			String btmp = GcApiV1Client.createService(GeocacheLogsApi.class).geocacheLogsCreateGeocacheLog(pgd, "referenceCode")
					.subscribeOn(Schedulers.io())
					.observeOn(Schedulers.io())
					.map(GeocacheLog::getReferenceCode)
					.observeOn(AndroidSchedulers.mainThread())
					.blockingFirst();
			return new GCResult("OK", btmp);
		}
		else {
			// If the cache's time-zone lookup or the zone id parsing throws, the device's default
			// zone is kept.
			ZoneId timezone = ZoneId.systemDefault();
			try {
				timezone = ZoneId.of(GeocacheApiImpl.geocachesGetGeocacheTimeZone(mGcCode)
						.blockingFirst());
			} catch (Exception e) { }
			// The offset is taken at mDate's own instant and then subtracted. For a UTC+2 zone it
			// is 7200 s, so 14:00 becomes 12:00. mDate is reassigned in place, so a second call to
			// execute on the same object would shift it again.
			int offsetSeconds = timezone.getRules().getOffset(DateTimeUtils.toInstant(mDate)).getTotalSeconds();
			mDate = new Date(mDate.getTime() - (1000 * offsetSeconds));

			PostLogDraft pld = new PostLogDraft()
					.geocacheLogType(new GeocacheLogType().id(mType.id))
					.useFavoritePoint(mFavorite)
					.loggedDateUtc(DateFormatter.formatIsoMillis(mDate))
					.note(mNote)
					.geocacheCode(mGcCode);

			String btmp = GcApiV1Client.createService(LogDraftsApi.class).logDraftsCreateDraft(pld, "referenceCode")
					.subscribeOn(Schedulers.io())
					.observeOn(Schedulers.io())
					.map(LogDraft::getReferenceCode)
					.observeOn(AndroidSchedulers.mainThread())
					.blockingFirst();			
			return new GCResult("OK", btmp);			
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The type is stored by name and restored through LOG_TYPES.getLogTypeByName.
		dest.writeString(mType.name);
		dest.writeString(mGcCode);
		dest.writeSerializable(mDate);
		dest.writeString(mNote);			
		// Only LOG is written as 1, and the constructor below reads every other value back as
		// DRAFT.
		dest.writeInt(mStyle.equals(LOG_STYLE.LOG)? 1 : 0);
		dest.writeInt(mFavorite ? 1 : 0);
		dest.writeInt(mId);
		// mDropped and mDipped are never set by the constructors other than the Parcel one, so
		// they stay null unless assigned elsewhere.
		dest.writeString(mDropped);			
		dest.writeString(mDipped);			
		if (mChildren != null) {		
			dest.writeInt(mChildren.size());
			for (IThreadableObject o : mChildren) {
				dest.writeParcelable(o, 0);
			}
		} else {
			dest.writeInt(0);
		}
	}	

	public static final Creator<CacheLogThreadableObject> CREATOR = new Creator<CacheLogThreadableObject>() {
		public CacheLogThreadableObject createFromParcel(Parcel in) {
			return new CacheLogThreadableObject(in);
		}

		public CacheLogThreadableObject[] newArray(int size) {
			return new CacheLogThreadableObject[size];
		}
	};

	public CacheLogThreadableObject(Parcel in) {
		mType = LOG_TYPES.getLogTypeByName(in.readString());
		mGcCode = in.readString();
		mDate = (Date) in.readSerializable();
		mNote = in.readString();
		mStyle = in.readInt() == 1 ? LOG_STYLE.LOG : LOG_STYLE.DRAFT;
		mFavorite = in.readInt() == 1;
		mId = in.readInt();
		mDropped = in.readString();
		mDipped = in.readString();
		int count = in.readInt();
		// As in the benchmark log, a count of 0 restores mChildren as null, not as an empty list.
		if (count == 0) {
			mChildren = null;
		} else {
			mChildren = new Vector<>(count);
			do {
				mChildren.add((IThreadableObject) in.readParcelable(IThreadableObject.class.getClassLoader()));
			} while (--count > 0);
		}
	}
}
