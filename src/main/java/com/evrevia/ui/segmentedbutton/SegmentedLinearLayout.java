/*
 * Gives the children of this LinearLayout segment backgrounds once inflation has finished. The
 * first child gets the left shape, the last gets the right shape, those in between get the middle
 * shape, and a lone child gets the standalone button shape. It runs only from onFinishInflate, so
 * children added later are not restyled.
 */
package com.evrevia.ui.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evrevia.R;

public class SegmentedLinearLayout extends LinearLayout {
    
    public SegmentedLinearLayout(Context context) {
        super(context);
    }

    public SegmentedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateSegmentBackgrounds();
    }

    private void updateSegmentBackgrounds(){
        final int childCount = getChildCount();
        // With 3 children, index 0 gets left, index 1 middle and index 2 right. With 2 children
        // the middle loop runs zero times, and with 0 children no background is set.
        if(childCount > 1) {
            getChildAt(0).setBackgroundResource(R.drawable.segment_radio_left);
            for (int i = 1; i < childCount - 1; i++) {
                getChildAt(i).setBackgroundResource(R.drawable.segment_radio_middle);
            }
            getChildAt(childCount - 1).setBackgroundResource(R.drawable.segment_radio_right);
        }
        else if(childCount == 1)
            getChildAt(0).setBackgroundResource(R.drawable.segment_button);
    }
}
