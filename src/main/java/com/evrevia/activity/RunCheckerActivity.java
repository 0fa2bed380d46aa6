/*
 * Lets the user enter candidate final coordinates for a geocache and checks them online before
 * returning them as a waypoint. doEditLocation swaps in a DistanceDialog whose save action writes
 * the position to locationField, disables the keypad and sends gcCode with the parsed latitude and
 * longitude to verifyFinalCoordinates. The returned status code decides the snackbar shown and
 * whether the dialog and the activity close. Every answered check sets a RESULT_OK intent carrying
 * the updated waypointDraft and a checker_result flag. Cancelling the dialog finishes the
 * activity, and the request is registered with SubscriptionHelper so the snackbar's cancel action
 * can drop it.
 */
package com.evrevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.Persisted;
import com.evrevia.dialog.DistanceDialog;
import com.evrevia.theme.ThemeUtils;
import com.evrevia.util.CoordinateParser;
import com.evrevia.util.Position;
import com.evrevia.util.rx.SubscriptionHelper;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;

import com.evrevia.R;
import com.evrevia.gcapi_v1.impl.GeocacheApiImpl;
import com.evrevia.ui.KeyboardView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class RunCheckerActivity extends AddWaypointActivity {

    /**
     * Read from the intent extra under this key and sent with every check, so it must name the
     * cache whose final coordinates are being checked.
     */
    @BundleField(key = "com.evrevia.extra.gccode")
    @Persisted
    public String gcCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // the bundle injector fills only this class's own fields, not the inherited start location
        initialLocation = getIntent().getParcelableExtra("com.evrevia.extra.location");
        // initialLocation is assigned before super.onCreate, so it is already in place while the
        // parent runs its creation.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void doEditLocation(View view) {
        // instantiate dialog
        locationPicker = new DistanceDialog(this);

        KeyboardView keyboardView =
                (KeyboardView) locationPicker.dialog.getCustomView().findViewById(R.id.keyboard_view);

        locationPicker.setUpdateOnlineVisibility(false);

        locationPicker.setSaveListener(v -> {

            // The keypad stays disabled while the check runs; the snackbar's cancel action, the
            // success callback or the failure callback re-enables it, whichever comes first.
            keyboardView.setEnabled(false);

            Position newCoord = locationPicker.getDistanceValue();

            // The position is written into locationField first because the split below reads the
            // coordinates back from that field's text.
            locationField.setText(newCoord.toString());

            Snackbar snack = Snackbar.with(this);

            SnackbarManager
                    .show(snack.text(R.string.save_coords_progress_dialog)
                            .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                            .actionLabel(R.string.dlg_btn_cancel)
                            .actionColor(ThemeUtils.getAccentColor())
                            .dismissOnActionClicked(true)
                            .actionListener(chainedSnackBarType -> {
                                // Clearing SubscriptionHelper also disposes of the pending check,
                                // since it was registered there.
                                SubscriptionHelper.clear();
                                keyboardView.setEnabled(true);
                            }),
                            (ViewGroup) locationPicker.dialog.getWindow().getDecorView().getRootView());

            // The text must contain "/" between latitude and longitude: for "A / B", coords[0] is
            // "A " and coords[1] is " B", both trimmed before parsing, while text without "/"
            // makes coords[1] throw.
            String[] coords = locationField.getText().toString().split("/");

            double latitude = CoordinateParser.parseLatitude(coords[0].trim());
            double longitude = CoordinateParser.parseLongitude(coords[1].trim());

            Observable<Integer> obs = GeocacheApiImpl.verifyFinalCoordinates(gcCode, latitude, longitude);
            Consumer<Integer> onSuccess = code -> {
                boolean success = false;
                // 204 counts as a passed check, 400 and 429 get their own snackbars, and any other
                // code shows the generic error with an empty detail message.
                switch (code.intValue()) {
                    case 204:
                        // Successfully checked
                        success = true;
                        break;

                    case 400:
                        // Shown on the dialog window's root view so the message appears above the
                        // dialog, which is still open.
                        SnackbarManager.show(Snackbar.with(this)
                                        .text(R.string.verify_errormessage_400)
                                        .color(0xFFB40404)  // Red #B40404
                                        .textColor(Color.WHITE)
                                        .duration(Snackbar.SnackbarDuration.LENGTH_LONG),
                                (ViewGroup) locationPicker.dialog.getWindow().getDecorView().getRootView());
                        break;

                    case 429:
                        SnackbarManager.show(Snackbar.with(this)
                                        .type(SnackbarType.MULTI_LINE)
                                        .text(R.string.verify_errormessage_429)
                                        .color(0xFFB45F04)  // Orange #B45F04
                                        .textColor(Color.WHITE)
                                        .duration(Snackbar.SnackbarDuration.LENGTH_LONG),
                                (ViewGroup) locationPicker.dialog.getWindow().getDecorView().getRootView());
                        break;

                    default:
                        showError(new RuntimeException(""));
                        break;
                }

                // Re-enabled for every code, so after a rejected or throttled check the user can
                // edit the coordinates and try again.
                keyboardView.setEnabled(true);


                if (success) {
                    locationPicker.dismiss();
                }

                // force update of full waypoint object
                waypointDraft.name = nameField.getText().toString();
                waypointDraft.comment = commentField.getText().toString();
                waypointDraft.coordinates = new int[2];
                // Coordinates are stored as whole millionths of a degree, truncated toward zero:
                // 47.2057499 becomes 47205749 and -8.5000009 becomes -8500000. They are parsed
                // from the same strings as the values that were sent.
                waypointDraft.coordinates[0] = (int) (CoordinateParser.parseLatitude(coords[0].trim()) * 1E6);
                waypointDraft.coordinates[1] = (int) (CoordinateParser.parseLongitude(coords[1].trim()) * 1E6);

                // pass updated object back
                Intent data = new Intent()
                        .putExtra("com.evrevia.extra.waypoint", waypointDraft)
                        .putExtra("com.evrevia.extra.checker_result", success);

                boolean updateOnline = false;

                // update_wpt_online is true only if the picker still holds valid input when the
                // answer arrives.
                if (locationPicker != null && locationPicker.isInputValid()) {
                    updateOnline = true;
                }

                data.putExtra("com.evrevia.extra.update_wpt_online", updateOnline);

                // RESULT_OK is set for every status code, so the caller tells a passed check from
                // a failed one by checker_result, not by the result code.
                setResult(Activity.RESULT_OK, data);

                // After a failed check the activity and dialog stay open, and a later check
                // overwrites this result.
                if (success) // close activity
                    finish();

            };

            // A request error re-enables the keypad and shows the error text but sets no result.
            Consumer<Throwable> onFailure = error -> {
                keyboardView.setEnabled(true);
                showError(error);
            };


            // Registered, so the snackbar's cancel action disposes of it.
            SubscriptionHelper.add(obs.subscribe(onSuccess, onFailure));


        });

        // Cancelling the picker ends the whole activity, and the caller receives whatever result
        // an earlier check set.
        locationPicker.dialog.setOnCancelListener(dialog -> {
            // cancel edit
            finish();
        });

        // Set default CacheCoord to cache location
        locationPicker.setLocation(initialLocation);
        // Set default CacheCoord as waypoint coords
        locationPicker.setLatLon(locationField.getText().toString());

        // Show dialog
        locationPicker.show();

    }

    /**
     * Shows the error on the picker dialog's root view, so doEditLocation must have created
     * locationPicker before this is called.
     */
    public final void showError(Throwable error) {
        Snackbar snack = Snackbar.with(this);
        SnackbarManager.show(snack
                        .text(getString(2131755369) + ": " + error.getMessage())
                        .color(0xFFB40404)  // Red #B40404
                        .textColor(Color.WHITE)
                        .duration(Snackbar.SnackbarDuration.LENGTH_LONG),
                (ViewGroup) locationPicker.dialog.getWindow().getDecorView().getRootView());
    }

}
