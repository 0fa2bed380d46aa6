/*
 * Event object with one public, mutable flag set when it is created.
 */
package com.evrevia.event;

/**
 * Posted when the tracker starts a new track segment; far tells whether it is a far one.
 */
public class TrackSegmentEvent extends Filter {
    public boolean far;

    public TrackSegmentEvent(boolean far) {
        this.far = far;
    }
}
