package com.evrevia.rating;

/**
 * RateDialogFactory passes only the three values listed below.
 */
public interface OnRateListener {
    /** Invoked when a button of the rate dialog is pressed
     * @param flag -1 for rate, -2 for no, -3 for cancel
     */
    void onRateResult(int flag);
}
