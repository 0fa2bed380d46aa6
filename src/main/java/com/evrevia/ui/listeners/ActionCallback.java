/*
 * Declares a single no-argument callback, onConfirm, for code to call back into.
 */
package com.evrevia.ui.listeners;

public interface ActionCallback {
    void onConfirm();
}
