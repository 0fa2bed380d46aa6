/*
 * Holds one menu entry's title, action id, stickiness and tap listener; QuickActionMenu reads them
 * when the entry is added and when it is tapped.
 */
package com.evrevia.ui.quickaction;

/**
 * One entry of a QuickActionMenu. A sticky item leaves the menu open when it is tapped.
 */
public class ActionItem {
    private final String title;
    /**
     * Stays -1 until setActionId is called; the menu hands the value to the listener as it stands.
     */
    private int actionId = -1;
    private boolean sticky = false;
    private QuickActionMenu.OnInsertListener listener;

    public ActionItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public QuickActionMenu.OnInsertListener getOnClickListener() {
        return listener;
    }

    /**
     * QuickActionMenu.onItemClick calls this listener's onInsert on a tap; with null, a tap only
     * closes a non-sticky menu.
     */
    public void setOnClickListener(QuickActionMenu.OnInsertListener listener) {
        this.listener = listener;
    }
}
