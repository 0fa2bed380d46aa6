package com.evrevia.event;

/**
 * Posted after the tracker has added a point to the track. Holds no data.
 */
public class TrackPointEvent extends Filter {
}
