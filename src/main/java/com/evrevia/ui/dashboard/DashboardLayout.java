/*
 * Arranges its children into horizontally centered rows stacked in a vertically centered block,
 * with the row rules set by a display mode. onMeasure measures each visible child, breaks rows at
 * a column limit or at the available width, and fills parallel per-row lists plus contentHeight.
 * onLayout then walks the children in the same order and places them from those lists, so each
 * layout pass depends on the preceding measure pass. The mode comes from XML, is replaced by the
 * value saved in preferences, and setMode saves it back and pushes its icon size, font size and
 * tile flag into each DashboardTile child.
 */
package com.evrevia.ui.dashboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import core.app.Constants;
import core.app.storage.Settings;

import com.evrevia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout placing its children in rows, each row centered horizontally and the
 * whole table centered vertically.
 */
public class DashboardLayout extends ViewGroup {

    public int childSpacing;
    /**
     * One entry per row, filled by onMeasure; the measured spacing placed after each child in that
     * row during onLayout.
     */
    public List<Float> horizontalSpacings = new ArrayList<>();

    /**
     * Padded height of the row block as computed by onMeasure, used by onLayout to center the
     * block vertically.
     */
    public int contentHeight;
    public DashboardMode mode = DashboardMode.MODE_0;
    /**
     * Overwritten on every measure pass: 1 in list modes, 2 on narrow screens, 6 or 3 on wide
     * screens.
     */
    public int maxColumns = Integer.MAX_VALUE;
    public List<Integer> rowHeights = new ArrayList<>();

    /**
     * Per-row content width: children with margins plus the spacing between them, without a
     * trailing spacing.
     */
    public List<Integer> rowRemainders = new ArrayList<>();

    public int gravity = -1;

    /**
     * Visible children per row; the three row lists and horizontalSpacings share the same index.
     */
    public List<Integer> rowCounts = new ArrayList<>();
    public float rowSpacing;

    public DashboardLayout(Context context) {
        this(context, null);
    }

    public DashboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.DashBoardLayout, 0, 0);
        try {
            // Attribute index 1 selects the mode by ordinal and index 0 gives the gravity, which
            // defaults to -1 when absent.
            mode = DashboardMode.values()[attributes.getInt(1, 0)];
            gravity = attributes.getInt(0, -1);
        } finally {
            attributes.recycle();
        }

        if (!isInEditMode()) {
            // Runs before setMode because setMode writes the mode into preferences, so the saved
            // value must be read first or the XML mode would replace it.
            loadMode();
        }
        setMode(mode);
    }

    @Override
    public void addView(View child) {
        super.addView(child);

        // Tiles are configured here only in edit mode; otherwise setMode configures the tiles that
        // are children when it runs.
        applyModeToTile(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);

        applyModeToTile(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);

        applyModeToTile(child);
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);

        applyModeToTile(child);
    }

    @Override
    public void addView(View child, LayoutParams params) {
        super.addView(child, params);

        applyModeToTile(child);
    }

    @Override
    public boolean addViewInLayout(View child, int index, LayoutParams params,
                                   boolean preventRequestLayout) {
        // Unlike the addView overrides, the tile is configured before the parent adds it.
        applyModeToTile(child);

        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @Override
    public boolean addViewInLayout(View child, int index, LayoutParams params) {
        applyModeToTile(child);

        return super.addViewInLayout(child, index, params);
    }

    public final int computeRowOffset(int gravity, int width, int padding, int index) {
        int result = 0;
        // Returns 0 for a row index past the measured rows or for a row with no visible children.
        if (index < rowRemainders.size() && index < rowCounts.size() && rowCounts.get(index) > 0) {
            // TODO Do gravity
            result = (width - padding - rowRemainders.get(index)) / 2;
        }

        return result;
    }

    @Override
    public LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    public int getChildSpacing() {
        return childSpacing;
    }

    public DashboardMode getMode() {
        return mode;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        // Only the horizontal bits are kept; -1 keeps all of them.
        final int gravity = this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;

        // vertical centering the whole table
        int offsetY = paddingTop + (b - t - contentHeight) / 2;

        int childIndex = 0;
        int totalHorizontalPadding = paddingLeft + paddingRight;
        int totalWidth = r - l;
        int offsetX = paddingLeft + computeRowOffset(gravity, totalWidth, totalHorizontalPadding, 0);

        int rows = rowCounts.size();
        for (int i = 0; i < rows; i++) {
            int childrenCount = rowCounts.get(i);

            int rowHeight = rowHeights.get(i);

            float spacing = horizontalSpacings.get(i);

            int j = 0;
            // Walks children in the same order as onMeasure and skips GONE ones without counting
            // them, so each row receives exactly as many visible children as were measured into
            // it.
            while (j < childrenCount && childIndex < getChildCount()) {
                View child = getChildAt(childIndex);
                childIndex += 1;

                if (child.getVisibility() == GONE) {
                    continue;
                }
                j += 1;

                LayoutParams params = child.getLayoutParams();

                int lMargin = 0;
                int rMargin = 0;
                int tMargin = 0;
                if (params instanceof MarginLayoutParams) {
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) params;
                    lMargin = marginLayoutParams.leftMargin;
                    rMargin = marginLayoutParams.rightMargin;
                    tMargin = marginLayoutParams.topMargin;
                }
                int measuredChildWidth = child.getMeasuredWidth();
                int measuredChildHeight = child.getMeasuredHeight();
                int childL = offsetX + lMargin;
                int childT = offsetY + tMargin;
                int childR = childL + measuredChildWidth;
                int childB = childT + measuredChildHeight;
                child.layout(childL, childT, childR, childB);
                // Advances past the child, both its margins and the row's spacing; the spacing
                // float is truncated back into the int offset.
                offsetX += measuredChildWidth + spacing + lMargin + rMargin;
            }

            // Reset x, increase y
            offsetX = paddingLeft + computeRowOffset(gravity, totalWidth, totalHorizontalPadding, i + 1);
            offsetY += rowHeight + rowSpacing;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // All four row lists are rebuilt from scratch on every measure, so their indices always
        // refer to the current pass.
        horizontalSpacings.clear();
        rowHeights.clear();
        rowRemainders.clear();
        rowCounts.clear();

        int computedWidth = 0;
        int computedHeight = 0;

        int rowHeight = 0;
        int rowWidth = 0;

        int rowCount = 0;

        int count = getChildCount();
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int availWidth = width - horizontalPadding;
        // With an unspecified width, rows break only at maxColumns and never because of width.
        boolean wrapRows = widthMode != MeasureSpec.UNSPECIFIED;

        int childSpacingX = childSpacing;
        float dynamicSpacing = childSpacingX;

        // Wide screen flag resource
        boolean isWide = getResources().getBoolean(2131034123);

        if (!mode.mIsTile) {
            // Not a tile => List mode: one per row
            maxColumns = 1;
        } else {
            if (!isWide) {
                // Narrow screen: two per row
                maxColumns = 2;
            } else {
                // Wide screen: first try six per row
                maxColumns = 6;
            }
        }

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams params = child.getLayoutParams();

            int childWidth = 0;
            int childHeight = 0;

            int lMargin = 0;
            int rMargin = 0;
            int tMargin = 0;
            int bMargin = 0;
            if (params instanceof MarginLayoutParams) {
                // Passes the height already taken by finished rows as used height, so later
                // children are measured against what is left.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, computedHeight);

                MarginLayoutParams lp = (MarginLayoutParams) params;
                lMargin = lp.leftMargin;
                rMargin = lp.rightMargin;
                tMargin = lp.topMargin;
                bMargin = lp.bottomMargin;
                childWidth = lMargin + child.getMeasuredWidth() + rMargin;
                childHeight = tMargin + child.getMeasuredHeight() + bMargin;
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                childWidth += child.getMeasuredWidth();
                childHeight += child.getMeasuredHeight();
            }

            if (maxColumns == 6) {
                // Adapt max columns based on the width available
                int rowChildrenWidth = childWidth * 6 + childSpacingX * (6 - 1);
                if (rowChildrenWidth > availWidth) {
                    maxColumns = 3;
                }
            }

            // rowWidth already holds a trailing spacing, so the test includes it, e.g. available
            // 300, child 90 and spacing 10 fit three children (300) and the fourth starts a new
            // row. If the first visible child alone is too wide, an empty row with count 0 is
            // recorded first.
            if (rowCount >= maxColumns || wrapRows && (rowWidth + childWidth > availWidth)) {
                horizontalSpacings.add(dynamicSpacing);
                rowCounts.add(rowCount);
                rowHeights.add(rowHeight);

                // Removes the spacing trailing the last child, leaving the row's visible content
                // width.
                int remainder = rowWidth - (int) dynamicSpacing;
                rowRemainders.add(remainder);

                computedHeight += rowHeight;

                computedWidth = Math.max(computedWidth, rowWidth);
                // Start a new row with this child
                rowHeight = (childHeight);
                // The new row starts with this child plus one trailing spacing, matching how the
                // else branch grows a row.
                rowWidth = childWidth + (int) dynamicSpacing;
                rowCount = 1;
            } else {
                rowCount += 1;
                rowWidth += childWidth + dynamicSpacing;
                rowHeight = Math.max(rowHeight, childHeight);
            }
        }

        if (horizontalSpacings.size() >= 1) {
            // Gives the last row, which is still open, the same spacing as the row before it, so
            // the list ends up with one entry per row.
            horizontalSpacings.add(horizontalSpacings.get(horizontalSpacings.size() - 1));
        } else {
            // One row
            horizontalSpacings.add(dynamicSpacing);
        }
        int horizontalSpacingCount = horizontalSpacings.size();

        // Closes the still-open last row; it is recorded even when there are no visible children,
        // with count 0.
        rowCounts.add(rowCount);
        rowHeights.add(rowHeight);

        int remainingBits = rowWidth - (int) dynamicSpacing;
        rowRemainders.add(remainingBits);

        int actualWidth;
        int actualHeight;

        computedHeight += rowHeight;

        computedWidth = Math.max(computedWidth, rowWidth);

        int horizontalPadding1 = getPaddingLeft();
        int horizontalPadding2 = getPaddingRight();
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            actualWidth = horizontalPadding1 + computedWidth + horizontalPadding2;
        } else {
            actualWidth = horizontalPadding1 + computedWidth + horizontalPadding2;
            // With a bounded width spec, the content width is capped at the spec size.
            actualWidth = Math.min(actualWidth, width);
        }

        int verticalPadding1 = getPaddingTop();
        int verticalPadding2 = getPaddingBottom();
        actualHeight = verticalPadding1 + computedHeight + verticalPadding2;

        // The vertical gap between rows equals the pixel spacing of the current mode.
        rowSpacing = childSpacing;
        // Add the spacing between rows to the height
        if (horizontalSpacingCount > 1) {
            if (heightMode == MeasureSpec.UNSPECIFIED) {
                // Adds one gap per pair of adjacent rows, e.g. three rows with spacing 24 add 48.
                actualHeight += rowSpacing * (horizontalSpacingCount - 1);
            } else {
                actualHeight += rowSpacing * (horizontalSpacingCount - 1);
                actualHeight = Math.min(actualHeight, height);
            }
        }

        // Store our measured pixel dimensions height
        contentHeight = actualHeight;

        int measuredWidth;
        int measuredHeight;

        if (widthMode == MeasureSpec.EXACTLY) {
            // An exact spec wins over the computed size; otherwise the computed and possibly
            // capped size is used.
            measuredWidth = width;
        } else {
            measuredWidth = actualWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = height;
        } else {
            measuredHeight = actualHeight;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void nextMode() {
        setMode(mode.next());
    }

    public void previousMode() {
        setMode(mode.previous());
    }

    public void restoreSettings() {
        loadMode();
        setMode(mode);
        // Restores the mode saved for the current screen width and the saved selected-icon flag,
        // and writes both back to preferences and to the tiles.
        setTileOption(Settings.preferences.getBoolean(Constants.Prefs.dashboardSelectedIcons, false));
    }

    public void setChildSpacing(int spacing) {
        childSpacing = spacing;
        requestLayout();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the flag to each child, so every tile is enabled or disabled together.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    public void setFontSizeDp(int fontSizeDp) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof DashboardTile) {
                ((DashboardTile) getChildAt(i)).setFontSizeDp(fontSizeDp);
            }
        }
    }

    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            this.gravity = gravity;
            requestLayout();
        }
    }

    public void setIconSizeDp(int iconSizeDp) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof DashboardTile) {
                ((DashboardTile) getChildAt(i)).setImageSizeDp(iconSizeDp);
            }
        }
    }

    public void setMode(DashboardMode mode) {
        this.mode = mode;
        // The same boolean resource as in onMeasure picks the preference key, so wide and narrow
        // configurations keep separate saved modes.
        if (getResources().getBoolean(2131034123)) {
            Settings.preferences.edit().putInt(Constants.Prefs.dashboardModeWide, mode.ordinal()).apply();
        } else {
            Settings.preferences.edit().putInt(Constants.Prefs.dashboardMode, mode.ordinal()).apply();
        }
        int childSpacingDp = mode.mSpacingDp;
        // Converts the mode's dp spacing to whole pixels, e.g. 24 dp at density 2 gives 48 px; no
        // new layout is requested here.
        childSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, childSpacingDp, getResources().getDisplayMetrics());

        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof DashboardTile) {
                ((DashboardTile) getChildAt(i)).configure(this.mode.mIsTile, this.mode.mIconSizeDp, this.mode.mFontSizeDp);
            }
        }
    }

    public void setSpacingDp(int spacingDp) {
        // Converts to whole pixels like setMode, and likewise requests no new layout.
        childSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, getResources().getDisplayMetrics());
    }

    public void setTileOption(boolean selected) {
        Settings.preferences.edit().putBoolean(Constants.Prefs.dashboardSelectedIcons, selected).apply();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof DashboardTile) {
                ((DashboardTile) getChildAt(i)).setSelectedState(selected);
            }
        }
    }

    public final void applyModeToTile(View child) {
        if (isInEditMode() && child instanceof DashboardTile) {
            ((DashboardTile) child).configure(mode.mIsTile, mode.mIconSizeDp, mode.mFontSizeDp);
        }
    }

    public final void loadMode() {
        if (getResources().getBoolean(2131034123)) {
            // The stored ordinal indexes the enum directly; 0 (the default) gives MODE_0, and a
            // value outside 0..6 throws ArrayIndexOutOfBoundsException.
            mode = DashboardMode.values()[Settings.preferences.getInt(Constants.Prefs.dashboardModeWide, 0)];
        } else {
            mode = DashboardMode.values()[Settings.preferences.getInt(Constants.Prefs.dashboardMode, 0)];
        }
    }

    public enum DashboardMode {
        /**
         * Constants take a tile flag, icon size, font size and spacing, all sizes in dp; the first
         * five are tile modes and the last two are list modes.
         */
        MODE_0(true, 56, 20, 24), MODE_1(true, 48, 17, 20), MODE_2(true, 40, 15, 16), MODE_3(true, 32, 14, 8), MODE_4(true, 24, 12, 4), MODE_5(false, 40, 15, 8), MODE_6(false, 24, 14, 4);
        public boolean mIsTile;
        public int mIconSizeDp;
        public int mFontSizeDp;
        public int mSpacingDp;

        DashboardMode(boolean isTile, int iconSizeDp, int fontSizeDp, int spacingDp) {
            mIsTile = isTile;
            mIconSizeDp = iconSizeDp;
            mFontSizeDp = fontSizeDp;
            mSpacingDp = spacingDp;
        }

        public DashboardMode next() {
            // Wraps around, so the mode after MODE_6 is MODE_0.
            return values()[(ordinal() + 1) % values().length];
        }

        public DashboardMode previous() {
            // Adds the length before subtracting so the modulo never sees a negative number, e.g.
            // MODE_0 gives (0+7-1)%7 = 6, i.e. MODE_6.
            return values()[(ordinal() + (values().length) - 1) % values().length];
        }

    }

}
