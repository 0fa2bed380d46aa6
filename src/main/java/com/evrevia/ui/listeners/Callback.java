/*
 * Declares a single no-argument callback, onAction, for code to call back into.
 */
package com.evrevia.ui.listeners;

public interface Callback {
    void onAction();
}
