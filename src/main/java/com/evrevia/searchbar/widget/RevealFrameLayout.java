/*
 * Clips one chosen child to a circle of adjustable radius while a reveal runs, and draws all other
 * children normally. setRevealTarget records the target and copies its hit rectangle. startReveal
 * turns clipping on, setRevealRadius stores a new radius and redraws only that rectangle, and
 * stopReveal or cancelReveal turn clipping off and redraw the same area. setRevealTarget must come
 * before startReveal, because drawChild reads the target whenever revealing is true.
 */
package com.evrevia.searchbar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evrevia.searchbar.reveal.RevealView;

public class RevealFrameLayout extends FrameLayout implements RevealView {

    /**
     * Filled in parent coordinates when the target is set and never refreshed, so invalidation
     * covers where the target was at that moment.
     */
    private final Rect hitRect = new Rect();
    private float revealRadius;
    private RevealTarget revealTarget;
    /**
     * Reset and refilled on every clipped draw instead of allocating a new path per frame.
     */
    private Path revealPath = new Path();
    private boolean revealing = false;

    public RevealFrameLayout(Context context) {
        this(context, null);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void startReveal() {
        revealing = true;
    }

    @Override
    public void stopReveal() {
        revealing = false;
        invalidate(hitRect);
    }

    @Override
    public void cancelReveal() {
        stopReveal();
    }

    @Override
    public void setRevealRadius(float radius) {
        revealRadius = radius;
        invalidate(hitRect);
    }

    @Override
    public float getRevealRadius() {
        return revealRadius;
    }

    @Override
    public void setRevealTarget(RevealTarget target) {
        target.getTarget().getHitRect(hitRect);
        revealTarget = target;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // clip the revealed child to a circle while the reveal is running
        if (revealing && child == revealTarget.getTarget()) {
            // Saving and restoring keeps the circular clip from leaking into the siblings drawn
            // after this child.
            final int restoreCount = canvas.save();
            revealPath.reset();
            revealPath.addCircle(revealTarget.centerX, revealTarget.centerY, revealRadius, Path.Direction.CW);
            canvas.clipPath(revealPath);
            final boolean result = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(restoreCount);
            return result;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

}
