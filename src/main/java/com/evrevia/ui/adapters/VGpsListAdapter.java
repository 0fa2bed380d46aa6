/*
 * super.getView recycles or inflates a two-line row and fills text1 with the item's toString. This
 * override then replaces that text with the list's name and fills the second line with its cache
 * count.
 */
package com.evrevia.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrevia.R;
import com.evrevia.pgc.VGpsList;

import java.util.List;

/**
 * The user's Project-GC virtual GPS lists: each row shows a list's name and its number of caches.
 */
public class VGpsListAdapter extends ArrayAdapter<VGpsList> {

    public VGpsListAdapter(Context context, List<VGpsList> lists) {
        // Naming text1 lets ArrayAdapter find the TextView it fills in a layout that has two.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, lists);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Called first so row recycling and inflation stay with ArrayAdapter.
        View row = super.getView(position, convertView, parent);
        VGpsList list = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(list.getName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(getContext().getResources()
                .getQuantityString(R.plurals.cache_X, list.getCacheCount(), list.getCacheCount()));
        return row;
    }
}
