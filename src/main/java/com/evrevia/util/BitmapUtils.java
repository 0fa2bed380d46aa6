/*
 * Static helpers that move images between Drawable, Bitmap, JPEG file and Base64 text, and resize
 * or recolour them. Nothing is cached or shared between calls. Each method returns either the
 * given bitmap itself or a new one, as noted per method. All JPEG output uses the same quality
 * constant.
 */
package com.evrevia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.evrevia.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Converting, scaling, adjusting and storing bitmaps.
 */
public final class BitmapUtils {

    /** JPEG quality for saved and uploaded images. */
    private static final int JPEG_QUALITY = 90;

    private BitmapUtils() {
    }

    /** The drawable's bitmap, or the drawable drawn at its own size; null for null. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as plain colours, report -1; the floor of 1
        // keeps createBitmap from getting a zero or negative size.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // As a side effect, the drawable's bounds are changed to the bitmap's size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** The bitmap as a drawable; null for null. */
    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(MainApplication.getAppContext().getResources(), bitmap);
    }

    /** Scaled down, keeping its proportions, to fit within maxWidth x maxHeight; never up. */
    public static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The same bitmap object comes back when it already fits, so callers can't assume they got
        // a copy.
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        // The smaller ratio makes both sides fit: 4000x3000 into 1024x1024 gives min(0.256, 0.341)
        // = 0.256, so the result is 1024x768.
        double ratio = Math.min((double) maxWidth / width, (double) maxHeight / height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) Math.round(width * ratio)),
                Math.max(1, (int) Math.round(height * ratio)), true);
    }

    /**
     * A filter for contrast and brightness (-100..100, 0 leaves the image as it is) and saturation
     * (0 grey .. 1 unchanged).
     */
    public static ColorMatrixColorFilter createColorFilter(int contrast, int brightness, float saturation) {
        // Contrast 50 gives a scale of 1.5 and, with brightness 0, a translate of -64. Mid-grey
        // 128 then stays at 128*1.5-64 = 128 while darker and lighter values move apart.
        // Brightness adds directly in 0..255 channel units.
        float scale = (contrast + 100) / 100f;
        float translate = (1 - scale) * 128 + brightness;
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        // postConcat applies this matrix after the saturation one, so greying happens before
        // contrast and brightness; alpha passes through unchanged.
        matrix.postConcat(new ColorMatrix(new float[] {
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0 }));
        return new ColorMatrixColorFilter(matrix);
    }

    /** A copy of the bitmap with {@link #createColorFilter} applied. */
    public static Bitmap applyColorAdjustment(Bitmap bitmap, int contrast, int brightness, float saturation) {
        // Draws into a new ARGB_8888 bitmap, leaving the source untouched.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(createColorFilter(contrast, brightness, saturation));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    public static void saveAsJpeg(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            // compress reports failure by returning false rather than throwing, so that case
            // becomes an IOException; the finally closes the file either way.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("Could not write " + file);
            }
        } finally {
            out.close();
        }
    }

    public static Bitmap decodeFile(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** The bitmap as JPEG, Base64 encoded without line breaks. */
    public static String encodeToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
