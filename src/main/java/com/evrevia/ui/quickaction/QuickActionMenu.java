/*
 * Builds a popup whose content is a vertical LinearLayout inside a ScrollView. addActionItem
 * appends an ActionItem to the items list and a matching TextView to that layout, so list index
 * and view order stay the same. A tap on a view goes through onItemClick, which looks the item up
 * by the position captured when it was added, calls its listener, then dismisses the menu unless
 * the item is sticky. show and update place the popup below an anchor view.
 */
package com.evrevia.ui.quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrevia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of items shown below an anchor view. Tapping an item calls its listener with the
 * item's position and action id; the menu then closes unless the item is sticky.
 */
public class QuickActionMenu extends PopupWindow {
    public interface OnInsertListener {
        void onInsert(QuickActionMenu menu, int position, int actionId);
    }

    protected final Context context;
    private final List<ActionItem> items = new ArrayList<>();
    private final LinearLayout itemContainer;

    public QuickActionMenu(Context context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable, so the window underneath keeps focus; outside-touchable lets the popup be
        // told of touches outside it.
        setFocusable(false);
        setOutsideTouchable(true);
        // The background colour comes from the current theme's theme_overglow attribute.
        setBackgroundDrawable(new ColorDrawable(themeColor(context, R.attr.theme_overglow)));

        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroller = new ScrollView(context);
        scroller.addView(itemContainer);
        setContentView(scroller);
    }

    /**
     * Resolves a theme attribute, following references, and returns its data word, which is the
     * colour for colour attributes; an attribute the theme lacks leaves data at 0.
     */
    private static int themeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    public void addActionItem(ActionItem item) {
        // Read before the add, so it equals the new item's index; items are never removed, so the
        // index stays valid for the click handler below.
        final int position = items.size();
        items.add(item);

        TextView view = new TextView(context);
        // 10 dp converted to pixels, for example 30 px on every side at a density of 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setText(item.getTitle());
        view.setTextColor(themeColor(context, R.attr.theme_primary_text));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });
        itemContainer.addView(view);
    }

    /**
     * Does what a tap on the item at this position does.
     */
    public void onItemClick(int position) {
        // Throws IndexOutOfBoundsException for a position that was never added.
        ActionItem item = items.get(position);
        if (item.getOnClickListener() != null) {
            // The listener runs before dismiss, so it still sees the menu open.
            item.getOnClickListener().onInsert(this, position, item.getActionId());
        }
        if (!item.isSticky()) {
            dismiss();
        }
    }

    public ActionItem getActionItem(int position) {
        return items.get(position);
    }

    public int getItemCount() {
        return items.size();
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    /**
     * Moves an open menu to the anchor's current place.
     */
    public void update(View anchor, boolean keepSize) {
        if (keepSize) {
            // PopupWindow.update treats -1 as keeping the current width and height.
            update(anchor, -1, -1);
        } else {
            update(anchor, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
