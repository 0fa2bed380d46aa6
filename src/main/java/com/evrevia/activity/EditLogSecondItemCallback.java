/*
 * Passes a quick-action menu insert event, with the menu and its start and end positions, to the
 * edit-log activity's insertField.
 */
package com.evrevia.activity;

import com.evrevia.ui.quickaction.QuickActionMenu;

final class EditLogSecondItemCallback implements QuickActionMenu.OnInsertListener {
    private final EditLogActivity activity;

    EditLogSecondItemCallback(EditLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInsert(QuickActionMenu menu, int start, int end) {
        activity.insertField(menu, start, end);
    }
}
