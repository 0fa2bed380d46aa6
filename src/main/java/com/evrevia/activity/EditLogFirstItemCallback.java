package com.evrevia.activity;

import com.evrevia.ui.dialog.InsertMenu;

/**
 * Sends insert events to insertTemplate with the start and end offsets unchanged.
 */
final class EditLogFirstItemCallback implements InsertMenu.OnInsertListener {
    private final EditLogActivity activity;

    EditLogFirstItemCallback(EditLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInsert(InsertMenu menu, int start, int end) {
        activity.insertTemplate(menu, start, end);
    }
}
