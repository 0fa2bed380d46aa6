// Stand-in for com.appyvet.materialrangebar.RangeBar (not served): a working range bar with two
// thumbs over the ticks 0 to 8, the range every caller uses, and the members the app calls. A
// thumb is dragged to the nearest tick; the left one never passes the right one. Sizes are in dp.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {
    private static final int TICKS = 9;

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float pinRadius = 8, tickHeight = 4, connectingLineWeight = 4, barWeight = 2;
    private int left = 0, right = TICKS - 1;
    private boolean draggingLeft, tied;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setPinRadius(float radius) {
        pinRadius = radius;
        requestLayout();
    }

    public void setTickHeight(float height) {
        tickHeight = height;
        invalidate();
    }

    public void setConnectingLineWeight(float weight) {
        connectingLineWeight = weight;
        invalidate();
    }

    public void setBarWeight(float weight) {
        barWeight = weight;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        // Out-of-range indices are clamped to 0 to 8 and a reversed pair is swapped; the library
        // instead throws IllegalArgumentException for an index outside its tick range.
        int l = Math.max(0, Math.min(TICKS - 1, leftPinIndex)), r = Math.max(0, Math.min(TICKS - 1, rightPinIndex));
        setPins(Math.min(l, r), Math.max(l, r));
    }

    public int getLeftIndex() {
        return left;
    }

    public int getRightIndex() {
        return right;
    }

    private void setPins(int l, int r) {
        left = l;
        right = r;
        invalidate();
        if (listener != null) listener.onRangeChangeListener(this, left, right, Integer.toString(left), Integer.toString(right));
    }

    private float start() {
        return getPaddingLeft() + pinRadius * density;
    }

    private float step() {
        return (getWidth() - getPaddingRight() - pinRadius * density - start()) / (TICKS - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2 * Math.max(pinRadius, tickHeight) * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Thumbs are plain circles in fixed colours with no value label, unlike the library's pins,
     * which show their tick value.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x0 = start(), step = step();
        paint.setColor(0xFF9E9E9E);
        paint.setStrokeWidth(barWeight * density);
        canvas.drawLine(x0, y, x0 + step * (TICKS - 1), y, paint);
        for (int i = 0; i < TICKS; i++) {
            canvas.drawLine(x0 + step * i, y - tickHeight * density / 2, x0 + step * i, y + tickHeight * density / 2, paint);
        }
        paint.setColor(0xFF2196F3);
        paint.setStrokeWidth(connectingLineWeight * density);
        canvas.drawLine(x0 + step * left, y, x0 + step * right, y, paint);
        canvas.drawCircle(x0 + step * left, y, pinRadius * density, paint);
        canvas.drawCircle(x0 + step * right, y, pinRadius * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || step() <= 0) return false;
        int tick = Math.round((event.getX() - start()) / step());
        tick = Math.max(0, Math.min(TICKS - 1, tick));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the nearer thumb; with both on one tick, the direction of the drag decides
                tied = left == right && tick == left;
                draggingLeft = Math.abs(tick - left) < Math.abs(tick - right);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the thumb jumps to the touched tick
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (tied && tick != left) {
                    tied = false;
                    draggingLeft = tick < left;
                }
                int l = draggingLeft ? Math.min(tick, right) : left, r = draggingLeft ? right : Math.max(tick, left);
                if (l != left || r != right) setPins(l, r);
                return true;
            default:
                return true;
        }
    }
}
