/*
 * A pending log draft for a log type that can be parceled with its text, date, user name and a
 * vector of child pending items. buildLogText passes the fields to the web session and returns the
 * String it produces. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them.
 */
package com.evrevia.parcel.pending;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrevia.logtype.LogType;
import com.evrevia.web.GeocachingSession;

import java.util.Date;
import java.util.Vector;

public class LogDraft implements PendingItem {
	
	public LogType cache;
	public String logText;
	public Date date;
	public String userName;
	private Vector<PendingItem> children;
	
	
	public LogDraft(LogType cache, String logText, Date date, String userName) {
		super();
		this.cache = cache;
		this.logText = logText;
		this.date = date;
		this.userName = userName;
		this.children = new Vector<PendingItem>();
	}
	
	public String buildLogText(){
		return GeocachingSession.addLog(cache, logText, date, userName);
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// The log type travels by name and is rebuilt with LogType.fromName.
		out.writeString(cache.name);
		out.writeString(logText);
		out.writeSerializable(date);
		out.writeString(userName);
		
		// A null or empty children vector is written as count 0.
		if(children != null){
			out.writeInt(children.size());
			for (PendingItem pendingItem : children)
				out.writeParcelable(pendingItem, 0);	
		}else{
			out.writeInt(0);
		}
		
	}

	public static final Parcelable.Creator<LogDraft> CREATOR = new Parcelable.Creator<LogDraft>() {
		public LogDraft createFromParcel(Parcel in) {
			return new LogDraft(in);
		}

		public LogDraft[] newArray(int size) {
			return new LogDraft[size];
		}
	};

	public LogDraft(Parcel in) {
		cache = LogType.fromName(in.readString());
		logText = in.readString();
		date = (Date)in.readSerializable();
		userName = in.readString();
		int count = in.readInt();
		// Count 0 restores children as null, so an empty vector comes back as null after a round
		// trip.
		if(count == 0)
			children = null;
		else{
			children = new Vector<PendingItem>(count);
			// do-while is safe because count is at least 1 here. Each child is read with
			// PendingItem's class loader.
			do{
				children.add((PendingItem)in.readParcelable(PendingItem.class.getClassLoader()));
			}while(--count > 0);
		}
		
	}

}
