/*
 * Renders cursor rows with one of two row layouts, and a flag switches the layout for the whole
 * list at once rather than per row. getItemViewType returns the same type for every position, and
 * getView discards any recycled view whose tag holds the other type. To switch layouts, call
 * setUseSimpleLayout and then refresh so that the visible rows are rebuilt.
 */
package com.evrevia.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrevia.R;

/**
 * SimpleCursorAdapter implementation to provide a cache list with a full or a simple item layout.
 */
public class CacheListAdapter extends SimpleCursorAdapter {

    private boolean useSimpleLayout = false;
    private LayoutInflater inflater;

    public CacheListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        inflater = LayoutInflater.from(context);
    }

    public void setUseSimpleLayout(boolean useSimpleLayout) {
        this.useSimpleLayout = useSimpleLayout;
    }

    @Override
    public int getItemViewType(int position) {
        return (useSimpleLayout? 1 : 0);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // The tag holds the type that was set when the view was inflated, so a recycled row from
        // the other layout is dropped and a fresh one is inflated.
        if(convertView == null || (Integer)convertView.getTag() != type) {
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.cache_list_item, null, false);
                    convertView.setTag(type);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.cache_list_item_simple, null, false);
                    convertView.setTag(type);
                    break;
            }
        }
        // Given a non-null convertView, the superclass binds the cursor columns named in from into
        // the view ids in to.
        return super.getView(position, convertView, parent);
    }
}
