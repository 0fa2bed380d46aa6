/*
 * Supplies drawables for images referenced in HTML handed to Html as an ImageGetter, and is meant
 * to run on a worker thread. loadDrawable tries a placeholder for a blank source, then bundled
 * smiley assets, then inline base64 data URIs. After that it uses the on-disk cache when
 * downloading is off, or downloads into that cache when it is on. Anything that still yields no
 * bitmap gets the placeholder, and bitmaps larger than the screen minus a 20-pixel margin are
 * scaled to fit. File decoding calls readBounds first, so the per-instance decodeOptions carry the
 * sample size and dimensions the decoder reads.
 */
package com.evrevia.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.WorkerThread;
import android.text.Html;
import android.view.Display;
import android.view.WindowManager;

import com.evrevia.R;
import com.evrevia.net.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class HtmlImageGetter implements Html.ImageGetter {

	@Override
	@WorkerThread
	public Drawable getDrawable(String source) {
		return this.loadDrawable(source);
	}

	private final Context context;
	private int maxWidth;
	private int maxHeight;
	private int maxIconSize;
	/**
	 * Matches a smiley name up to its first dot followed by gif, anywhere in the lower-cased
	 * source; the whole match, such as icon_smile_big.gif, names the bundled asset.
	 */
	private static final Pattern LOCAL_IMAGE_PATTERN = Pattern.compile("(icon_smile.*?\\.)gif");

	/**
	 * Static options used only for decoding the placeholder resource; the 16 KiB inTempStorage is
	 * a scratch buffer for the decoder.
	 */
	private static BitmapFactory.Options SHARED_OPTIONS = new BitmapFactory.Options();

	static {
		SHARED_OPTIONS.inPurgeable = true;
		SHARED_OPTIONS.inInputShareable = true;
		SHARED_OPTIONS.inTempStorage = new byte[16 * 1024];
	}

	private final Display display;
	/**
	 * Mutable per-instance options: readBounds writes inSampleSize plus the outWidth and outHeight
	 * the region decoder reads, so each decode must follow its own readBounds call.
	 */
	private final BitmapFactory.Options decodeOptions;
	private final boolean allowDownload;

	public HtmlImageGetter(final Context context, final boolean allowDownload, final float maxIcon) {
		this.context = context;
		this.allowDownload = allowDownload;
		this.decodeOptions = new BitmapFactory.Options();
		this.decodeOptions.inTempStorage = new byte[16 * 1024];
		this.decodeOptions.inPurgeable = true;
		this.decodeOptions.inInputShareable = true;
		this.display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		this.maxWidth = this.display.getWidth() - 20;
		this.maxHeight = this.display.getHeight() - 20;
		// The float limit is truncated to whole pixels and is only passed on to AssetImageGetter.
		this.maxIconSize = (int) maxIcon;
	}

	@WorkerThread
	public BitmapDrawable loadDrawable(final String urlString) {
		if (StringUtils.isBlank(urlString)) {
			final Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.image_not_loaded, HtmlImageGetter.SHARED_OPTIONS);
			final BitmapDrawable result = new BitmapDrawable(this.context.getResources(), bitmap);
			// Zero bounds give the placeholder no layout space when the source is blank.
			result.setBounds(new Rect(0, 0, 0, 0));
			return result;
		}

		Bitmap bitmap = null;

		final Matcher matcher = LOCAL_IMAGE_PATTERN.matcher(urlString.toLowerCase(Locale.US));
		if (matcher.find()) {
			TraceLog.logDebug("Loading local image! " + matcher.group());
			return new AssetImageGetter(this.maxIconSize).loadAsset("file:///android_asset/icons/" + matcher.group());
		}

		if (urlString.startsWith("data:image/png;base64,") || urlString.startsWith("data:image/jpg;base64,") || urlString.startsWith("data:image/gif;base64,")
				|| urlString.startsWith("data:image/jpeg;base64,")) {
			// The substring keeps the comma, and decode skips it as a non-alphabet character.
			final byte[] image = Base64Codec.decode(urlString.substring(urlString.indexOf(",")));
			bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		}
		if (bitmap == null && !this.allowDownload) {
			final File cacheFile = CacheDirs.getImageCacheFile(urlString);
			try {
				bitmap = this.decodeFile(cacheFile);
			} catch (final Exception ignored) {
			}
		}
		if (bitmap == null && this.allowDownload) {
			final String source = this.resolveUrl(urlString);
			if (source != null) {
				try {
					final File cacheFile = CacheDirs.getImageCacheFile(urlString);
					// The request's result is seen only through cacheFile; if nothing usable lands
					// there, decodeFile returns null and the placeholder is used.
					new HttpRequest().setUrl(source).newFileRequest(cacheFile).disableCache();
					bitmap = this.decodeFile(cacheFile);
				} catch (final Exception ignored) {
				}
			}
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.image_not_loaded, HtmlImageGetter.SHARED_OPTIONS);
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Scale images larger than the screen down to fit
		if (width > this.maxWidth || height > this.maxHeight) {
			final double ratio;
			// Chooses the smaller of the two ratios so that both sides fit: with limits of 700 by
			// 1260, a 1400 by 800 image uses 0.5 rather than 1.575 and becomes 700 by 400.
			if ((double) this.maxWidth / width > (double) this.maxHeight / height) {
				ratio = (double) this.maxHeight / height;
			} else {
				ratio = (double) this.maxWidth / width;
			}
			width = (int) Math.ceil(width * ratio);
			height = (int) Math.ceil(height * ratio);
			try {
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			} catch (final Exception e) {
				return null;
			}
		}

		final BitmapDrawable result = new BitmapDrawable(this.context.getResources(), bitmap);
		result.setBounds(new Rect(0, 0, width, height));
		return result;
	}

	private String resolveUrl(final String url) {
		try {
			final Uri uri = Uri.parse(url);
			if (uri.isAbsolute()) {
				return url;
			}
			// Relative sources are joined to a fixed http host, with a slash added when missing; a
			// parse failure returns null and the download is skipped.
			return "http://www.geocaching.com" + (url.startsWith("/") ? "" : "/") + url;
		} catch (final Exception e) {
			return null;
		}
	}

	/**
	 * Returns the decoded bitmap
	 * 
	 * @param file
	 *            File to be decoded
	 * @return The bitmap
	 */
	public Bitmap decodeFile(final File file) {
		// Region decoding is only available from API 10, so older devices use plain file decoding;
		// both paths return null when the file does not exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			return this.decodeFileRegion(file);
		} else {
			return this.decodeFileLegacy(file);
		}
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private Bitmap decodeFileLegacy(final File file) {
		Bitmap bitmap = null;
		if (file.exists()) {
			this.readBounds(file);
			this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), this.decodeOptions);
		}
		return bitmap;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private Bitmap decodeFileRegion(final File file) {
		Bitmap bitmap = null;
		if (file.exists()) {
			this.readBounds(file);
			// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, and drops
			// alpha.
			this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			try {
				final BitmapRegionDecoder mDecoder = BitmapRegionDecoder.newInstance(file.getAbsolutePath(), true);
				// Decodes the whole image as a single region sized from readBounds; any failure
				// falls back to BitmapFactory.decodeFile with the same options.
				bitmap = mDecoder.decodeRegion(new Rect(0, 0, this.decodeOptions.outWidth, this.decodeOptions.outHeight), this.decodeOptions);
			} catch (final Exception e) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), this.decodeOptions);
			}
		}
		return bitmap;
	}

	private void readBounds(final File file) {
		final BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			BitmapFactory.decodeStream(fis, null, bounds);
		} catch (final FileNotFoundException e) {
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (final IOException e) {
			}
		}

		final int scale;

		if (bounds.outHeight > this.maxHeight || bounds.outWidth > this.maxWidth) {
			// Integer quotients understate the ratio: a 1500 by 2000 image against 700 by 1260
			// gives max(2000/1260, 1500/700) = max(1, 2) = 2, which can still leave the bitmap too
			// large, so loadDrawable scales it again afterwards.
			scale = Math.max(bounds.outHeight / this.maxHeight, bounds.outWidth / this.maxWidth);
		} else {
			scale = 1;
		}
		this.decodeOptions.inSampleSize = scale;
		// keep the full image size for the region decoder
		this.decodeOptions.outHeight = bounds.outHeight;
		this.decodeOptions.outWidth = bounds.outWidth;
	}

}
