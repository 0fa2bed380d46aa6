/*
 * A card that starts hidden and shows or hides itself with loaded animations, with expanded
 * tracking the target state. show and hide each return at once if the view is already in that
 * state. Visibility becomes VISIBLE when the show animation starts and GONE only when the hide
 * animation ends, so the card stays drawn while it animates out. expanded changes as soon as an
 * animation starts, not when it finishes.
 */
package com.evrevia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.cardview.widget.CardView;

public class BottomSheetView extends CardView {

    public boolean expanded = false;

    public BottomSheetView(Context context) {
        super(context);
        resetState();
    }

    public BottomSheetView(Context context, AttributeSet attrs) {
        // The two-argument constructor supplies the cardViewStyle attribute as its default style
        // instead of 0.
        super(context, attrs, b.c.a_2.cardViewStyle);
        resetState();

    }

    public BottomSheetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resetState();
    }

    public final void resetState() {
        setVisibility(GONE);
        expanded = false;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void show() {
        if (expanded) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), 2130772016);
        animation.setAnimationListener(new SimpleAnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(VISIBLE);
            }
        });
        startAnimation(animation);
        expanded = true;
    }

    public void hide() {
        if (!expanded) {return;}
        Animation animation = AnimationUtils.loadAnimation(getContext(), 2130772015);
        // Forces the hide animation to 100 ms, whatever duration the loaded resource defines.
        animation.setDuration(100);
        animation.setAnimationListener(new SimpleAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }
        });
        startAnimation(animation);
        expanded = false;
    }


    /**
     * No-op base listener so the anonymous listeners above override only the one callback they
     * need.
     */
    public static abstract class SimpleAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
