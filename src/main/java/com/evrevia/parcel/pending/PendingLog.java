/*
 * A pending cache log that can be parceled and later published with PublishFieldNote. submit sends
 * the log type, text, date, user name, entry kind and favorite flag. Rating, log URL, notes and
 * children travel only through parcels. The parcel layout is fixed: name, text, date and user,
 * then kind, favorite and rating as ints, then URL and notes, then a child count followed by each
 * child.
 */
package com.evrevia.parcel.pending;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrevia.api.ApiResult;
import com.evrevia.api.LogEntryKind;
import com.evrevia.api.live.PublishFieldNote;
import com.evrevia.logtype.LogType;

import java.util.Date;
import java.util.Vector;

public class PendingLog implements PendingItem {
	
	public LogType cache;
	public String logText;
	public Date date;
	public String userName;
	public LogEntryKind type;
	public boolean favorite;
	public int rating;
	public String logUrl;
	public String notes;
	private Vector<PendingItem> children;

	public PendingLog(LogType cache, String logText, Date date, String userName, LogEntryKind type,
			boolean favorite, int rating) {
		super();
		this.cache = cache;
		this.logText = logText;
		this.date = date;
		this.userName = userName;
		this.type = type;
		this.favorite = favorite;
		this.rating = rating;
		this.children = new Vector<PendingItem>();
	}

	public int describeContents() {
		return 0;
	}
	
	public ApiResult submit(){
		return PublishFieldNote.publish(cache, logText, date, userName, type, favorite);
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(cache.name);
		out.writeString(logText);
		out.writeSerializable(date);
		out.writeString(userName);
		// The kind is written as 1 for LOG and 0 otherwise. On reading, any value other than 1
		// becomes FIELDNOTE, so other kinds do not survive a round trip.
		out.writeInt(type.equals(LogEntryKind.LOG)? 1 : 0);
		out.writeInt(favorite? 1 : 0);
		out.writeInt(rating);
		out.writeString(logUrl);
		out.writeString(notes);
		// Null or empty children are written as count 0.
		if(children != null){
			out.writeInt(children.size());
			for (PendingItem pendingItem : children)
				out.writeParcelable(pendingItem, 0);	
		}else{
			out.writeInt(0);
		}
		
	}

	public static final Parcelable.Creator<PendingLog> CREATOR = new Parcelable.Creator<PendingLog>() {
		public PendingLog createFromParcel(Parcel in) {
			return new PendingLog(in);
		}

		public PendingLog[] newArray(int size) {
			return new PendingLog[size];
		}
	};

	public PendingLog(Parcel in) {
		cache = LogType.fromName(in.readString());
		logText = in.readString();
		date = (Date)in.readSerializable();
		userName = in.readString();
		type = (in.readInt() == 1)? LogEntryKind.LOG : LogEntryKind.FIELDNOTE;
		favorite = (in.readInt() == 1);
		rating = in.readInt();
		logUrl = in.readString();
		notes = in.readString();
		int count = in.readInt();
		// As in LogDraft, count 0 restores children as null rather than as an empty vector.
		if(count == 0)
			children = null;
		else{
			children = new Vector<PendingItem>(count);
			do{
				children.add((PendingItem)in.readParcelable(PendingItem.class.getClassLoader()));
			}while(--count > 0);
		}
		
	}

}
