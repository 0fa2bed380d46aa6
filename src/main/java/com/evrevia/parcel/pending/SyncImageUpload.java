/*
 * A parcelable pending upload of one cached image that turns the asynchronous UploadImageRequest
 * into a blocking call. uploadImage decodes the file, encodes it to Base64 and starts the request.
 * It then waits on a static lock until the callback marks it done, and returns whether the upload
 * status was OK. The parcel carries token, name and path in a fixed order.
 */
package com.evrevia.parcel.pending;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrevia.gcapi_new.interfaces.IGCApiCallback;
import com.evrevia.gcapi_new.interfaces.IGCApiResult;
import com.evrevia.gcapi_new.results.UploadImageToGeocacheLogResult;
import com.evrevia.gcapi_new.UploadImageRequest;
import com.evrevia.util.BitmapUtils;
import com.evrevia.util.CacheDirs;
import com.evrevia.util.Flag;

import java.io.File;

public class SyncImageUpload implements PendingItem {

    public String token;
    public String fileName;
    public String filePath;
    /**
     * The lock is shared by all instances, so notifyAll wakes every waiting upload and each one
     * rechecks its own done flag.
     */
    private static final Object lock = new Object();

    public SyncImageUpload(String token, String fileName, String filePath) {
        this.token = token;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public Boolean uploadImage() {
  

        // The flags are final holders so that the anonymous callback can set them.
        final Flag result = new Flag(false);
        final Flag done = new Flag(false);
        File file = CacheDirs.getImageCacheFile(filePath);


        IGCApiCallback cb = new IGCApiCallback() {

            @Override
            public void onCompleted(Exception ex, IGCApiResult r) {
                // An exception or a missing result counts as a failed upload.
                if (ex != null || r == null) {
                    result.setEnabled(false);
                } else {
                    UploadImageToGeocacheLogResult rr = (UploadImageToGeocacheLogResult) r;
                    result.setEnabled(rr.Status.isOK());
                }
                // wake up the thread waiting for the upload
                synchronized (lock) {
                    done.setEnabled(true);
                    lock.notifyAll();
                }
            }
        };
        // If reading, encoding or starting the request throws, the wait is skipped and false is
        // returned.
        try {
            new UploadImageRequest(this.token, this.fileName, BitmapUtils.encodeToBase64(BitmapUtils.decodeFile(file)), cb);

            // block until the callback has run
            synchronized (lock) {
                // An interrupt stops the wait and returns whatever result is set so far, which is
                // false if the callback has not run.
                try {
                    // The loop also handles a callback that finished before the wait began, and
                    // wakeups meant for other instances.
                    while (!done.getEnabled()) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                }
            }

        } catch (Exception x) {
        }
       

        return result.getEnabled();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The field order must match the Parcel constructor.
        out.writeString(token);
        out.writeString(fileName);
        out.writeString(filePath);
    }

    public static final Parcelable.Creator<SyncImageUpload> CREATOR = new Parcelable.Creator<SyncImageUpload>() {
        public SyncImageUpload createFromParcel(Parcel in) {
            return new SyncImageUpload(in);
        }

        public SyncImageUpload[] newArray(int size) {
            return new SyncImageUpload[size];
        }
    };

    public SyncImageUpload(Parcel in) {
        this.token = in.readString();
        this.fileName = in.readString();
        this.filePath = in.readString();
    }
}
