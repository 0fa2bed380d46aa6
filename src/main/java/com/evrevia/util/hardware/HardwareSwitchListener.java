package com.evrevia.util.hardware;

/**
 * Told how a HardwareSwitch ended; the tag is the one the switch was created with.
 */
public interface HardwareSwitchListener {

    /**
     * The switch worked; value is the new state, true for on.
     */
    void onSwitched(String tag, boolean value);

    /**
     * The device could not be switched; its state is unchanged.
     */
    void onFailed(String tag);
}
