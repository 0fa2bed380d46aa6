/*
 * Shows a single image: Picasso loads imagePath into a zoomable TouchImageView whose zoom is
 * capped at five, and imageDescription becomes the screen title.
 */
package com.evrevia.activity;

import android.os.Bundle;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.InjectView;
import com.evrevia.ui.TouchImageView;
import com.squareup.picasso.Picasso;

public class ImageViewerActivity extends BaseLocationActivity {

    @BundleField(key = "com.evrevia.extra.image_path")
    private String imagePath;
    @BundleField(key = "com.evrevia.extra.image_description")
    private String imageDescription;
    @InjectView(id = R.id.image)
    TouchImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_imageviewer);
        setTitle(imageDescription);
        imageView.setMaxZoom(5);
        // Picasso loads asynchronously with the application context, so the view can be filled
        // after onCreate has returned.
        Picasso.with(MainApplication.getAppContext()).load(imagePath).into(imageView);
    }

    protected boolean isHomeEnabled() {
        return false;
    }
}
