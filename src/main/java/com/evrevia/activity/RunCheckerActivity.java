package com.evrevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;

import common.helpers.AppHelpers;
import common.helpers.NoOpConsumer;

import core.app.annotation.InjectExtra;
import core.app.annotation.SaveState;
import core.app.dialog.CoordinateDialog;
import core.app.tools.Coordinate;
import core.app.tools.CoordinateParser;
import core.app.tools.rx.RequestRegistry;
import core.app.util.Utils;
import c.p.a.s;
import c.p.a.x;

import com.evrevia.R;
import com.evrevia.gcapi_v1.impl.GeocacheApiImpl;
import com.evrevia.ui.KeyboardView;

import g.c.c.d_2;
import g.c.i_2;

import java.util.UUID;

/**
 * Same screen as adding a waypoint, but saving checks the typed coordinates against the final for
 * gcCode.
 */
public class RunCheckerActivity extends AddWaypointActivity {

    @InjectExtra("com.evrevia.extra.gccode")
    @SaveState
    public String gcCode;

    @Override
    public void initDialog() {
        // instantiate dialog
        coordDialog = new CoordinateDialog(this, true);

        KeyboardView keyboardView =
                (KeyboardView) coordDialog.coordView.findViewById(R.id.coordKbd);
        keyboardView.setup();

        coordDialog.coordView.setUpdateOnlineVisibility(false);

        coordDialog.coordView.setSaveListener(v -> {

            // Stays disabled while a check is pending and is re-enabled by the response or failure
            // handler, which stops a second submit.
            keyboardView.setEnabled(false);

            Coordinate newCoord = coordDialog.getCoordinate();

            coordsText.setText(newCoord.toString());

            s snack = new s(this);

            x
                    .a(snack.f(R.string.save_coords_progress_dialog)
                            .a(s.a_2.LENGTH_LONG)
                            .b(R.string.dlg_btn_cancel)
                            .a(Utils.getSnackbarStyle())
                            .d(true)
                            .a(chainedSnackBarType -> {
                                // Cancels every registered request, not only this check.
                                RequestRegistry.cancelAll();
                            }),
                            (ViewGroup) coordDialog.dialog.getWindow().getDecorView().getRootView());

            // The text must hold latitude and longitude separated by "/"; without a separator
            // coords[1] throws.
            String[] coords = coordsText.getText().toString().split("/");

            double latitude = CoordinateParser.parseLatitude(coords[0].trim());
            double longitude = CoordinateParser.parseLongitude(coords[1].trim());

            i_2<Integer> obs = GeocacheApiImpl.verifyFinalCoordinates(gcCode, latitude, longitude);
            d_2<Integer> onSuccess = code -> {
                boolean success = false;
                // 204 is the only success code; 429 is the HTTP "too many requests" status.
                switch (code.intValue()) {
                    case 204:
                        // Successfully checked
                        success = true;
                        break;

                    case 400:
                        x.a(new s(this)
                                        .f(R.string.verify_errormessage_400)
                                        .c(0xFFB40404)  // Red #B40404
                                        .g(Color.WHITE)
                                        .a(s.a_2.LENGTH_LONG),
                                (ViewGroup) coordDialog.dialog.getWindow().getDecorView().getRootView());
                        break;

                    case 429:
                        x.a(new s(this)
                                        .a(c.p.a.a.a_2.MULTI_LINE)
                                        .f(R.string.verify_errormessage_429)
                                        .c(0xFFB45F04)  // Orange #B45F04
                                        .g(Color.WHITE)
                                        .a(s.a_2.LENGTH_LONG),
                                (ViewGroup) coordDialog.dialog.getWindow().getDecorView().getRootView());
                        break;

                    default:
                        showError(new RuntimeException(""));
                        break;
                }

                keyboardView.setEnabled(true);


                if (success) {
                    coordDialog.dismiss();
                }

                // force update of full waypoint object
                waypoint.name = nameText.getText().toString();
                waypoint.note = noteText.getText().toString();
                // Degrees are stored as integer millionths: 47.123456 becomes 47123456, and the
                // cast cuts toward zero, so -8.1234567 becomes -8123456.
                waypoint.coordinates = new int[2];
                waypoint.coordinates[0] = (int) (CoordinateParser.parseLatitude(coords[0].trim()) * 1E6);
                waypoint.coordinates[1] = (int) (CoordinateParser.parseLongitude(coords[1].trim()) * 1E6);

                // pass updated object back
                Intent data = new Intent()
                        .putExtra("com.evrevia.extra.waypoint", waypoint)
                        .putExtra("com.evrevia.extra.checker_result", success);

                boolean updateOnline = false;

                if (coordDialog != null && coordDialog.coordView.isUpdateOnlineChecked()) {
                    updateOnline = true;
                }

                data.putExtra("com.evrevia.extra.update_wpt_online", updateOnline);

                setResult(Activity.RESULT_OK, data);

                // On failure the screen stays open, and the result set above is still returned if
                // it is closed later by cancelling.
                if (success) // close activity
                    finish();

            };

            d_2<Throwable> onFailure = error -> {
                keyboardView.setEnabled(true);
                showError(error);
            };


            // A random UUID keeps the tag unique even when two requests print the same text.
            String tag = UUID.randomUUID().toString() + obs.toString();
            // Every outcome passes the tag to AppHelpers, and completion removes it from the
            // registry.
            RequestRegistry.add(tag, obs.a(result -> AppHelpers.acceptResult(onSuccess, tag, result),
                    (d_2<Throwable>) result -> AppHelpers.handleError(onFailure, tag, RunCheckerActivity.this, R.string.unable_to_verify_cache_error, result),
                    () -> RequestRegistry.remove(tag),
                    NoOpConsumer.INSTANCE));


        });

        // Cancelling ends the screen; any result set by an earlier check is kept.
        coordDialog.dialog.setOnCancelListener(dialog -> {
            // cancel edit
            finish();
        });

        // Set default CacheCoord to cache location
        coordDialog.coordView.setLocation(location);
        // Set default CacheCoord as waypoint coords
        coordDialog.coordView.setLatLon(coordsText.getText().toString());

        // Show dialog
        coordDialog.show();

    }

    /**
     * The error text is appended after a colon, so an empty message leaves only the prefix and ":
     * ".
     */
    public final void showError(Throwable error) {
        s snack = new s(this);
        x.a(snack
                        .b(getString(2131755369) + ": " + error.getMessage())
                        .c(0xFFB40404)  // Red #B40404
                        .g(Color.WHITE)
                        .a(s.a_2.LENGTH_LONG),
                (ViewGroup) coordDialog.dialog.getWindow().getDecorView().getRootView());
    }

}
