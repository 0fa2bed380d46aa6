/*
 * Uploads one cached image with a caption to a benchmark log identified by a GUID, and can be
 * written to and rebuilt from a Parcel. execute resolves the file name in the image cache
 * directory, sends it through the scrape client, and deletes the local copy only when the upload
 * reports success.
 */
package com.evrevia.gcapi_fieldnotes;

import android.os.Parcel;

import com.evrevia.gcapi_scrape.GCClient;
import com.evrevia.util.CacheDirs;

import java.io.File;

public class BenchmarkImageLogThreadableObject implements IThreadableObject
{
	public String mLogGuid;
	public String mImageCaption;
	public String mImageFile;

	public BenchmarkImageLogThreadableObject(String aLogGuid, String aImageCaption, String aImageFile) {
		mLogGuid = aLogGuid;
		mImageCaption = aImageCaption;
		mImageFile = aImageFile;
	}

	/**
	 * Any exception, including one raised while resolving the file, is swallowed and gives false,
	 * so a failed upload and a missing file look the same to the caller.
	 */
	public Boolean execute() {
		boolean btmp = false;
		try {
			File file = CacheDirs.getImageCacheFile(mImageFile);
			btmp = GCClient.uploadImage(mLogGuid, mImageCaption, file);
			// A failed upload keeps the file on disk. If the immediate delete fails after a
			// success, the file is instead scheduled for removal when the JVM exits.
			if (btmp && !file.delete()) {
				file.deleteOnExit();
			}
		} catch (Exception e) {

		}
		return btmp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor, which reads the same three strings
		// back in this sequence.
		dest.writeString(mLogGuid);
		dest.writeString(mImageCaption);
		dest.writeString(mImageFile);
	}	

	public static final Creator<BenchmarkImageLogThreadableObject> CREATOR = new Creator<BenchmarkImageLogThreadableObject>() {
		public BenchmarkImageLogThreadableObject createFromParcel(Parcel in) {
			return new BenchmarkImageLogThreadableObject(in);
		}

		public BenchmarkImageLogThreadableObject[] newArray(int size) {
			return new BenchmarkImageLogThreadableObject[size];
		}
	};

	public BenchmarkImageLogThreadableObject(Parcel in) {
		mLogGuid = in.readString();
		mImageCaption = in.readString();
		mImageFile = in.readString();
	}
}
