/*
 * Posts a benchmark log made of a type, a point id, a date and a text through the scrape client,
 * and carries a list of child threadable objects that travel with it through a Parcel. execute
 * returns whatever string the client gives back. The worker treats a non-null value as the new
 * log's identifier and passes it on to the image uploads. Serialization writes a child count
 * followed by each child, and reading reverses that order.
 */
package com.evrevia.gcapi_fieldnotes;

import android.os.Parcel;

import com.evrevia.gcapi_common.enums.LOG_TYPES;
import com.evrevia.gcapi_scrape.GCClient;

import java.util.Date;
import java.util.Vector;

public class BenchmarkLogThreadableObject implements IThreadableObject {

	public LOG_TYPES mType;
	public String mPid;
	public Date mDate;
	public String mLogText;
	public Vector<IThreadableObject> mChildren;

	public BenchmarkLogThreadableObject(LOG_TYPES aType, String aPid, Date aDate, String aLogText) {
		mType = aType;
		mPid = aPid;
		mDate = aDate;
		mLogText = aLogText;
		mChildren = new Vector<>();
	}

	public String execute() {
		return GCClient.logBenchmark(mType, mPid, mDate, mLogText);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The type is stored by its name and restored through LOG_TYPES.getLogTypeByName, so that
		// name must map back to the same constant.
		dest.writeString(mType.name);
		dest.writeString(mPid);
		dest.writeSerializable(mDate);
		dest.writeString(mLogText);	
		// A null list and an empty list both write a count of 0.
		if (mChildren != null) {		
			dest.writeInt(mChildren.size());
			for (IThreadableObject o : mChildren) {
				dest.writeParcelable(o, 0);
			}
		} else {
			dest.writeInt(0);
		}
	}	

	public static final Creator<BenchmarkLogThreadableObject> CREATOR = new Creator<BenchmarkLogThreadableObject>() {
		public BenchmarkLogThreadableObject createFromParcel(Parcel in) {
			return new BenchmarkLogThreadableObject(in);
		}

		public BenchmarkLogThreadableObject[] newArray(int size) {
			return new BenchmarkLogThreadableObject[size];
		}
	};

	public BenchmarkLogThreadableObject(Parcel in) {
		mType = LOG_TYPES.getLogTypeByName(in.readString());
		mPid = in.readString();
		mDate = (Date) in.readSerializable();
		mLogText = in.readString();
		int count = in.readInt();
		// A count of 0 restores mChildren as null rather than as an empty Vector, so code that
		// reads a rebuilt object must handle null.
		if (count == 0) {
			mChildren = null;
		} else {
			mChildren = new Vector<>(count);
			// The do-while loop reads exactly count children. For a count of 3 it runs with count
			// equal to 3, 2 and 1, and it stops when the pre-decrement reaches 0.
			do {
				mChildren.add((IThreadableObject) in.readParcelable(IThreadableObject.class.getClassLoader()));
			} while (--count > 0);
		}
	}
}
