/*
 * Shows an EditLocationView inside a scroll view in a dimmed, full-width MaterialDialog. The
 * caller supplies a starting location and the listeners. getDistanceValue reads the unit, bearing
 * and distance fields from the view, converts the distance to meters and offsets the view's
 * coordinates by it. The state, show and dismiss methods pass straight through to the wrapped
 * dialog.
 */
package com.evrevia.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;
import com.evrevia.ui.EditLocationView;
import com.evrevia.util.units.Distance;
import com.evrevia.util.Position;

public class DistanceDialog {

  /**
   * This is built once in the constructor and used by every method that shows, hides or saves the
   * dialog.
   */
  public final MaterialDialog dialog;
  /**
   * This holds the input fields and the base coordinates that getDistanceValue reads.
   */
  EditLocationView locationView;

  public DistanceDialog(Context context) {
    locationView = new EditLocationView(context);
    ScrollView scrollView = new ScrollView(context);
    // With WRAP_CONTENT height, the scroll view can scroll a form that is taller than the screen.
    scrollView.addView(locationView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

    dialog = new MaterialDialog.Builder(context)
        .cancelable(true)
        .customView(scrollView, false)
        .build();
    // Back still cancels the dialog, but a touch outside it does not.
    dialog.setCanceledOnTouchOutside(false);

    // dimAmount below only takes effect while FLAG_DIM_BEHIND is set.
    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    lp.alpha = 1.0f;
    lp.dimAmount = 0.6f;
    lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
    dialog.getWindow().setAttributes(lp);
    // The keyboard stays hidden when the dialog opens, even if a text field has focus.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }

  public Bundle saveState() {
    return dialog.onSaveInstanceState();
  }

  public void restoreState(Bundle bundle) {
    dialog.onRestoreInstanceState(bundle);
  }

  public boolean isShowing() {
    return dialog.isShowing();
  }

  public void dismiss() {
    dialog.dismiss();
  }

  public boolean isInputValid() {
    // Only the update-online checkbox state is returned. The bearing and distance fields are not
    // checked here.
    return locationView.isUpdateOnlineChecked();
  }

  public void show() {
    dialog.show();
    // After show, the view that already has focus asks for focus again. Without a focused view,
    // nothing happens.
    if (dialog.getCurrentFocus() != null) {
      dialog.getCurrentFocus().requestFocus();
    }
  }

  public void setLocation(Location location) {
    locationView.setLocation(location);
  }

  public void setLatLon(String latlon) {
    locationView.setLatLon(latlon);
  }

  public void setUpdateOnlineVisibility(boolean visible) {
    locationView.setUpdateOnlineVisibility(visible);
  }

  public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
    dialog.setOnCancelListener(listener);
  }

  public void setSaveListener(View.OnClickListener listener) {
    locationView.setSaveListener(listener);
  }

  /**
   * Any exception, such as a non-numeric bearing or distance, returns the base coordinates
   * unchanged.
   */
  public Position getDistanceValue() {
    try {
      String unit = ((Spinner) locationView.findViewById(R.id.dist_unit)).getSelectedItem().toString();
      double bearing = Double.parseDouble(((TextView) locationView.findViewById(R.id.bearing)).getText().toString());
      double distance = Double.parseDouble(((TextView) locationView.findViewById(R.id.distance)).getText().toString());

      // convert the entered distance to meters
      if (!unit.equalsIgnoreCase("m")) {
        // A unit other than m, ft, km, mi or yd falls through all branches, so the typed number is
        // used as meters.
        if (unit.equalsIgnoreCase("ft")) {
          distance = Distance.fromFeet(distance).toMeters();
        } else if (unit.equalsIgnoreCase("km")) {
          distance = Distance.fromKilometers(distance).toMeters();
        } else if (unit.equalsIgnoreCase("mi")) {
          distance = Distance.fromMiles(distance).toMeters();
        } else if (unit.equalsIgnoreCase("yd")) {
          distance = Distance.fromYards(distance).toMeters();
        }
      }

      // The offset is applied to the view's coordinates using the parsed bearing and the distance
      // in meters.
      return locationView.coordinates.offsetBy(bearing, distance);
    } catch (Exception ex) {
      return locationView.coordinates;
    }
  }

}
