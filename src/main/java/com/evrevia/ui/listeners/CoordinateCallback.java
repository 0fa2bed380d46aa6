/*
 * Declares a callback that receives a pair of int values through onPositionChanged.
 */
package com.evrevia.ui.listeners;

public interface CoordinateCallback {
    void onPositionChanged(int i, int j);
}
