/*
 * Holds the token, name and cached file path needed to upload one image later. It is Parcelable so
 * it can be passed between components. upload sends the file through the web session and deletes
 * the local copy after a successful upload.
 */
package com.evrevia.parcel.pending;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrevia.util.CacheDirs;
import com.evrevia.web.GeocachingSession;

import java.io.File;

public class ImageUpload implements PendingItem {

    public String token;
    public String fileName;
    public String filePath;

    public ImageUpload(String token, String fileName, String filePath) {
        this.token = token;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public Boolean upload() {
        boolean s = false;
        try {
            // filePath is resolved inside the image cache directory and is not used as an absolute
            // path.
            File f = CacheDirs.getImageCacheFile(filePath);
            s = GeocachingSession.uploadImage(token, fileName, f);
            // If the file cannot be deleted right away, it is scheduled for deletion when the VM
            // exits.
            if (s && !f.delete()) {
                f.deleteOnExit();
            }
        } catch (Exception x) {
        }
        // Returns false when the upload reports failure or throws before it returns.
        return s;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match the Parcel constructor.
        out.writeString(token);
        out.writeString(fileName);
        out.writeString(filePath);
    }

    public static final Parcelable.Creator<ImageUpload> CREATOR = new Parcelable.Creator<ImageUpload>() {
        public ImageUpload createFromParcel(Parcel in) {
            return new ImageUpload(in);
        }

        public ImageUpload[] newArray(int size) {
            return new ImageUpload[size];
        }
    };

    public ImageUpload(Parcel in) {
        this.token = in.readString();
        this.fileName = in.readString();
        this.filePath = in.readString();
    }
}
