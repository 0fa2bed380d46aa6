/*
 * A LinearLayout-based card whose body expands or collapses with an animated height change and a
 * rotating arrow button. The constructors read styled attributes into fields, then inflate the
 * card layout into this view. onFinishInflate then finds the child views, applies the title and
 * icon, inflates the inner layout into a stub and wires up clicks. expand saves the resting height
 * and animates toward the measured full height, and collapse animates back to that saved height.
 * The expanding and collapsing flags are set when an animation starts, and static accessors expose
 * them and the card's views to code outside the instance.
 */
package com.evrevia.ui.expandablecardview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import core.common.util.DisplayUtil;
import core.common.util.ResourceUtil;
import core.common.widget.expandable.ExpandAnimation;

import com.evrevia.MainApplication;

import org.oscim.android.R;

public class ExpandableCardView extends LinearLayout {

    public CardView cardView;
    public ViewGroup innerContainer;
    public String title;
    public Drawable icon;
    public TypedArray styledAttributes;
    public int innerLayoutId;
    public ImageButton expandButton;
    public TextView titleView;
    public ImageView iconView;
    public OnExpandedListener expandedListener;
    /**
     * Duration in milliseconds shared by the height and arrow animations. It is 350 unless an
     * attribute or setAnimDuration changes it.
     */
    public long animDuration = 350;
    /**
     * expanded holds the target of the last animation as soon as it starts, not when it finishes.
     * expanding and collapsing mark which direction was last started. clickToToggle and
     * startExpanded come only from attributes.
     */
    public boolean expanded = false, expanding = false, collapsing = false, clickToToggle = false, startExpanded = false;
    /**
     * Card height saved by expand when no animation flag is set; collapse animates back to it. It
     * stays 0 until the first expand.
     */
    public int collapsedHeight = 0;

    /**
     * Code-only constructor: no attributes are read, so title, icon and innerLayoutId keep their
     * field defaults.
     */
    public ExpandableCardView(Context context) {
        super(context);
        inflateLayout(context);
    }


    /**
     * Shared by the card and the expand button when clickToToggle is set. It chooses by the
     * expanded flag, so a click during a collapse calls expand and reverses from the current
     * height.
     */
    public OnClickListener clickListener = v -> {
        if (isExpanded()) collapse();
        else expand();
    };


    public ExpandableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read first so the fields they fill are set before the layout is inflated
        // and onFinishInflate applies them.
        readAttributes(context, attrs);
        inflateLayout(context);
    }

    public ExpandableCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        inflateLayout(context);
    }

    public ExpandableCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
        inflateLayout(context);
    }

    /**
     * Inflates the layout resource with this numeric id and attaches its views to this card.
     * onFinishInflate looks up the card view, expand button, title, icon and inner stub by id
     * inside it.
     */
    public final void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2131492985, this);
    }

    /**
     * Copies the styleable values into fields, then recycles the TypedArray, so styledAttributes
     * must not be read after this returns.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        styledAttributes = context.obtainStyledAttributes(attrs, com.evrevia.R.styleable.ExpandableCardView);
        // indices into the ExpandableCardView styleable
        title = styledAttributes.getString(5);
        icon = styledAttributes.getDrawable(2);
        innerLayoutId = styledAttributes.getResourceId(3, -1);
        clickToToggle = styledAttributes.getBoolean(1, false);
        // An absent attribute keeps the 350 ms default; the int is widened to long.
        animDuration = styledAttributes.getInteger(0, 350);
        startExpanded = styledAttributes.getBoolean(4, false);
        styledAttributes.recycle();
    }

    /**
     * Swaps the innerViewStub ViewStub for the given layout. A ViewStub removes itself when
     * inflated, so this works once per card; onFinishInflate is its one caller.
     */
    private void setInnerView(int innerViewLayoutId) {
        ViewStub viewStub = findViewById(com.evrevia.R.id.innerViewStub);
        viewStub.setLayoutResource(innerViewLayoutId);
        viewStub.inflate();
    }

    public long getAnimDuration() {
        return animDuration;
    }

    public void setAnimDuration(long animDuration) {
        this.animDuration = animDuration;
    }

    public void setOnExpandedListener(OnExpandedListener expandedListener) {
        this.expandedListener = expandedListener;
    }

    /**
     * Measures the card's full content height and animates from the current height by the
     * difference. When neither flag is set the card is at rest, so the current height is saved as
     * collapsedHeight; a call during an animation keeps the earlier value so that collapse still
     * returns to the resting size. Example: resting at 120 px and measured at 400 px gives
     * deltaHeight 280 and an expand animation; a delta of 0 starts nothing.
     */
    public void expand() {
        int height = cardView.getHeight();
        boolean inCollapseStateAndClickedWhileCollapsing = !expanding && !collapsing;
        if (inCollapseStateAndClickedWhileCollapsing) collapsedHeight = height;
        cardView.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int deltaHeight = cardView.getMeasuredHeight() - height;
        if (0 != deltaHeight) animateHeight(height, deltaHeight, 1);
    }

    /**
     * Runs only once expanded is set, that is, after an expand has started. It animates from the
     * last measured height down to collapsedHeight. Example: 400 measured and 120 saved gives
     * deltaHeight 280; equal heights skip the animation.
     */
    public void collapse() {
        if (!expanded) {
            return;
        }
        int height = cardView.getMeasuredHeight();
        int deltaHeight = height - collapsedHeight;
        if (0 != deltaHeight) animateHeight(height, deltaHeight, 0);
    }

    /**
     * direction 1 expands and any other value turns the arrow back. ExpandAnimation receives this
     * view, the direction, the start height and the delta, and both animations use animDuration.
     */
    public final void animateHeight(int height, int deltaHeight, int direction) {
        final Animation heightAnimation = new ExpandAnimation(this, direction, height, deltaHeight);


        //Create rotation animator for the arrow
        RotateAnimation rotateAnimation;
        // The arrow turns 0 to 180 degrees about its centre on expand and 180 back to 0 otherwise.
        if (direction == 1)
            rotateAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        else
            rotateAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        // fillAfter keeps the arrow at its end angle after the animation, so it stays flipped
        // while the card is open.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(animDuration);
        heightAnimation.setDuration(animDuration);

        // Exactly one flag is true after this. expanded is updated immediately rather than at the
        // end, so a click during the animation toggles away from the target state.
        expanding = direction == 1;
        collapsing = direction == 0;
        startAnimation(heightAnimation);
        expandButton.startAnimation(rotateAnimation);
        expanded = direction == 1;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * These static accessors take the instance explicitly and return or set its card view, inner
     * container, listener and animation flags.
     */
    public static CardView getCardView(ExpandableCardView instance) {
        return instance.cardView;
    }

    public static ViewGroup getInnerContainer(ExpandableCardView instance) {
        return instance.innerContainer;
    }

    public static OnExpandedListener getExpandedListener(ExpandableCardView instance) {
        return instance.expandedListener;
    }

    public static boolean setExpanding(ExpandableCardView instance, boolean expanding) {
        return instance.expanding = expanding;
    }

    public static boolean setCollapsing(ExpandableCardView instance, boolean collapsing) {
        return instance.collapsing = collapsing;
    }

    /**
     * Binds the child views and applies the attribute values after the layout is in place. In edit
     * mode it returns after finding the card view, skipping the inner layout, the elevation, the
     * initial expansion and the click wiring.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        expandButton = findViewById(com.evrevia.R.id.expandButton);
        titleView = findViewById(R.id.title);
        iconView = findViewById(R.id.icon);

        // The title and icon are applied only when they were given. The icon view is made visible
        // only when an icon exists.
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
        if (icon != null) {
            iconView.setVisibility(VISIBLE);
            iconView.setBackground(icon);
        }
        cardView = findViewById(com.evrevia.R.id.cardView);
        if (this.isInEditMode()) return;
        setInnerView(innerLayoutId);
        innerContainer = findViewById(com.evrevia.R.id.innerContainer);
        // An elevation of 4 dp is converted to pixels through the application context.
        setElevation(DisplayUtil.dpToPx(4, MainApplication.getContext()));

        // Expands with a zero duration so the card appears already open, then restores the
        // configured duration for later toggles.
        if (startExpanded) {
            long duration = animDuration;
            setAnimDuration(0);
            expand();
            setAnimDuration(duration);
        }

        // Without clickToToggle, the card changes state only through direct expand and collapse
        // calls.
        if (clickToToggle) {
            cardView.setOnClickListener(clickListener);
            expandButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Receives the card view and its new state. In this class it is only stored and returned by
     * getExpandedListener.
     */
    public interface OnExpandedListener {
        void onExpanded(View v, boolean isExpanded);
    }

    /**
     * Sets the title from a string resource. The call has no effect until onFinishInflate has
     * bound titleView.
     */
    public void setTitle(int string) {
        if (titleView != null)
            titleView.setText(string);
    }

    public void setTitle(String title) {
        if (titleView != null)
            titleView.setText(title);
    }

    /**
     * The drawable is stored in icon even before the views exist. It is shown immediately only if
     * iconView is already bound.
     */
    public void setIcon(Drawable d) {
        icon = d;
        if (iconView != null) {
            iconView.setBackground(d);
            iconView.setVisibility(VISIBLE);
        }
    }

    /**
     * Resolves the id through ResourceUtil.getDrawable and sets the result as the icon.
     */
    public void setIcon(int stringId) {
        setIcon(ResourceUtil.getDrawable(stringId));
    }

    /**
     * The listener goes to the expand button, once bound, and also to this view. When called after
     * onFinishInflate, this replaces the toggle listener that clickToToggle put on the button.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        if(expandButton!=null)
            expandButton.setOnClickListener(l);

        super.setOnClickListener(l);
    }

}
