/*
 * A long press starts a drag at the pressed row, provided a list has been set with setArrayList.
 * From then on onTouchEvent takes every event. Each move finds the row under the finger and has
 * dragTo walk the dragged entry there by adjacent swaps, then refresh the adapter. Up or cancel
 * ends the drag. draggedPosition is the only drag state and holds INVALID_POSITION when no drag is
 * running. updateDimmedRow reapplies the dimming after each change.
 */
package com.evrevia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

/**
 * A list whose rows are reordered by dragging: a long press picks a row up, and moving the finger
 * over another row swaps the two in the list set with setArrayList, which must be the adapter's
 * list. The picked-up row is dimmed until the finger lifts.
 */
public class DynamicListView extends ListView {
    /**
     * Adapter over the list the view reorders.
     */
    public static class DynamicAdapter<T> extends ArrayAdapter<T> {
        public DynamicAdapter(Context context, int resource, List<T> objects) {
            super(context, resource, objects);
        }
    }

    /**
     * The swaps act on this exact object, so it must be the same list the adapter reads for
     * notifyDataSetChanged to show the new order.
     */
    private List<?> rows;
    private int draggedPosition = INVALID_POSITION;

    public DynamicListView(Context context) {
        super(context);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startDrag(position);
                // Returning true marks the long press as consumed, so no item click follows it.
                return true;
            }
        });
    }

    /**
     * The list the adapter shows; dragging reorders it in place.
     */
    public void setArrayList(List<?> rows) {
        this.rows = rows;
    }

    public boolean isDragging() {
        return draggedPosition != INVALID_POSITION;
    }

    public void startDrag(int position) {
        // Does nothing before setArrayList or for a position outside the list.
        if (rows == null || position < 0 || position >= rows.size()) {
            return;
        }
        draggedPosition = position;
        updateDimmedRow();
    }

    /**
     * Moves the dragged row to the given position, one swap at a time.
     */
    public void dragTo(int position) {
        // pointToPosition returns INVALID_POSITION when the finger is over no row, and such moves
        // are skipped, as are positions past the list's end.
        if (!isDragging() || position == INVALID_POSITION || position >= rows.size()) {
            return;
        }
        // Adjacent swaps keep the rows in between in order. Dragging row 1 to 4 swaps (1,2),
        // (2,3), (3,4), so rows 2 to 4 each move up one, where a single swap would only exchange
        // rows 1 and 4.
        while (draggedPosition != position) {
            int next = draggedPosition + (position > draggedPosition ? 1 : -1);
            Collections.swap(rows, draggedPosition, next);
            draggedPosition = next;
        }
        if (getAdapter() instanceof ArrayAdapter) {
            ((ArrayAdapter<?>) getAdapter()).notifyDataSetChanged();
        }
        // The dragged entry now sits at its new position, so that row is the one dimmed.
        updateDimmedRow();
    }

    public void stopDrag() {
        draggedPosition = INVALID_POSITION;
        updateDimmedRow();
    }

    private void updateDimmedRow() {
        for (int i = 0; i < getChildCount(); i++) {
            // Child 0 is the first visible row, so child i shows list position
            // getFirstVisiblePosition() + i; only rows on screen are updated.
            int position = getFirstVisiblePosition() + i;
            getChildAt(i).setAlpha(position == draggedPosition ? 0.5f : 1f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a drag runs, every event is consumed, so the list does not scroll or click under
        // the finger.
        if (isDragging()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    dragTo(pointToPosition((int) event.getX(), (int) event.getY()));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopDrag();
                    return true;
                default:
                    return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
