/*
 * Draws a map scale bar whose length is a rounded distance fitted to the view width, in metric or
 * imperial units by preference. On each draw it finds the map view the first time, turns the
 * ground resolution at the map center into the distance the view spans, and picks a round value
 * and unit. It then paints a haloed, two-tone segmented bar with a label that ends at the bar's
 * right edge. The paints are static and built at class load, and invertColors swaps their roles
 * for every instance.
 */
package com.evrevia.vtm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.evrevia.MainApplication;
import com.evrevia.R;
import com.evrevia.ResourceHelper;
import com.evrevia.util.PreferenceMigrator;

import org.oscim.core.MercatorProjection;

public class ScaleBar extends View {

    private static Paint labelPaint = new Paint();
    private static Paint whitePaint;
    private static Paint blackPaint;
    private VtmMapView mapView;
    static {
        // A blurred paint used as a halo behind both the bar and the label; draw sets its color
        // from invertColors.
        labelPaint.setAntiAlias(true);
        labelPaint.setStrokeWidth(dpToPx(4f));
        labelPaint.setTextSize(dpToPx(14));
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        labelPaint.setMaskFilter(new BlurMaskFilter(dpToPx(3), BlurMaskFilter.Blur.NORMAL));

        blackPaint = new Paint();
        blackPaint.setAntiAlias(true);
        blackPaint.setStrokeWidth(dpToPx(2));
        blackPaint.setTextSize(dpToPx(14));
        blackPaint.setTypeface(Typeface.DEFAULT_BOLD);
        blackPaint.setTextAlign(Paint.Align.RIGHT);
        blackPaint.setColor(Color.BLACK);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeWidth(dpToPx(2));
        whitePaint.setTextSize(dpToPx(14));
        whitePaint.setTypeface(Typeface.DEFAULT_BOLD);
        whitePaint.setTextAlign(Paint.Align.RIGHT);
        whitePaint.setColor(Color.WHITE);

    }
    public double barWidth = 0;

    public static boolean invertColors;

    public ScaleBar(Context context) {
        super(context);
    }

    public ScaleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static int dpToPx(float dp) {
        // The static block calls this at class load, so MainApplication.getAppContext() must
        // already return a context by then.
        return Math.round(dp * MainApplication.getAppContext().getResources().getDisplayMetrics().density);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(Canvas canvas) {
		try {
			if(mapView == null) {
				// Looked up once through the hosting activity and cached; until it is found,
				// nothing is drawn.
				mapView = (VtmMapView) ((Activity) getContext()).findViewById(R.id.mapView);
				if(mapView == null)
					return;
			}

			// Meters per screen pixel at the latitude of the map center for the current scale.
			double pixelLength = MercatorProjection.groundResolutionWithScale(mapView.getMapCenter().getLatitude(), mapView.getMap().getMapPosition().scale);

			double fct = getWidth();
			int yPos = getHeight() - 4;
			barWidth = mapView.getWidth() * pixelLength * 0.05; // 5% du widget
			boolean imperial = PreferenceMigrator.getPrefs().getBoolean(ResourceHelper.PrefKeys.imperialUnitsPref, true);

			// length of the whole view in km
			double length = pixelLength * fct / 1000.0;

			double rounded;
			boolean oneDecimal = false;
			String text;
			// Kilometers divided by 1.62 give miles, and each tier floors the value to a short
			// step. With a 400 px view at 32.5 m/px, length is 13 km, and the >10 tier floors it
			// to 12.
			if(imperial) {
				length /= 1.62;
				if(length > 100) {
					rounded = 20 * Math.floor(length / 20);
					text = "mi";
				} else if(length > 10) {
					rounded = 2 * Math.floor(length / 2);
					text = "mi";
				} else if(length > 1) {
					rounded = Math.floor(length * 10) / 10d;
					oneDecimal = true;
					text = "mi";
				} else if(length > 0.1) {
					// Below a tenth of a mile, length itself is converted to feet, so rounded and
					// length stay in the same unit for the width calculation.
					length *= 5280;
					rounded = 100 * Math.floor(length / 100);
					text = "ft";
				} else {
					length *= 5280;
					rounded = 10 * Math.floor(length / 10);
					text = "ft";
				}
			} else {
				if(length > 100) {
					rounded = 20 * Math.floor(length / 20);
					text = "km";
				} else if(length > 10) {
					rounded = 2 * Math.floor(length / 2);
					text = "km";
				} else if(length > 1) {
					rounded = Math.floor(length * 10) / 10d;
					oneDecimal = true;
					text = "km";
				} else if(length > 0.1) {
					length *= 1000;
					rounded = 100 * Math.floor(length / 100);
					text = "m";
				} else {
					length *= 1000;
					rounded = 10 * Math.floor(length / 10);
					text = "m";
				}
			}

			// Pixel width of the rounded distance relative to the view: 400 / 13 × 12 ≈ 369 px in
			// the km example, and 350 m rounded to 300 m gives about 343 px.
			float xPos = (float) Math.round(fct / length * rounded);
            if(invertColors) {
                labelPaint.setColor(Color.BLACK);
            } else {
                labelPaint.setColor(Color.WHITE);

            }


			// Rectangles use the default fill style: first a blurred halo, then a solid
			// contrasting bar, then light segments over the first and third quarters, which gives
			// alternating blocks.
			canvas.drawRect(4, yPos - dpToPx(4), 4 + xPos, yPos, labelPaint);
			canvas.drawRect(4, yPos - dpToPx(4), 4 + xPos, yPos, invertColors ? whitePaint : blackPaint);
			canvas.drawRect(5, yPos - dpToPx(4) + 1, 4 + xPos / 4 - 1, yPos - 1, invertColors ? blackPaint : whitePaint);
			canvas.drawRect(4 + xPos / 2 + 1, yPos - dpToPx(4) + 1, 4 + 0.75f * xPos - 1, yPos - 1, invertColors ? blackPaint : whitePaint);

			// With right-aligned paints the label ends at xPos; the halo text is drawn first and
			// the sharp text over it.
			canvas.drawText(String.format(oneDecimal ? "%.1f" : "%.0f", rounded) + " " + text, xPos, yPos - dpToPx(10), labelPaint);
            if(invertColors){
                canvas.drawText(String.format(oneDecimal ? "%.1f" : "%.0f", rounded) + " " + text, xPos, yPos - dpToPx(10), whitePaint);
            } else {
                canvas.drawText(String.format(oneDecimal ? "%.1f" : "%.0f", rounded) + " " + text, xPos, yPos - dpToPx(10), blackPaint);
            }
		}catch (Exception e){}
	}
}
