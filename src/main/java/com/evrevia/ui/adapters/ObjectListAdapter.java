/*
 * Base adapter over an in-memory list for ListView-style widgets. Subclasses supply a layout id, a
 * view holder that is created once per inflated row and stored as the view's tag, and bindView,
 * which fills a row for one item. add, addAll and sort change the list under a lock and then call
 * notifyDataSetChanged while notifyOnChange is set.
 */
package com.evrevia.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ObjectListAdapter<T> extends BaseAdapter {
    protected Context context;

    private List<T> items;
    /**
     * The inflater is created lazily on the first getView call.
     */
    protected LayoutInflater inflater = null;
    protected Comparator<T> comparator = null;
    /**
     * Guards the list in add, addAll and sort. getCount and getItem read the list without taking
     * the lock.
     */
    protected final Object lock = new Object();
    /**
     * notifyDataSetChanged sets this back to true, so turning notifications off lasts only until
     * the next notification.
     */
    protected boolean notifyOnChange = true;

    public ObjectListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<T>();
    }

    public void add(T object) {
        synchronized (lock) {
            items.add(object);
        }
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    public void addAll(Collection<T> collection) {
        synchronized (lock) {
            for (T o : collection) {
                items.add(o);
            }
        }
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    public void sort(Comparator<T> comparator) {
        // The comparator is stored in a field, but only this call uses it to sort.
        this.comparator = comparator;
        synchronized (lock) {
            Collections.sort(items, comparator);
        }
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Re-enabling the flag here means that after any notification, later add, addAll and sort
     * calls notify again.
     */
    @Override public void notifyDataSetChanged() {
        notifyOnChange = true;
        super.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        // An index out of range returns null instead of throwing.
        try {
            return items.get(i);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids change when items are sorted or inserted ahead of a row.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (inflater == null)
            inflater = LayoutInflater.from(context);
        if (i > getCount())
            return null;

        // Only newly inflated views get a holder. Recycled views keep the holder tag from their
        // first inflation, which works because each subclass uses a single layout.
        if (view == null) {
            view = inflater.inflate(getLayoutId(), null);
            view.setTag(createViewHolder(view));
        }
        return bindView(view, getItem(i));
    }

    public abstract View bindView(View view, T item);
    public abstract Object createViewHolder(View view);
    public abstract int getLayoutId();

}
