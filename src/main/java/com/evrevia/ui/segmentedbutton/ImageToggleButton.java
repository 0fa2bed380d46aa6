/*
 * An image view that acts as a toggle: each click flips its selected state, then calls whatever
 * listener was passed to setOnClickListener. setSelected keeps the first drawable in the view's
 * tag. It shows that drawable unchanged while selected and a grayscale copy of it while not
 * selected, then refreshes the drawable state. onCreateDrawableState adds the checked state only
 * while the view is not selected, so a state-list background can draw the two modes differently.
 */
package com.evrevia.ui.segmentedbutton;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ImageToggleButton extends ImageView {

    /**
     * Listener supplied by callers. It runs after the selection has already been toggled, so
     * isSelected() inside it reports the new state.
     */
    View.OnClickListener clickListener = null;

    public ImageToggleButton(Context context) {
        super(context);
        initClickListener(context, null);
    }

    public ImageToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener(context, attrs);
    }

    public ImageToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClickListener(context, attrs);
    }

    private void initClickListener(Context context, AttributeSet attrs) {
        // Registers the toggle handler on the superclass directly, bypassing the override below,
        // which only stores the caller's listener; later calls to setOnClickListener therefore
        // never remove the toggling.
        super.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Creates a new drawable which has all of the colors, except those which are completely transparent,
     * converted to gray-scale.  The original drawable is not modified, and the alpha levels are
     * preserved.
     * @param source The drawable to be desaturated, or {@code null}.
     * @return A copy of the {@code source} drawable that has been desaturated, or {@code null} if
     *         {@code source} is {@code null}.
     */
    private Drawable desaturate(Drawable source) {
        if (source == null){
            return null;
        }

        final Drawable clone = source.getConstantState().newDrawable().mutate();
        final ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0f);
        clone.setColorFilter(new ColorMatrixColorFilter(cm));
        return clone;
    }

    /*
    Adds the checked state to the drawable state while the button is not selected.
     */
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (!isSelected()) {
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            // super reserved extraSpace + 1 free slots at the end of the array, and this fills the
            // one just before the caller's slots. Example: extraSpace 2 with a returned length of
            // 7 writes index 4, leaving 5 and 6 for the caller.
            drawableState[drawableState.length - 1 - extraSpace] = android.R.attr.state_checked;
            return drawableState;
        } else {
            return super.onCreateDrawableState(0);
        }
    }

    @Override
    public void setSelected(boolean selected){
        super.setSelected(selected);
        // The tag holds the original drawable, captured on the first call. Desaturating from it
        // every time avoids graying an already gray copy. The tag must be unset or hold a
        // Drawable, or the casts below throw ClassCastException.
        if(getTag() == null)
            setTag(getDrawable());

        if(isSelected()) {
            setImageDrawable((Drawable) getTag());
        }
        else {
            // A fresh grayscale copy is built on every deselect; the drawable kept in the tag is
            // not modified.
            setImageDrawable(desaturate((Drawable) getTag()));
        }
        // Recomputes the drawable state so the checked state added in onCreateDrawableState
        // follows the new selection.
        refreshDrawableState();
    }
}
