/*
 * Implemented by a container that draws one child through a circle: SearchBox sets a target and
 * centre, calls startReveal, passes a new radius to setRevealRadius on each frame, then calls
 * stopReveal.
 */
package com.evrevia.searchbar.reveal;

import android.view.View;

/**
 * A container that can show one of its children through a growing or shrinking circle.
 */
public interface RevealView {

    void startReveal();

    void stopReveal();

    void cancelReveal();

    void setRevealRadius(float radius);

    float getRevealRadius();

    void setRevealTarget(RevealTarget target);

    /**
     * The child to reveal and the circle's centre, in the container's coordinates.
     */
    class RevealTarget {
        /**
         * Public and final, so the container reads the centre directly; the view is reached
         * through getTarget.
         */
        public final int centerX;
        public final int centerY;
        private final View target;

        public RevealTarget(int centerX, int centerY, View target) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.target = target;
        }

        public View getTarget() {
            return target;
        }
    }
}
