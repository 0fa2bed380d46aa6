/*
 * A pending trackable log that can be parceled and later posted with PostTrackableLog. It carries
 * the log type, text, date, user name and one extra string. Its parcel holds just these five
 * values in a fixed order, with no child items.
 */
package com.evrevia.parcel.pending;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrevia.api.ApiResult;
import com.evrevia.api.live.PostTrackableLog;
import com.evrevia.logtype.LogType;

import java.util.Date;

public class PendingSimpleLog implements PendingItem {
	
	public LogType cache;
	public String logText;
	public Date date;
	public String userName;
	public String extra;

	public PendingSimpleLog(LogType cache, String logText, Date date, String userName, String extra) {
		super();
		this.cache = cache;
		this.logText = logText;
		this.date = date;
		this.userName = userName;
		this.extra = extra;
	}

	public int describeContents() {
		return 0;
	}
	
	public ApiResult submit(){
		ApiResult res = PostTrackableLog.publish(cache, logText, date, userName, extra);
		// Any other message, including failures, is returned unchanged. The check needs a newline
		// directly after 41, so a code such as 410 does not match.
		if(res.message.startsWith("StatusCode = 41\n"))
			res.message = "OK"; // status code 41 counts as success
		return res;
	}

	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the Parcel constructor exactly.
		out.writeString(cache.name);
		out.writeString(logText);
		out.writeSerializable(date);
		out.writeString(userName);
		out.writeString(extra);
		
	}

	public static final Parcelable.Creator<PendingSimpleLog> CREATOR = new Parcelable.Creator<PendingSimpleLog>() {
		public PendingSimpleLog createFromParcel(Parcel in) {
			return new PendingSimpleLog(in);
		}

		public PendingSimpleLog[] newArray(int size) {
			return new PendingSimpleLog[size];
		}
	};

	public PendingSimpleLog(Parcel in) {
		cache = LogType.fromName(in.readString());
		logText = in.readString();
		date = (Date)in.readSerializable();
		userName = in.readString();
		extra = in.readString();
	}

}
