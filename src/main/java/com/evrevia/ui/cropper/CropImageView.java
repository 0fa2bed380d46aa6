/*
 * cropRect, in bitmap pixels, is the state the whole view works from. onDraw and touch handling
 * map it to the screen through the image matrix set by FIT_CENTER, plus padding. A touch down
 * picks the frame edges near the finger. Each move turns the screen delta into bitmap pixels and
 * has moveEdges shift and clamp those edges. setImageBitmap resets the frame to the whole image,
 * while rotateImage replaces the bitmap and carries the frame into the turned image's coordinates.
 * With shape NONE, the frame is neither drawn nor draggable.
 */
package com.evrevia.ui.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap with a crop frame that the user drags by its edges and corners. The image can be
 * turned in steps of 90 degrees; getCroppedImage returns the turned image cut to the frame, or the
 * whole turned image while the crop shape is NONE.
 */
public class CropImageView extends ImageView {
    public enum CropShape {
        NONE,
        RECTANGLE
    }

    /**
     * After rotateImage, this is the turned bitmap, not the one passed to setImageBitmap.
     */
    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;
    /** The frame in bitmap pixels. */
    private final RectF cropRect = new RectF();
    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    /**
     * A touch within 24 dp of an edge grabs that edge.
     */
    private final float touchSlop;
    /** Which frame edges the current drag moves: left, top, right, bottom. */
    private final boolean[] dragEdges = new boolean[4];
    /**
     * Previous finger position in view pixels, used for move deltas.
     */
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER scales uniformly, so one scale factor converts finger movement on both axes.
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
        shadePaint.setColor(0x88000000);
        touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        if (bm != null) {
            // A new image starts with the frame covering all of it; a null bitmap leaves the old
            // frame values.
            cropRect.set(0, 0, bm.getWidth(), bm.getHeight());
        }
        super.setImageBitmap(bm);
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    /**
     * Frame in bitmap pixels.
     */
    public RectF getCropRect() {
        // Returns a copy, so callers can't move the frame without going through setCropRect.
        return new RectF(cropRect);
    }

    public void setCropRect(RectF rect) {
        if (bitmap == null) {
            return;
        }
        cropRect.set(rect);
        // Clips the frame to the bitmap; RectF.intersect leaves it unchanged when there is no
        // overlap.
        cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /**
     * Turns the image clockwise by the given degrees; the frame turns with it.
     */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees);
        // Filtering smooths the result, and a 90 or 270 degree turn swaps width and height.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        // The frame is turned about the old image and moved into the new one's coordinates.
        RectF frame = new RectF(cropRect);
        rotation.mapRect(frame);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        rotation.mapRect(bounds);
        // Turning a 400x300 image by 90 maps its bounds to (-300,0,0,400), and a frame
        // (0,0,100,50) maps to (-50,0,0,100). Offsetting both by 300 puts the frame at
        // (250,0,300,100) in the new 300x400 image.
        frame.offset(-bounds.left, -bounds.top);
        bitmap = rotated;
        // Calls the super method so the override does not reset the frame to the whole image.
        super.setImageBitmap(rotated);
        cropRect.set(frame);
        // Clips away any spill past the new edges.
        cropRect.intersect(0, 0, rotated.getWidth(), rotated.getHeight());
        invalidate();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        if (cropShape == CropShape.NONE) {
            // Returns the held bitmap itself, not a copy.
            return bitmap;
        }
        Rect r = new Rect();
        // Rounds to whole pixels, because createBitmap takes integer bounds.
        cropRect.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // A frame that is empty after clipping yields the whole image.
        if (r.width() <= 0 || r.height() <= 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    private RectF frameOnScreen() {
        RectF frame = new RectF(cropRect);
        getImageMatrix().mapRect(frame);
        // The image matrix excludes padding, since ImageView shifts by the padding before drawing,
        // so the frame is shifted the same way.
        frame.offset(getPaddingLeft(), getPaddingTop());
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || cropShape == CropShape.NONE) {
            return;
        }
        RectF frame = frameOnScreen();
        // Four bands shade the outside: full-width strips above and below, then left and right
        // strips only at the frame's height, so no area is darkened twice.
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no image or no frame, touches go to the plain ImageView.
        if (bitmap == null || cropShape == CropShape.NONE) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                RectF frame = frameOnScreen();
                float x = event.getX(), y = event.getY();
                // A touch near a corner selects two edges, and one far from all edges selects
                // none, so that drag changes nothing. A frame narrower than twice the slop can
                // select both left and right.
                dragEdges[0] = Math.abs(x - frame.left) < touchSlop;
                dragEdges[1] = Math.abs(y - frame.top) < touchSlop;
                dragEdges[2] = Math.abs(x - frame.right) < touchSlop;
                dragEdges[3] = Math.abs(y - frame.bottom) < touchSlop;
                lastX = x;
                lastY = y;
                // Returning true on down is what makes the later move events arrive.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float[] values = new float[9];
                getImageMatrix().getValues(values);
                // Turns finger movement into bitmap pixels: a 2000 px wide bitmap shown 500 px
                // wide has scale 0.25, so a 10 px move is 40 bitmap pixels. A zero scale falls
                // back to 1 to avoid dividing by zero.
                float scale = values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X];
                float dx = (event.getX() - lastX) / scale;
                float dy = (event.getY() - lastY) / scale;
                lastX = event.getX();
                lastY = event.getY();
                moveEdges(dx, dy);
                invalidate();
                return true;
            }
            default:
                return true;
        }
    }

    /**
     * Moves the dragged edges by dx, dy bitmap pixels; the frame keeps at least 16 pixels a side
     * and stays on the image.
     */
    private void moveEdges(float dx, float dy) {
        float min = 16;
        // Left stays between 0 and 16 short of the right edge; top works the same way against
        // bottom.
        if (dragEdges[0]) cropRect.left = Math.max(0, Math.min(cropRect.left + dx, cropRect.right - min));
        if (dragEdges[1]) cropRect.top = Math.max(0, Math.min(cropRect.top + dy, cropRect.bottom - min));
        // Right stays at most the bitmap width and at least 16 past the left edge; bottom works
        // the same way against top.
        if (dragEdges[2]) cropRect.right = Math.min(bitmap.getWidth(), Math.max(cropRect.right + dx, cropRect.left + min));
        if (dragEdges[3]) cropRect.bottom = Math.min(bitmap.getHeight(), Math.max(cropRect.bottom + dy, cropRect.top + min));
    }
}
