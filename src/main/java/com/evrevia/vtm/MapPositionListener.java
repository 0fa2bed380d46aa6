/*
 * Turns map position events, touch input and animation start and end callbacks into move,
 * scale-change and idle notifications. Position events are compared against lastPosition to detect
 * moves and zoom changes. An idle check is scheduled 100 ms after a finger lifts while no
 * animation runs, or after an animation ends while no finger is down. It fires only if the map has
 * changed since the previous idle check, which pendingPosition tracks. Each new schedule replaces
 * the previous Timer.
 */
package com.evrevia.vtm;

import com.evrevia.ui.listeners.ActionCallback;
import com.evrevia.ui.listeners.Callback;
import com.evrevia.ui.listeners.CoordinateCallback;
import com.evrevia.vtm.support.MapAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.event.MotionEvent;
import org.oscim.map.Map;

public class MapPositionListener implements MapAnimator.AnimationListener, Map.InputListener, Map.UpdateListener {

    private List<CoordinateCallback> positionListeners = new ArrayList<CoordinateCallback>();
    private List<ActionCallback> moveListeners = new ArrayList<ActionCallback>();
    private List<Callback> idleListeners = new ArrayList<Callback>();
    private boolean updatesEnabled = true;
    private boolean animating = false;
    private boolean touching = false;
    private MapPosition lastPosition = new MapPosition();
    private MapPosition pendingPosition = new MapPosition();

    private Timer timer = new Timer();

    /**
     * The cast requires the map's animator to be a MapAnimator; any other animator throws
     * ClassCastException.
     */
    public MapPositionListener(Map mMap) {
        ((MapAnimator) mMap.animator()).addAnimationListener(this);
        mMap.events.bind(this);
        mMap.input.bind(this);
    }

    @Override
    public void onMapEvent(Event e, MapPosition pos) {
        if (e == Map.POSITION_EVENT) {
            // Exact double comparison, so any change in x or y counts as a move.
            if (pos.x != lastPosition.x || pos.y != lastPosition.y)
                notifyPositionChanged();
            if (pos.scale != lastPosition.scale)
                notifyScaleChanged();
            // Copied rather than kept as a reference, so the next event compares against this
            // snapshot.
            lastPosition.copy(pos);
        }
    }

    @Override
    public void onInputEvent(Event e, MotionEvent motionEvent) {
        // Only move, down and pointer-down count as touching; any other action, such as UP, clears
        // the flag.
        touching = (motionEvent.getAction() == MotionEvent.ACTION_MOVE || motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_POINTER_DOWN);
        if (!animating && motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // A cancelled Timer cannot schedule again, so a new one is created; cancelling also
            // drops any idle check still pending.
            timer.cancel();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread; pendingPosition then takes the current position,
                    // so a later check with no movement in between stays silent.
                    if (!positionsEqual(lastPosition, pendingPosition))
                        notifyIdle();
                    pendingPosition.copy(lastPosition);
                }
            }, 100);
        }
    }

    @Override
    public void onAnimationStart(int duration) {
        // Drops any pending idle check; a new Timer is created when the animation ends.
        timer.cancel();
        animating = true;
    }

    @Override
    public void onAnimationEnd() {
        animating = false;
        // animating has just been cleared, so only touching matters here; a finger still down
        // defers the idle check to its UP event.
        if (!animating && !touching) {
            timer.cancel();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!positionsEqual(lastPosition, pendingPosition))
                        notifyIdle();
                    pendingPosition.copy(lastPosition);
                }
            }, 100);
        }
    }

    /**
     * All five fields must match exactly, so a change in bearing or tilt alone also triggers an
     * idle notification.
     */
    private boolean positionsEqual(MapPosition pos1, MapPosition pos2) {
        return pos1.bearing == pos2.bearing && pos1.scale == pos2.scale && pos1.tilt == pos2.tilt && pos1.x == pos2.x &&
                pos1.y == pos2.y;
    }

    public void addIdleListener(Callback listener) {
        idleListeners.add(listener);
    }

    private void notifyScaleChanged() {
        for (CoordinateCallback l : positionListeners)
            l.onPositionChanged(-1, -1);
    }

    private void notifyPositionChanged() {
        // disableUpdates suppresses only move notifications; scale and idle notifications still
        // fire.
        if (!updatesEnabled)
            return;

        for (ActionCallback l : moveListeners)
            l.onConfirm();
    }

    private void notifyIdle() {
        for (Callback l : idleListeners)
            l.onAction();
    }

    public boolean isUpdating() {
        return updatesEnabled;
    }

    public void disableUpdates() {
        updatesEnabled = false;
    }

    public void enableUpdates() {
        updatesEnabled = true;
    }

    public boolean isAnimating() {
        return animating;
    }
}
