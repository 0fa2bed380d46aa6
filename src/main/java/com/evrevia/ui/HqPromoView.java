/*
 * A dashboard tile showing a promotion as an icon, a label and a smaller sub-label. Each
 * constructor calls configure(false, 32, 16) and then applyTheme. configure stores wrapWidth and
 * re-inflates the layout through inflateLayout. inflateLayout clears the children and reapplies
 * the icon, label, badge and width from the inherited fields. configure then applies the image and
 * font sizes to the new views.
 */
package com.evrevia.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import b.a.f.q;
import b.v.sa;

import com.evrevia.MainApplication;
import com.evrevia.gcapi_v1.model.HQPromotionMetadata;
import com.evrevia.ui.dashboard.DashboardTile;

import me.zhanghai.android.materialprogressbar.R;

public class HqPromoView extends DashboardTile {

    public HQPromotionMetadata promo;

    public HqPromoView(Context context) {
        super(context);
        configure(false, 32, 16);
        applyTheme();
    }

    public HqPromoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure(false, 32, 16);
        applyTheme();
    }

    public HqPromoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configure(false, 32, 16);
        applyTheme();
    }
    @Override
    public void configure(boolean wrapWidth, int imageSizeDp, int fontSizeDp) {
        this.wrapWidth = wrapWidth;
        inflateLayout();
        setImageSizeDp(imageSizeDp);
        // After the main font size, the sub-label is set to four fifths of it with integer
        // arithmetic, e.g. 16 * 4 / 5 = 64 / 5 = 12 dp.
        setFontSizeDp(fontSizeDp);
        ((TextView) findViewById(2131297042)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeDp*4/5);
    }

    @Override
    public void inflateLayout() {
        // configure re-inflates on every call, so existing children are removed first to avoid
        // duplicate views.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(2131493012, this);
        updateIcon();
        updateLabel();
        // The badge text is reapplied because inflation replaced the view that showed it.
        setBadgeText(badgeText);
        updateWidth();
    }

    @Override
    public void updateIcon() {
        // The selected state picks selectedIcon, otherwise the normal icon; if the chosen one is
        // null the image drawable is left unchanged.
        Drawable visibleIcon = (selected) ? selectedIcon : icon;
        if (visibleIcon != null) {
            if (selected) {
                ((q) findViewById(R.id.image)).setColorFilter(null);
            } else {
                ((q) findViewById(R.id.image)).setColorFilter(MainApplication.getThemeColor(2130969507));
            }
            ((q) findViewById(R.id.image)).setImageDrawable(visibleIcon);
        }
        ((q) findViewById(R.id.image)).setColorFilter(getContext().getResources().getColor(2131099898));
    }

    public final void applyTheme() {
        setForeground(resolveThemeDrawable(2130968773));
        setCardBackgroundColor(getResources().getColor(2131099848));
    }

    @Override
    public void setLabel(String label) {
        ((TextView) findViewById(2131296773)).setText(label);
    }

    public void setMarginLeftDp(int margin) {
        margin = sa.a(margin, getContext());
        // The cast requires the parent to have given ConstraintLayout.LayoutParams; any other type
        // throws ClassCastException.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) getLayoutParams();
        // Only the left margin changes; top, right and bottom keep their current values.
        lp.setMargins(margin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        setLayoutParams(lp);
    }

    public void setSubLabel(String subLabel) {
        ((TextView) findViewById(2131297042)).setText(subLabel);
    }
}
