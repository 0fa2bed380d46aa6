package com.evrevia.ui.dashboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import b.a.f.q;

import core.app.theme.ThemeUtils;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.google.android.material.card.MaterialCardView;

/**
 * A tile containing a icon with a label.
 */
public class DashboardTile extends MaterialCardView {

    public boolean wrapWidth = true;

    public Drawable icon;
    public boolean selected = false;
    public Drawable selectedIcon;
    public String badgeText = "";
    public String label = "";

    /**
     * The simplest tile constructor, without XML attributes.
     *
     * @param context allowing to access resources
     */
    public DashboardTile(Context context) {
        super(context);
        // Every constructor ends here, which inflates the layout that all findViewById calls below
        // rely on.
        readAttributes(null);
    }

    /**
     * Construct a tile from XML attributes.
     *
     * @param context allowing to access resources
     * @param attrs   the XML attributes
     */
    public DashboardTile(Context context, AttributeSet attrs) {
        super(context, attrs, com.google.android.material.R.attr.materialCardViewStyle);

        readAttributes(attrs);
    }

    /**
     * Construct a tile from XML attributes.
     *
     * @param context      allowing to access resources
     * @param attrs        the XML attributes
     * @param defStyleAttr the theme attribute to fetch the style resource from
     */
    public DashboardTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(attrs);
    }

    /**
     * Read the XML attributes and auto-configure this tile.
     *
     * @param attrs the XML attributes
     */
    public final void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Tile texts and icons
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DashBoardTile);
            // Index 1 is the label, 2 the selected icon and 0 the icon. The -1 default is never
            // used because hasValue is checked first.
            if (a.hasValue(1)) {
                label = a.getString(1);
            }
            if (a.hasValue(2)) {
                selectedIcon = AppCompatResources.getDrawable(getContext(),
                        a.getResourceId(2, -1));
            }
            if (a.hasValue(0)) {
                icon = AppCompatResources.getDrawable(getContext(),
                        a.getResourceId(0, -1));
            }
            a.recycle();
        }

        // Tile interactions
        setFocusable(true);
        setClickable(true);
        setForeground(resolveThemeDrawable(2130968772));

        inflateLayout();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        updateWidth();
    }

    /**
     * Sets the badge text of this tile; an empty text hides the badge.
     *
     * @param character the badge text
     */
    public void setBadgeText(String character) {
        badgeText = character;
        ((TextView) findViewById(R.id.badgeText)).setText(badgeText);
        // INVISIBLE keeps the badge's space. A null text throws here.
        if (badgeText.equalsIgnoreCase("")) {
            findViewById(R.id.badgeText).setVisibility(INVISIBLE);
        } else {
            findViewById(R.id.badgeText).setVisibility(VISIBLE);
        }
    }

    /**
     * Set the font size of the label.
     *
     * @param sizeDp font size in device-independent pixel unit
     */
    public void setFontSizeDp(int sizeDp) {
        ((TextView) findViewById(R.id.label)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }

    /**
     * @param icon drawable to be displayed by this tile
     */
    public void setIcon(Drawable icon) {
        // Clears selection so the new icon is shown instead of selectedIcon.
        selected = false;
        this.icon = icon;
        updateIcon();
    }

    /**
     * Resize the internal image and request a new layout.
     *
     * @param sizeDp size in device-independent pixel unit
     */
    public void setImageSizeDp(int sizeDp) {
        // The params are changed in place, and requestLayout is what makes the new square size
        // take effect.
        ViewGroup.LayoutParams layoutParams = findViewById(R.id.image).getLayoutParams();
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                sizeDp, getResources().getDisplayMetrics());
        findViewById(R.id.image).getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                sizeDp, getResources().getDisplayMetrics());

        requestLayout();
    }

    /**
     * @param text text to be displayed by this tile
     */
    public void setLabel(String text) {
        label = text;
        updateLabel();
    }

    /**
     * Resolve a drawable theme attribute against the current app theme.
     *
     * @param background the theme attribute
     * @return the drawable, or {@code null} if it cannot be resolved
     */
    public Drawable resolveThemeDrawable(int background) {
        try {
            String defaultThemeName = getContext().getString(2131755311);
            String themeName = defaultThemeName;
            if (!isInEditMode()) {
                themeName = ThemeUtils.getThemeName();
            }
            Resources.Theme theme = getContext().getTheme();
            int id = getContext().getResources().getIdentifier("@style/" + themeName, null,
                    getContext().getPackageName());
            // A new theme is built only when the app theme name differs from the default string;
            // any exception yields null.
            if (!themeName.equals(defaultThemeName)) {
                theme = getContext().getResources().newTheme();
                theme.applyStyle(id, true);
            }
            TypedArray a = theme.obtainStyledAttributes(id, new int[]{background});
            TypedValue value = new TypedValue();
            a.getValue(0, value);
            // A reference is loaded as a drawable resource by id; otherwise the array resolves the
            // value itself.
            if (value.type == TypedValue.TYPE_REFERENCE) {
                return getContext().getResources().getDrawable(a.getResourceId(0, 0));
            }
            return a.getDrawable(0);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Configure this tile with the settings in parameters.
     *
     * @param isTile       if the tile displays content stacked or expect content
     *                     truncation. Set to {@code true} will wrap view width,
     *                     {@code false} will let the parent determine the width
     * @param iconSizeDp   size in device-independent pixels
     * @param fontSizeDp   size in device-independent pixels
     */
    public void configure(boolean isTile, int iconSizeDp, int fontSizeDp) {
        // wrapWidth must be set before inflating, since it picks the layout resource. Sizes are
        // applied afterwards because inflating replaces the views they act on.
        wrapWidth = isTile;
        inflateLayout();
        setImageSizeDp(iconSizeDp);
        setFontSizeDp(fontSizeDp);
    }

    /**
     * Set what image to display.
     *
     * @param selected {@code true} to display the selected image, {@code false}
     *                 otherwise
     */
    public void setSelectedState(boolean selected) {
        this.selected = selected;
        updateIcon();
    }

    public void updateWidth() {
        // The cast expects margin params, which DashboardLayout generates. Params are null before
        // the tile has a parent, and onAttachedToWindow repeats this once attached.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (layoutParams == null) {
            // Not attached to a parent
            return;
        }
        if (wrapWidth) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        setLayoutParams(layoutParams);

        requestLayout();
    }

    /**
     * Configure the tile layout.
     */
    public void inflateLayout() {
        // Clears the previous layout so re-inflating does not stack views; icon, label and badge
        // are then reapplied to the new views.
        removeAllViews();
        // The layout resource depends on tile or list mode
        LayoutInflater.from(getContext())
                .inflate(wrapWidth ? 2131492957
                        : 2131492956, this);
        updateIcon();
        updateLabel();
        setBadgeText(badgeText);

        updateWidth();
    }

    public void updateIcon() {
        Drawable drawable;
        if (selected) {
            drawable = selectedIcon;
        } else {
            drawable = icon;
        }
        // With no drawable for the current state, the image keeps its previous drawable and
        // filter.
        if (drawable == null) {
            return;
        }
        // The selected drawable is shown unfiltered; the normal icon is tinted with a theme
        // colour.
        if (selected) {
            ((q) findViewById(R.id.image)).setColorFilter(null);
        } else {
            ((q) findViewById(R.id.image)).setColorFilter(MainApplication.getThemeColor(2130969507));
        }
        ((q) findViewById(R.id.image)).setImageDrawable(drawable);
    }

    public void updateLabel() {
        if (label == null) {
            return;
        }
        String displayLabel = label;
        // In list layout line breaks become spaces, so "a\r\nb" shows as "a b".
        if (!wrapWidth) {
            displayLabel = displayLabel.replaceAll("\r?\n", " ");
        }
        ((TextView) findViewById(R.id.label)).setText(displayLabel);
    }
}
