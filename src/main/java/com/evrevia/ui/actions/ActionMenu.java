/*
 * addItem and addHeader build up one ordered list. show builds a new PopupMenu from that list on
 * every call, using each entry's index as both its menu id and its order. A click's item id
 * therefore leads straight back to the entry through select, which can also be called directly.
 * Headers become disabled rows. A checkable item's state is read into the menu when it is shown
 * and flipped in select.
 */
package com.evrevia.ui.actions;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of action items and section headers, anchored to a view. Choosing an item calls its
 * listener; a checkable item flips its state first, so the listener reads the new state.
 */
public class ActionMenu {
    public interface Listener {
        /**
         * @param id the item's position in the menu
         * @param actionId the item's action id
         */
        void onItemSelected(ActionMenu menu, int id, int actionId);
    }

    /**
     * Used to build a new PopupMenu on each show.
     */
    private final Context context;
    /** Items and headers in menu order; a header is a String, an item an ActionItem. */
    private final List<Object> entries = new ArrayList<>();

    public ActionMenu(Context context) {
        this.context = context;
    }

    public void addItem(ActionItem item) {
        entries.add(item);
    }

    public void addHeader(String title) {
        entries.add(title);
    }

    public void show(View anchor) {
        PopupMenu popup = new PopupMenu(context, anchor);
        Menu menu = popup.getMenu();
        for (int i = 0; i < entries.size(); i++) {
            Object entry = entries.get(i);
            if (entry instanceof ActionItem) {
                ActionItem item = (ActionItem) entry;
                // Using the index as both id and order keeps menu order equal to list order and
                // lets select find the entry by the clicked id.
                MenuItem menuItem = menu.add(Menu.NONE, i, i, item.getTitle());
                if (item instanceof CheckableActionItem) {
                    menuItem.setCheckable(true).setChecked(item.isChecked());
                }
            } else {
                // Headers are added disabled, so they can't be chosen; select would return false
                // for them anyway.
                menu.add(Menu.NONE, i, i, entry.toString()).setEnabled(false);
            }
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // PopupMenu treats a true return as the click being handled.
                return select(menuItem.getItemId());
            }
        });
        popup.show();
    }

    /**
     * Runs the item at the given position as if it had been chosen; false for a header.
     */
    public boolean select(int position) {
        // The position must be within the entries, or the list access throws.
        Object entry = entries.get(position);
        if (!(entry instanceof ActionItem)) {
            return false;
        }
        ActionItem item = (ActionItem) entry;
        if (item instanceof CheckableActionItem) {
            // Flipped before the listener runs, so the listener reads the new state.
            item.setChecked(!item.isChecked());
        }
        if (item.getListener() != null) {
            item.getListener().onItemSelected(this, position, item.getActionId());
        }
        // Reports true for any item, with or without a listener.
        return true;
    }
}
