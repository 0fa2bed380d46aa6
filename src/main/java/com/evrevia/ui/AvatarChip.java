/*
 * A Material chip that shows a user's name next to an avatar icon. setData takes a Lookup and
 * stores its username and avatar URL. It then shows the chip and passes the URL into a call chain
 * that ends with an AvatarTarget bound to this chip. The buildAvatarDrawable overloads turn a
 * drawable or a bitmap into a two-layer drawable with a tinted overlay drawn over the avatar.
 */
package com.evrevia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import common.internal.graphics.DrawableUtils;
import common.internal.ui.AvatarTarget;
import common.internal.util.DisplayUtils;
import common.internal.util.TintHelper;
import c.t.a.D;
import c.t.a.K;

import com.evrevia.gcapi_web.model.Lookup;
import com.google.android.material.chip.Chip;

public class AvatarChip extends Chip {


    public String user;
    public String url;



    public AvatarChip(Context context) {
        this(context, null);
    }

    public AvatarChip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarChip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Icon is 28dp, and the negative start padding pulls it 2dp toward the chip's leading
        // edge.
        setChipIconSize(DisplayUtils.dpToPx(28, getContext()));
        setIconStartPadding(DisplayUtils.dpToPx(-2, getContext()));
    }

    public void setData(Lookup l) {
        // The tag is set before the null check, so a null Lookup also clears the tag.
        setTag(l);
        // Hiding leaves user and url holding the previous Lookup's values, so the getters still
        // return them.
        if (l == null) {
            setVisibility(GONE);
            return;
        }
        user = l.getUsername();
        url = l.getAvatarUrl();
        setVisibility(VISIBLE);
        setText(user);

        K creator = D.a().a(url);
        creator.b(2131231021);
        creator.a(2131231021);
        creator.a(new AvatarTarget(this));

    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    // stacks the avatar image and the tinted overlay drawable
    public final Drawable buildAvatarDrawable(Drawable drawable) {
        // The source drawable is rasterised to a bitmap and wrapped again, so the avatar layer is
        // built from a copy rather than the passed drawable.
        Drawable avatar = DrawableUtils.toDrawable(DrawableUtils.toBitmap(drawable));
        Drawable overlay = TintHelper.tint(DrawableUtils.getDrawable(2131230904));
        // Layer order matters: index 0 (avatar) is drawn first and the overlay on top.
        LayerDrawable layers = new LayerDrawable(new Drawable[]{avatar, overlay});
        avatar.setCallback(null);
        overlay.setCallback(null);
        return layers;
    }

    public final Drawable buildAvatarDrawable(Bitmap bitmap) {
        Drawable avatar = DrawableUtils.toDrawable(bitmap);
        Drawable overlay = TintHelper.tint(DrawableUtils.getDrawable(2131230904));
        LayerDrawable layers = new LayerDrawable(new Drawable[]{avatar, overlay});
        avatar.setCallback(null);
        overlay.setCallback(null);
        return layers;
    }
}
