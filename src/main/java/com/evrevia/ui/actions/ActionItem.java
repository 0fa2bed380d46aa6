/*
 * Holds what ActionMenu reads when it builds its popup and handles a choice: the title, the action
 * id passed to the listener, and a check state.
 */
package com.evrevia.ui.actions;

/**
 * One entry of an ActionMenu.
 */
public class ActionItem {
    private final String title;
    private final int actionId;
    /**
     * ActionMenu flips and shows this only for a CheckableActionItem.
     */
    private boolean checked = false;
    private ActionMenu.Listener listener;

    public ActionItem(String title) {
        // An item built without an id reports -1 as its action id.
        this(-1, title);
    }

    public ActionItem(int actionId, String title) {
        this.actionId = actionId;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getActionId() {
        return actionId;
    }

    public void setListener(ActionMenu.Listener listener) {
        this.listener = listener;
    }

    public ActionMenu.Listener getListener() {
        return listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }
}
