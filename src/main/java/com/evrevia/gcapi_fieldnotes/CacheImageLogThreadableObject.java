/*
 * Re-encodes a cached image as JPEG, Base64-encodes it and attaches it to an existing geocache log
 * through the v1 API, returning the reference code of the created image. The image is first probed
 * for its size. It is then decoded in full as RGB_565 through a region decoder that covers the
 * whole bounds, and if that throws, a plain file decode is used instead. The three fields are
 * written to and read from a Parcel in the same order.
 */
package com.evrevia.gcapi_fieldnotes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Parcel;
import android.util.Base64;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.gcapi_v1.GcApiV1Client;
import com.evrevia.gcapi_v1.api.GeocacheLogsApi;
import com.evrevia.gcapi_v1.model.Image;
import com.evrevia.gcapi_v1.model.PostImage;
import com.evrevia.util.CacheDirs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CacheImageLogThreadableObject implements IThreadableObject {
	public String mLogReferenceCode;
	public String mImageFile;
	public String mDescription;

	public CacheImageLogThreadableObject(String aLogReferenceCode, String aCaption, String aFile) {
		mLogReferenceCode = aLogReferenceCode;
		mDescription = aCaption;
		mImageFile = aFile;
	}

	/**
	 * Uploads the image to the log named by mLogReferenceCode and returns the new image's
	 * reference code. A blank caption is replaced by the default description string. An image
	 * file that is gone or can't be decoded is not sent, and null is returned.
	 */
	public String execute() {
		File file = CacheDirs.getImageCacheFile(mImageFile);
		// trim() is called on mDescription directly, so the caption must not be null, even when
		// the object was rebuilt from a Parcel.
		if (mDescription.trim().equals("")) {
			mDescription = MainApplication.getAppContext().getString(R.string.imageDefaultDescription);
		}

		// The log's reference code is the first argument to the add-image call below. btmp is then
		// overwritten with the image's own reference code.
		String btmp = mLogReferenceCode;
		PostImage postImage = new PostImage();
		Bitmap bm = null;
		if (file.exists()) {
			BitmapFactory.Options dummyOptions = new BitmapFactory.Options();
			// This first pass only reads the bounds, so outWidth and outHeight are filled without
			// allocating any pixels. They size the region rectangle below: a 4000x3000 file gives
			// Rect(0, 0, 4000, 3000), which is the whole picture.
			dummyOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), dummyOptions);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.outHeight = dummyOptions.outHeight;
			options.outWidth = dummyOptions.outWidth;
			options.inTempStorage = new byte[16 * 1024];
			options.inPurgeable = true;
			options.inInputShareable = true;
			// RGB_565 uses 2 bytes per pixel rather than the 4 of ARGB_8888. A 4000x3000 image
			// therefore needs about 24 MB instead of 48 MB, and any alpha is dropped.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			try {		
				// Any exception from creating or using the region decoder, such as an unsupported
				// format, falls through to the whole-file decode, which may itself return null.
				BitmapRegionDecoder bmD = BitmapRegionDecoder.newInstance(file.getAbsolutePath(), true);
				bm = bmD.decodeRegion(new Rect(0, 0, options.outWidth, options.outHeight), options);
			} catch (Exception e) {
				// Fall back to decoding the whole file
				bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			}
		}
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		// Quality 100 re-encodes at the highest JPEG setting, whatever format the source file had.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bao);   

		byte[] ba = bao.toByteArray();
		// Flag 0 is Base64.DEFAULT, which inserts line breaks into the encoded text.
		String ba64 = Base64.encodeToString(ba, 0);

		PostImage pi = postImage.description(mDescription)
				.base64ImageData(ba64);

		// blockingFirst holds the calling thread until the first result arrives and rethrows a
		// failed request as an exception, so execute is synchronous and its errors reach the
		// caller.
		btmp = GcApiV1Client.createService(GeocacheLogsApi.class).geocacheLogsAddImage(btmp, pi, "referenceCode")
				.subscribeOn(Schedulers.io())
				.map(Image::getReferenceCode)
				.observeOn(AndroidSchedulers.mainThread())
				.blockingFirst();
		return btmp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mLogReferenceCode);
		dest.writeString(mDescription);
		dest.writeString(mImageFile);
	}	

	public static final Creator<CacheImageLogThreadableObject> CREATOR = new Creator<CacheImageLogThreadableObject>() {
		public CacheImageLogThreadableObject createFromParcel(Parcel in) {
			return new CacheImageLogThreadableObject(in);
		}

		public CacheImageLogThreadableObject[] newArray(int size) {
			return new CacheImageLogThreadableObject[size];
		}
	};

	public CacheImageLogThreadableObject(Parcel in) {
		mLogReferenceCode = in.readString();
		mDescription = in.readString();
		mImageFile = in.readString();
	}
}
