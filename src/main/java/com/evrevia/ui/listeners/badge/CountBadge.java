/*
 * Draws a number as bold text centred on a filled circle and returns it as a drawable. The
 * circle's background colour is picked from three by the size of the number. One static paint and
 * one minimum size are set once, in pixels converted from dp, and shared by every badge. Each
 * createBadge call switches that paint's colour from background to text.
 */
package com.evrevia.ui.listeners.badge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evrevia.MainApplication;
import com.evrevia.util.ScreenUtils;

public class CountBadge {
    private static Paint paint;
    private static int minSize;

    static {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(ScreenUtils.dpToPx(10.0F));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.WHITE);
        minSize = ScreenUtils.dpToPx(20.0F);
    }

    public static Drawable forCount(int count) {
        // Zero and negative counts also land in this first band. Counts 11 to 50 take the second
        // colour, and anything above 50 takes the third.
        if (count <= 10) {
            return createBadge(0xFF008CFF, 0xFFFFFFFF, count);
        }
        if (count <= 50) {
            return createBadge(0xFFFF8800, 0xFFFFFFFF, count);
        }
        return createBadge(0xFFFF4444, 0xFFFFFFFF, count);
    }

    private static Drawable createBadge(int bg, int fg, int count) {
        String text = count + "";
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        int textW = bounds.width();
        // The badge is square and at least minSize wide, with half of minSize as padding around
        // wide text. With minSize at 40 px, text 30 px wide gives max(30 + 20, 40) = 50, while
        // text 10 px wide gives max(30, 40) = 40.
        int size = Math.max(textW + minSize / 2, minSize);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(bg);
        int half = size / 2;
        canvas.drawCircle(half, half, half, paint);
        // bounds.top is negative, being above the baseline, so this puts the text's vertical
        // middle on the circle centre. For example, with half 25, top -20 and height 20, the
        // baseline is 25 + 20 - 10 = 35.
        float offsetY = half - bounds.top - (bounds.height() / 2);
        paint.setColor(fg);
        canvas.drawText(text, half, offsetY, paint);

        return new BitmapDrawable(MainApplication.getAppContext().getResources(), bitmap);
    }
}
