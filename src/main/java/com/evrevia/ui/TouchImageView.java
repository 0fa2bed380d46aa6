/*
 * One shared matrix maps drawable pixels to the view and is the only transform. resetZoom rebuilds
 * it to fit the image and sets zoom to 1 whenever the image or view size changes. A pinch goes
 * through the ScaleGestureDetector to zoomBy, and a one-finger drag goes to panBy. Both end in
 * keepInside, which maps the image's bounds through the matrix and shifts it back to close any
 * gap. zoom tracks the scale relative to the fitted one, so clamping in zoomBy can work without
 * reading the matrix.
 */
package com.evrevia.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that zooms with a pinch, between the fitted size and maxZoom times that, and pans the
 * zoomed image with a drag. The image never leaves a gap at an edge that it could fill.
 */
public class TouchImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	/**
	 * Previous finger position, used to turn each move into a pan delta.
	 */
	private final PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;
	private float zoom = 1f;
	private float maxZoom = 3f;
	private boolean dragging = false;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	/**
	 * Takes effect on the next pinch step; a current zoom above the new limit drops to it at that
	 * step.
	 */
	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	public float getMaxZoom() {
		return maxZoom;
	}

	/**
	 * 1 is the fitted size.
	 */
	public float getCurrentZoom() {
		return zoom;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The super constructor may set an image before this class's fields exist.
		if (matrix != null) {
			resetZoom();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (matrix != null) {
			resetZoom();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (matrix != null) {
			resetZoom();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change refits the image, so any zoom or pan is lost.
		resetZoom();
	}

	/**
	 * Fits the whole image into the view, centred.
	 */
	public void resetZoom() {
		Drawable d = getDrawable();
		zoom = 1f;
		matrix.reset();
		// Without a drawable with a known size, or before layout gives the view a size, the matrix
		// stays the identity.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
			// CENTER scales uniformly to fit and centres: a 400x200 image in a 200x200 view gets
			// scale 0.5 and moves 50 px down.
			matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(matrix);
	}

	/**
	 * Scales around the focus point, keeping the zoom within 1..maxZoom.
	 */
	public void zoomBy(float factor, float focusX, float focusY) {
		float newZoom = Math.max(1f, Math.min(maxZoom, zoom * factor));
		// The factor is recomputed from the clamped zoom. At zoom 2.5 with max 3, a pinch factor
		// of 1.5 gives newZoom 3 and factor 1.2, so the matrix grows only up to the limit.
		factor = newZoom / zoom;
		zoom = newZoom;
		// Scaling about the focus point keeps the spot under the fingers fixed.
		matrix.postScale(factor, factor, focusX, focusY);
		keepInside();
	}

	private void panBy(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		keepInside();
	}

	/**
	 * An image smaller than the view is centred; a larger one may not leave a gap at any edge.
	 */
	private void keepInside() {
		Drawable d = getDrawable();
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(rect);
			// Computes both axes from the image's current screen rectangle and moves it in one
			// step.
			matrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(matrix);
	}

	/**
	 * Returns the shift for one axis. For an image that fits, it centres: start 10, end 110, size
	 * 200 gives (200-100)/2-10 = 40, moving it to 50..150. For a larger image, a gap at the start
	 * pulls it back and a gap at the end pushes it out, otherwise it returns 0.
	 */
	private static float correction(float start, float end, float size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first so that it can track a pinch across all of them.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				last.set(event.getX(), event.getY());
				dragging = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// Panning needs a single finger and no pinch in progress, so a two-finger gesture
				// never also pans.
				if (dragging && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					panBy(event.getX() - last.x, event.getY() - last.y);
				}
				// last is updated even when no pan happens, so the next pan starts from where the
				// finger is now.
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The remaining finger goes on from where it is, without a jump.
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				last.set(event.getX(remaining), event.getY(remaining));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
