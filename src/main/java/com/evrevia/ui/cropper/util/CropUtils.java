/*
 * Reads the image in two passes: one decodes only the bounds to pick a power-of-two sample size,
 * and a second decodes the pixels at that size. The EXIF orientation, read from a URI that may
 * differ from the image's, then sets how far the bitmap is turned. Every stream failure falls back
 * instead of throwing: sample size 1, a null bitmap or 0 degrees. CropResult bundles the outcome
 * so callers can map the loaded bitmap back to the source.
 */
package com.evrevia.ui.cropper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an image from a content or file URI at a size that fits given bounds, and turns it upright
 * by the orientation its EXIF data names.
 */
public class CropUtils {
    /** Largest side decoded by cropImage. */
    private static final int MAX_DECODE_SIZE = 2048;

    public static class CropResult {
        /** The image the result was taken from. */
        public final Uri uri;
        public final Bitmap bitmap;
        /** Power of two the image was scaled down by. */
        public final int sampleSize;
        /** Degrees the image was turned by. */
        public final int degreesRotated;

        public CropResult(Uri uri, Bitmap bitmap, int sampleSize, int degreesRotated) {
            this.uri = uri;
            this.bitmap = bitmap;
            this.sampleSize = sampleSize;
            this.degreesRotated = degreesRotated;
        }
    }

    /**
     * Works out, from the image's bounds alone, the power of two that scales it into maxWidth x
     * maxHeight; nothing is decoded, so the result's bitmap is null.
     */
    public static CropResult computeCrop(Context context, Uri uri, int maxWidth, int maxHeight) {
        int sampleSize = calculateSampleSize(context, uri, maxWidth, maxHeight);
        return new CropResult(uri, null, sampleSize, 0);
    }

    /**
     * Decodes the image at uri, at most MAX_DECODE_SIZE a side, turned upright by the EXIF
     * orientation of exifSource.
     */
    public static CropResult cropImage(Context context, Uri uri, Uri exifSource) {
        int sampleSize = calculateSampleSize(context, uri, MAX_DECODE_SIZE, MAX_DECODE_SIZE);
        Bitmap bitmap = decode(context, uri, sampleSize);
        // Orientation comes from exifSource, which can be a different URI from the one decoded.
        int degrees = readExifRotation(context, exifSource);
        if (bitmap != null && degrees != 0) {
            // rotate returns a new bitmap, and the decoded one is replaced by it.
            bitmap = rotate(bitmap, degrees);
        }
        // The degrees are reported even when decoding failed and the bitmap is null.
        return new CropResult(uri, bitmap, sampleSize, degrees);
    }

    /**
     * Smallest power of two that brings width x height within the bounds: 4000x3000 into
     * 1080x1920 gives 4.
     */
    public static int calculateSampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        // Integer division decides the fit: 2200 px into 1100 gives 1100 at sample size 2, which
        // passes.
        while (width / sampleSize > maxWidth || height / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static int calculateSampleSize(Context context, Uri uri, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeStream only fills outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        // The stream is opened again for each pass and closed by try-with-resources.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return 1;
        }
        // An image the decoder can't read leaves the dimensions non-positive, so no scaling is
        // applied.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return 1;
        }
        return calculateSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
    }

    private static Bitmap decode(Context context, Uri uri, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of N keeps every Nth pixel on each axis, so 4 decodes one sixteenth of the
        // pixels.
        options.inSampleSize = sampleSize;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * 0, 90, 180 or 270; 0 when the image has no readable orientation.
     */
    public static int readExifRotation(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            ExifInterface exif = new ExifInterface(in);
            // A missing tag reads as NORMAL, and it falls to 0 together with the flip and
            // transpose orientations.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Turns about the origin into a new filtered bitmap sized to the turned image's bounding
        // box.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
