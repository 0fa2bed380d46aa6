/*
 * Draws a stroked arc that grows around the view's center as its angle is advanced. setStartAngle
 * clears the shared path and moves to the first point, and each later setAngle call appends
 * straight segments from the angle reached so far to the new one. Radius and stroke width are read
 * when points are computed, so they must be set before setStartAngle. onDraw shifts the origin to
 * the view center and strokes the path with the shared paint, whose alpha also backs getAlpha and
 * setAlpha.
 */
package com.evrevia.ui.circlemenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class RingEffectView extends View {

    // Angle covered by each straight segment of the ring path, in degrees
    private static final int LINE_DELTA_ANGLE = 5;

    /**
     * Points are relative to the view center and are built only by setStartAngle and setAngle.
     */
    public final Path path = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int radius;
    /**
     * Sweep reached so far in degrees, measured from startAngle; setStartAngle resets it to 0.
     */
    public float angle;
    public float startAngle;

    public RingEffectView(Context context) {
        this(context, null);
    }

    public RingEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public float getAlpha() {
        // Maps the paint's 0–255 alpha to 0..1, e.g. 128 gives about 0.502.
        return (float) paint.getAlpha() / 255;
    }

    public float getAngle() {
        return angle;
    }

    public int getRadius() {
        return radius;
    }

    public float getStartAngle() {
        return startAngle;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!path.isEmpty()) {
            canvas.save();
            canvas.translate(getWidth() / 2, getHeight() / 2);
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(float alpha) {
        paint.setAlpha((int) (alpha * 255));
        invalidate();
    }

    public void setAngle(float angle) {
        float addAngle = angle - this.angle;
        // Splits the added sweep into whole 5-degree steps plus a rest, e.g. 0 to 12 gives n=2 and
        // r=2: points at +5, +10 and finally +12. A decrease gives n <= 0, so the loop is skipped
        // and one straight line goes back to the new angle.
        int n = (int) (addAngle / LINE_DELTA_ANGLE);
        float r = addAngle % LINE_DELTA_ANGLE;

        // Pulls the path in by half the stroke width so the stroke's outer edge sits on the
        // radius.
        float offset = paint.getStrokeWidth() * 0.5f;
        float radius = this.radius - offset;

        for (int i = 1; i <= n; i++) {
            float x = (float) Math.cos(Math.toRadians(startAngle + this.angle + LINE_DELTA_ANGLE * i)) * radius;
            float y = (float) Math.sin(Math.toRadians(startAngle + this.angle + LINE_DELTA_ANGLE * i)) * radius;
            path.lineTo(x, y);
        }
        float x = (float) Math.cos(Math.toRadians(startAngle + this.angle + LINE_DELTA_ANGLE * n + r)) * radius;
        float y = (float) Math.sin(Math.toRadians(startAngle + this.angle + LINE_DELTA_ANGLE * n + r)) * radius;
        path.lineTo(x, y);
        // Stored only after the points, because every point above is computed from the previous
        // angle.
        this.angle = angle;

        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        angle = 0;

        float offset = paint.getStrokeWidth() * 0.5f;
        float radius = this.radius - offset;

        path.reset();
        float x = (float) Math.cos(Math.toRadians(startAngle)) * radius;
        float y = (float) Math.sin(Math.toRadians(startAngle)) * radius;
        path.moveTo(x, y);
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
    }

    public void setStrokeWidth(int strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
    }

}
