/*
 * Only its type matters: ActionMenu checks for it to show and flip a check mark.
 */
package com.evrevia.ui.actions;

/**
 * An ActionMenu entry with a check mark that flips each time it is chosen.
 */
public class CheckableActionItem extends ActionItem {
    public CheckableActionItem(String title) {
        super(title);
    }
}
