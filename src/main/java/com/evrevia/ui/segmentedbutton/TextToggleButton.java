/*
 * A text view that toggles its selected state on each click before calling the listener passed to
 * setOnClickListener, in the same way as ImageToggleButton. setSelected switches the text between
 * two colour resources and then refreshes the drawable state. onCreateDrawableState adds the
 * checked state only while the view is unselected, so a background selector can draw the
 * unselected look.
 */
package com.evrevia.ui.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evrevia.R;

public class TextToggleButton extends TextView {

    View.OnClickListener clickListener = null;

    public TextToggleButton(Context context) {
        super(context);
        initClickListener(context, null);
    }

    public TextToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener(context, attrs);
    }

    public TextToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClickListener(context, attrs);
    }

    private void initClickListener(Context context, AttributeSet attrs) {
        // Goes to the superclass so the toggle handler stays installed; the overridden
        // setOnClickListener only replaces the listener that is called afterwards.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(!isSelected());
                if(clickListener != null)
                    clickListener.onClick(v);
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l){
        clickListener = l;
    }

    /*
    Adds the checked state to the drawable state while the button is not selected.
     */
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (!isSelected()) {
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            // Fills the extra slot requested from super, which sits just before the extraSpace
            // slots the caller reserved at the end of the array.
            drawableState[drawableState.length - 1 - extraSpace] = android.R.attr.state_checked;
            return drawableState;
        } else {
            return super.onCreateDrawableState(0);
        }
    }

    @Override
    public void setSelected(boolean selected){
        super.setSelected(selected);
        if(isSelected()) {
            setTextColor(getResources().getColor(R.color.text_white));
        }
        else {
            setTextColor(getResources().getColor(R.color.text_grey));
        }
        // Recomputes the drawable state so the background matches the new selection as well as the
        // text colour.
        refreshDrawableState();
    }
}
