/*
 * Extends the VTM animator so that listeners hear when a map animation starts and ends. Each timed
 * animateTo or animateZoom override stores its duration in a shared field before handing on to the
 * superclass. The map later raises ANIM_START, and onMapEvent passes the stored value to every
 * listener. At ANIM_END the field goes back to 0, so an animation that doesn't pass through these
 * overrides reports 0.
 */
package com.evrevia.vtm.support;

import java.util.ArrayList;
import java.util.List;

import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.map.Animator2;
import org.oscim.map.Map;
import org.oscim.utils.animation.Easing;

/**
 * The map's animator, reporting the start and end of each animation to its listeners. Start and
 * end are the map's own ANIM_START and ANIM_END events; the duration is that of the last timed
 * animation (0 for a fling).
 */
public class MapAnimator extends Animator2 implements Map.UpdateListener {

    public interface AnimationListener {
        void onAnimationStart(int duration);

        void onAnimationEnd();
    }

    /**
     * Iterated through a copy in onMapEvent, so a listener may add or remove listeners inside its
     * callback without a ConcurrentModificationException.
     */
    private final List<AnimationListener> listeners = new ArrayList<AnimationListener>();
    private int duration = 0;

    public MapAnimator(Map map) {
        super(map);
        // Without this binding, onMapEvent would receive no map events and no listener would ever
        // be called.
        map.events.bind(this);
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public void removeAnimationListener(AnimationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onMapEvent(Event e, MapPosition mapPosition) {
        if (e == Map.ANIM_START) {
            for (AnimationListener l : new ArrayList<AnimationListener>(listeners))
                l.onAnimationStart(duration);
        } else if (e == Map.ANIM_END) {
            duration = 0;
            for (AnimationListener l : new ArrayList<AnimationListener>(listeners))
                l.onAnimationEnd();
        }
    }

    @Override
    public synchronized void animateTo(long duration, BoundingBox bbox, Easing.Type easingType, int state) {
        // The duration is stored before the superclass starts the animation, so ANIM_START finds
        // it already set.
        this.duration = (int) duration;
        super.animateTo(duration, bbox, easingType, state);
    }

    @Override
    public void animateTo(long duration, GeoPoint geoPoint, double scale, boolean relative, Easing.Type easingType, int state) {
        this.duration = (int) duration;
        super.animateTo(duration, geoPoint, scale, relative, easingType, state);
    }

    @Override
    public void animateTo(long duration, MapPosition pos, Easing.Type easingType, int state) {
        this.duration = (int) duration;
        super.animateTo(duration, pos, easingType, state);
    }

    @Override
    public void animateZoom(long duration, double scaleBy, float pivotX, float pivotY, Easing.Type easingType) {
        this.duration = (int) duration;
        super.animateZoom(duration, scaleBy, pivotX, pivotY, easingType);
    }
}
