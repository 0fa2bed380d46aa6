/*
 * Shows a Google static map image for a geocache's position, with the cache's marker drawn over
 * the centre once loading ends. showMap stores the position, zoom, type, marker and loading view;
 * loadStaticMap builds the request from the view's size and has Picasso load it into this view. If
 * the view has no size yet, loading waits until it first gets one.
 */
package com.evrevia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evrevia.MainApplication;
import com.evrevia.geocache.Geocache;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import okhttp3.HttpUrl;

public class StaticMapView extends ImageView {
	public enum MapType {ROADMAP, HYBRID};
	public StaticMapView(Context context) {
		super(context);
	}

	public StaticMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StaticMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Centre of the last requested map; showMap with the same centre again does nothing.
	 */
	private String lastCenter = "";
	private Drawable mapDrawable = null;
	private View loadingView = null;
	int zoomLevel = -1;
	MapType mapType = MapType.ROADMAP;
	
	public void showMap(final Geocache cache, int zoom, MapType type, View loadingView) {
		// Coordinates are kept in millionths of a degree, so 52520000 becomes 52.520000.
		String center = String.format(Locale.US, "%.6f,%6f", (float) cache.coordinates[0] / 1E06, (float) cache.coordinates[1] / 1E06);
		if (lastCenter != null && lastCenter.equals(center)) {
			// do not reload the same center position
			return;
		} else {
			lastCenter = center;
		}
		
		// A new drawable from the icon's constant state, so setting its bounds in onDraw touches
		// only this instance.
		mapDrawable = cache.getMarker().buildIcon().getConstantState().newDrawable();
		this.zoomLevel = zoom;
		this.mapType = type;
		this.loadingView = loadingView;
		
		setScaleType(ImageView.ScaleType.FIT_XY);
		
		loadStaticMap();
	}

	public void loadStaticMap() {
		if (mapDrawable == null) return;

		int dim = getWidth();
		// Needs a laid-out view; onSizeChanged calls this again once the size first becomes
		// non-zero.
		if (dim == 0 || getHeight() == 0) return;
		float screenRatio = (float) dim / getHeight();
		int dimension = 640;
		
		// Width is capped at 640 px and the height keeps the view's ratio: a 1080 x 720 view
		// (ratio 1.5) requests 640 x 427.
		int dimWidth = Math.min(dim / 1, dimension);
		int dimHeight = Math.round(dimWidth / screenRatio);
		
		int zoom = Math.min(zoomLevel, 19);
		loadingView.setVisibility(View.VISIBLE);
		String url = HttpUrl
				.parse("http://maps.googleapis.com/maps/api/staticmap")
				.newBuilder()
				.addQueryParameter("key", "YOUR_GOOGLE_MAPS_API_KEY")
				.addQueryParameter("center", lastCenter)
				.addQueryParameter("zoom", Integer.toString(zoom))
				.addQueryParameter("size", dimWidth + "x" + dimHeight)
				.addQueryParameter("scale", Integer.toString(1))
				.addQueryParameter("sensor", "false")
				.addQueryParameter("maptype", mapType.toString().toLowerCase(Locale.US))
				.build().toString();

		Picasso
			.with(MainApplication.getAppContext())
			.load(url)
			.noFade()
			.into(this, new Callback() {
				private void hideLoadingView() {
					loadingView.setVisibility(View.GONE);
					loadingView.setVisibility(View.INVISIBLE);
				}
				
				@Override public void onSuccess() { hideLoadingView(); }
				@Override public void onError() { hideLoadingView(); }
			});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Reloads only on the change from no size to a size; later resizes keep the current image.
		if (w > 0 && h > 0 && (oldw == 0 || oldh == 0)) {
			loadStaticMap();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The marker is drawn while no load is in progress, centred horizontally with its bottom
		// at the vertical middle: a 40 x 60 marker in a 400 x 300 view starts at (180, 90).
		if (mapDrawable != null && loadingView.getVisibility() != View.VISIBLE) {
			int width = getWidth();
			int height = getHeight();
			Matrix m = getImageMatrix();
			m.setTranslate((width - mapDrawable.getIntrinsicWidth()) / 2, (height / 2 - mapDrawable.getIntrinsicHeight()));
			canvas.concat(m);

			mapDrawable.setBounds(0, 0, mapDrawable.getIntrinsicWidth(), mapDrawable.getIntrinsicHeight());
			mapDrawable.draw(canvas);
		}
	}
}
