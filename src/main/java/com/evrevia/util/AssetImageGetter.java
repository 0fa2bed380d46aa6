/*
 * Serves images for Html.fromHtml from the app's assets. getDrawable hands each img source to
 * loadAsset, which maps the source to an asset path, opens it and returns the image sized to the
 * icon size given at construction.
 */
package com.evrevia.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.evrevia.MainApplication;

import java.io.IOException;

public class AssetImageGetter implements Html.ImageGetter {

    private static String assetPrefix = "file:///android_asset/";
    /**
     * Computed once so loadAsset can cut the prefix off and keep the asset-relative path.
     */
    private static int assetPrefixLength =assetPrefix.length();

    @Override
    public Drawable getDrawable(String source) {
        return loadAsset(source);
    }

    // the size of the images
    private float iconSize;

    private AssetImageGetter() {
        // Just to prevent people from using this
    }

    public AssetImageGetter(float size) {
        iconSize = size;
    }

    /**
     * Only "/images" paths and android_asset URLs are loaded. Anything else, or a missing asset,
     * yields null. The drawable is a square of iconSize pixels.
     */
    public BitmapDrawable loadAsset(String source) {
        // .gif references are loaded from the matching .png assets
        if (source.startsWith("/images"))
            source = assetPrefix + source.substring(8);
        if (source.startsWith(assetPrefix)) {
            try {
                Drawable d = Drawable.createFromStream(MainApplication.getAppContext().getAssets()
                        .open(source.substring(assetPrefixLength).replace(".gif", ".png")), null);
                // The cast truncates, so an iconSize of 23.7 gives 23-pixel bounds.
                d.setBounds(0, 0, (int)iconSize, (int)iconSize);
                return (BitmapDrawable) d;
            } catch (IOException e) {
                // An asset that can't be opened yields null rather than an exception.
                return null;
            }
        } else
            return null;
    }
}
