/*
 * A seek bar drawn around its midpoint: a gray full-width track, an accent bar from the middle to
 * the progress position on whichever side it lies, then the thumb on top.
 */
package com.evrevia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.evrevia.theme.ThemeUtils;
import com.evrevia.util.ScreenUtils;

public class PosNegSeekbar extends SeekBar {
	public PosNegSeekbar(Context context) {
		super(context);
		trackRect = new Rect();
		trackPaint = new Paint();
		// Half of a 3 dp track height, so the track is drawn about the vertical centre; the layout
		// editor uses a fixed 5 px instead.
		trackHalfHeight = isInEditMode() ? 5 : ScreenUtils.dpToPx(3.0F) / 2;
	}

	public PosNegSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackRect = new Rect();
		trackPaint = new Paint();
		trackHalfHeight = isInEditMode() ? 5 : ScreenUtils.dpToPx(3.0F) / 2;
	}

	public PosNegSeekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		trackRect = new Rect();
		trackPaint = new Paint();
		trackHalfHeight = isInEditMode() ? 5 : ScreenUtils.dpToPx(3.0F) / 2;
	}

	/**
	 * Own reference to the thumb, updated by setThumb, for drawThumb to draw.
	 */
	private Drawable thumbDrawable;
	private Rect trackRect;
	private Paint trackPaint;
	private int trackHalfHeight;

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (this) {
			int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int halfWidth = trackWidth / 2;
			trackRect.set(getPaddingLeft(), getHeight()/2-trackHalfHeight, getPaddingLeft() + trackWidth, getHeight()/2+trackHalfHeight);
			trackPaint.setColor(Color.GRAY);
			canvas.drawRect(trackRect, trackPaint);
			// Example: max 100, progress 75, a 400 px track and no padding give an accent bar from
			// x 200 to 300; progress of exactly half the max draws no accent bar.
			if (getProgress() > getMax()/2) {
				trackRect.set(getPaddingLeft() + halfWidth, getHeight()/2-trackHalfHeight, getPaddingLeft() + trackWidth*getProgress()/getMax(), getHeight()/2+trackHalfHeight);
				trackPaint.setColor(ThemeUtils.getAccentColor());
				canvas.drawRect(trackRect, trackPaint);
			} else if (getProgress() < getMax()/2) {
				trackRect.set(getPaddingLeft() + trackWidth*getProgress()/getMax(), getHeight()/2-trackHalfHeight, getPaddingLeft() + halfWidth, getHeight()/2+trackHalfHeight);
				trackPaint.setColor(ThemeUtils.getAccentColor());
				canvas.drawRect(trackRect, trackPaint);
			}
			// The superclass onDraw is not called, so only this track and the thumb appear.
			drawThumb(canvas);
		}
	}

	@Override
	public void setThumb(Drawable thumb) {
		super.setThumb(thumb);
		thumbDrawable = thumb;
	}

	void drawThumb(Canvas canvas) {
		// Draws nothing until a thumb has been set.
		if (thumbDrawable != null) {
			canvas.save();
			// Translate the padding. For the x, we need to allow the thumb to
			// draw in its extra space 
			canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
			thumbDrawable.draw(canvas);
			canvas.restore();
		}
	}
}
