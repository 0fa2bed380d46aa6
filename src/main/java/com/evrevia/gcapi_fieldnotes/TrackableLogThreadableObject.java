/*
 * Wraps one trackable log as a parcelable job. Either constructor fills five fields, and execute
 * sends them to the trackable log service as one PostTrackableLog, returning the created log's
 * reference code inside a GCResult. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, so a change to one has to be mirrored in the other.
 */
package com.evrevia.gcapi_fieldnotes;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrevia.gcapi_a_del.GCResult;
import com.evrevia.gcapi_common.enums.LOG_TYPES;
import com.evrevia.gcapi_v1.GcApiV1Client;
import com.evrevia.gcapi_v1.api.TrackableLogsApi;
import com.evrevia.gcapi_v1.model.PostTrackableLog;
import com.evrevia.gcapi_v1.model.TrackableLog;
import com.evrevia.gcapi_v1.model.TrackableLogType;
import com.evrevia.util.DateFormatter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

public class TrackableLogThreadableObject implements IThreadableObject {
    /**
     * Only the id is sent to the service, but the name is what crosses a Parcel and is turned back
     * into a type by LOG_TYPES.getLogTypeByName. It must therefore be non-null both when writing
     * and when executing.
     */
    public LOG_TYPES mType;


    public String mGcCode;
    public Date mDate;
    public String mTrackingNumber;
    public String mLog;

    public TrackableLogThreadableObject(LOG_TYPES type, String gcCode, Date date, String trackingNumber, String log) {
        this.mType = type;
        this.mGcCode = gcCode;
        this.mDate = date;
        this.mTrackingNumber = trackingNumber;
        this.mLog = log;
    }

    public GCResult execute() {
        String ret;

        PostTrackableLog postTrackableLog = new PostTrackableLog().
                trackableLogType(new TrackableLogType().id(mType.id)).
                loggedDate(DateFormatter.formatIsoMillis(mDate)).
                text(mLog).
                geocacheCode(mGcCode).
                trackingNumber(mTrackingNumber);

        // blockingFirst makes the calling thread wait for the first emission, so execute is
        // synchronous and an error from the request is thrown here rather than returned in the
        // GCResult.
        ret = GcApiV1Client.createService(TrackableLogsApi.class).trackableLogsCreateTrackableLog(postTrackableLog, "referenceCode")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(TrackableLog::getReferenceCode)
                .observeOn(AndroidSchedulers.mainThread())
                .blockingFirst();

        // The reference code of the created log becomes the result's second value.
        return new GCResult("OK", ret);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mType.name);
        dest.writeString(this.mGcCode);
        // The Date crosses as a Serializable and is cast back to Date by the Parcel constructor.
        dest.writeSerializable(this.mDate);
        dest.writeString(this.mTrackingNumber);
        dest.writeString(this.mLog);
    }

    public TrackableLogThreadableObject(Parcel in) {
        this.mType = LOG_TYPES.getLogTypeByName(in.readString());
        this.mGcCode = in.readString();
        this.mDate = (Date) in.readSerializable();
        this.mTrackingNumber = in.readString();
        this.mLog = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero reports that nothing written needs special handling, such as a file descriptor.
        return 0;
    }

    /**
     * Android uses this static field to rebuild instances from a Parcel; newArray only allocates
     * the typed array.
     */
    public static final Parcelable.Creator<TrackableLogThreadableObject> CREATOR = new Parcelable.Creator<TrackableLogThreadableObject>() {
        @Override
        public TrackableLogThreadableObject createFromParcel(Parcel source) {
            return new TrackableLogThreadableObject(source);
        }

        @Override
        public TrackableLogThreadableObject[] newArray(int size) {
            return new TrackableLogThreadableObject[size];
        }
    };
}
