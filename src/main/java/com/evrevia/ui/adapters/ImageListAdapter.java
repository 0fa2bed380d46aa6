/*
 * Lists cache images grouped under two sticky headers by source, loading each picture with Picasso
 * into a box sized from the screen. Through the ObjectListAdapter contract, createViewHolder
 * caches a row's child views once per inflated view and bindView fills them for each item.
 */
package com.evrevia.ui.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.geocache.CacheImage;
import com.squareup.picasso.Picasso;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ImageListAdapter extends ObjectListAdapter<CacheImage> implements StickyListHeadersAdapter {

    /**
     * These are target pixel sizes for loaded images. They are computed only in the constructor,
     * so a later display change is not reflected.
     */
    private int imageHeight, imageWidth;

    public ImageListAdapter(Context context) {
        super(context);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wmgr = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        wmgr.getDefaultDisplay().getMetrics(metrics);
        // For example, a 1080x1920 display gives a width of 1060 and a height of 460 (1920 / 4 =
        // 480, minus 20).
        imageWidth = metrics.widthPixels- 20;
        imageHeight = (metrics.heightPixels / 4) - 20;
    }

    @Override
    public long getHeaderId(int position) {
        // CACHE images get id 0 and all other sources get id 1. StickyListHeaders starts a new
        // header wherever adjacent ids differ, so callers sort by source to get one header per
        // group.
        return getItem(position).source.equals(CacheImage.ImageSource.CACHE) ? 0 : 1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.images_list_header, parent, false);
        }
        CacheImage temp;

        // The header text is the toString of the source enum of the first row in the group.
        temp = getItem(position);
        ((TextView) convertView.findViewById(R.id.left)).setText(temp.source.toString());
        return convertView;
    }


    @Override
    public View bindView(View view, CacheImage img) {
        // The tag was set in ObjectListAdapter.getView from createViewHolder, so it is always an
        // ImageViewHolder for this layout.
        ImageViewHolder vh = (ImageViewHolder) view.getTag();
        vh.name.setText(img.name.trim());
        vh.description.setText(img.description.trim());
        // Names and descriptions that are empty after trimming are hidden, so they take no space
        // in the row.
        vh.name.setVisibility(vh.name.getText().length() == 0 ? View.GONE : View.VISIBLE);
        vh.description.setVisibility(vh.description.getText().length() == 0 ? View.GONE : View.VISIBLE);
        // A blank URL loads the bundled drawable instead of a network image, with the same sizing.
        if (img.url.trim().equals("")) {
            // centerCrop fills the box and crops the overflow, and onlyScaleDown keeps smaller
            // images from being enlarged.
            Picasso.with(MainApplication.getAppContext()).load(R.drawable.log_webcamphototaken).placeholder(R.drawable.log_webcamphototaken).resize(imageWidth, imageHeight).centerCrop().onlyScaleDown().noFade().into(vh.image);
        }
        else {
            Picasso.with(MainApplication.getAppContext()).load(img.url).placeholder(R.drawable.log_webcamphototaken).resize(imageWidth, imageHeight).centerCrop().onlyScaleDown().noFade().into(vh.image);
        }
        return view;
    }

    @Override
    public Object createViewHolder(View view) {
        ImageViewHolder vh = new ImageViewHolder();
        vh.image = (ImageView) view.findViewById(R.id.image);
        vh.name = (TextView) view.findViewById(R.id.name);
        vh.description = (TextView) view.findViewById(R.id.description);
        return vh;
    }

    @Override
    public int getLayoutId() {
        return R.layout.image_list_item;
    }

    class ImageViewHolder {
        ImageView image;
        TextView name, description;
    }
}
