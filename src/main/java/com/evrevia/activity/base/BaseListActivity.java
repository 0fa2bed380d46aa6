/*
 * Adds ListActivity-style helpers on top of the location base: the ListView is looked up by the
 * android.R.id.list id on each call, and after either setContentView variant the activity
 * registers itself as the list's item click listener, routing clicks to onListItemClick.
 */
package com.evrevia.activity.base;

import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evrevia.util.ObservableValue;

public abstract class BaseListActivity extends BaseLocationActivity implements AdapterView.OnItemClickListener, ObservableValue.Observer<Location> {

    @Override
    public void setContentView(int layoutResID) {
        // Both overloads bind, and BaseActivity's setContentView(int) ends in
        // setContentView(View), so here the second bind sets the same listener again.
        super.setContentView(layoutResID);
        bindItemClickListener();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindItemClickListener();
    }

    private void bindItemClickListener() {
        // A layout without that list id leaves nothing bound.
        ListView listView = getListView();
        if (listView != null) {
            listView.setOnItemClickListener(this);
        }
    }

    public ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }

    public ListAdapter getListAdapter() {
        // getListAdapter and setListAdapter need the list to be present, because findViewById
        // returns null otherwise.
        return getListView().getAdapter();
    }

    public void setListAdapter(ListAdapter aListAdapter) {
        getListView().setAdapter(aListAdapter);
    }

    /**
     * Default does nothing; subclasses override it to handle taps.
     */
    protected void onListItemClick(ListView listView, View v, int position, long id) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onListItemClick(getListView(), view, position, id);
    }
}
