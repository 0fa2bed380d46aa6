/*
 * Dialog activity that creates or edits a waypoint and returns it in the result intent. The start
 * position comes from the last known location, then the passed initial location, then fixed
 * fallback coordinates, or from the waypoint being edited. The location is edited in a
 * DistanceDialog. Saving parses the "lat / lon" text into coordinates scaled by 1e6 as ints. For a
 * locked or derived waypoint the activity uses a NoDisplay theme, hides every field and opens the
 * picker at once; saving the picker saves the waypoint and cancelling finishes the activity.
 */
package com.evrevia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.evrevia.R;
import com.evrevia.activity.base.BaseDialogActivity;
import com.evrevia.annotation.BundleField;
import com.evrevia.annotation.InjectView;
import com.evrevia.annotation.Persisted;
import com.evrevia.api.SessionPrefs;
import com.evrevia.compass.LocationService;
import com.evrevia.dialog.DistanceDialog;
import com.evrevia.geocache.Waypoint;
import com.evrevia.theme.ThemeUtils;
import com.evrevia.util.CoordinateParser;
import com.evrevia.util.Position;

public class AddWaypointActivity extends BaseDialogActivity {

    @InjectView(id = R.id.location)
    protected EditText locationField;
    @InjectView(id = R.id.name)
    protected EditText nameField;
    @InjectView(id = R.id.comment)
    protected EditText commentField;
    @InjectView(id = R.id.spn_wpttype)
    private Spinner typeSpinner;
    @InjectView(id = R.id.img_wpttype)
    private ImageView typeIcon;

    @BundleField(key = "com.evrevia.extra.waypoint")
    @Persisted
    private Waypoint waypoint;
    @BundleField(key = "com.evrevia.extra.location")
    @Persisted
    protected Location initialLocation;

    protected DistanceDialog locationPicker;
    private View locationPickerView;

    /**
     * Edited in place and returned on save; for an existing waypoint it is replaced by that same
     * object in onCreate.
     */
    protected Waypoint waypointDraft = new Waypoint("Reference Point");

    /**
     * Clearing customIcon first makes the icon follow the currently selected type.
     */
    private void updateTypeIcon() {
        waypointDraft.customIcon = null;
        typeIcon.setImageDrawable(waypointDraft.getTypeDrawable());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // themeResId must be set before super.onCreate, so the waypoint extra is read straight
        // from the intent rather than from the waypoint field.
        Waypoint locked = getIntent().<Waypoint>getParcelableExtra("com.evrevia.extra.waypoint");
        if (locked != null && (locked.isLocked() || locked.isDerived())) {
            themeResId = ThemeUtils.getStyleId("NoDisplay");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_createwpt);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id
            ) {
                waypointDraft.type = parent.getSelectedItem().toString();
                updateTypeIcon();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Each fallback applies only when the previous position lacks coordinates; an edited
        // waypoint's own coordinates override all of them below.
        Position pos = new Position(LocationService.lastLocation);
        if (!pos.hasCoordinates()) {
            pos = new Position(initialLocation);
        }
        if (!pos.hasCoordinates()) {
            pos = new Position(47.594709, -122.331099);
        }

        if (waypoint != null) {
            waypointDraft = waypoint;

            pos = new Position(waypoint.coordinates);
            nameField.setText(waypointDraft.name);
            commentField.setText(waypointDraft.comment);

            int selectedPosition = ((ArrayAdapter) typeSpinner.getAdapter()).getPosition(
                    waypointDraft.type);
            typeSpinner.setSelection(selectedPosition);

            setTitle(getString(R.string.edit_wp));
        } else {
            setTitle(getString(R.string.create_wp));
        }

        locationField.setText(pos.toString());
        locationField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doEditLocation(v);
            }
        });

        updateTypeIcon();

        // Only the location is editable for locked or derived waypoints. Passing null to
        // doEditLocation selects the mode where saving the picker also saves the waypoint.
        if (waypoint != null && (waypoint.isLocked() || waypoint.isDerived())) {
            nameField.setVisibility(View.GONE);
            commentField.setVisibility(View.GONE);
            typeSpinner.setVisibility(View.GONE);
            typeIcon.setVisibility(View.GONE);
            doEditLocation(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the picker after a configuration change and carries its state across: save,
        // dismiss, recreate with the same anchor view, then restore.
        if (locationPicker != null && locationPicker.isShowing()) {
            Bundle state = locationPicker.saveState();
            locationPicker.dismiss();
            doEditLocation(locationPickerView);
            locationPicker.restoreState(state);
        }
    }


    public void doEditLocation(final View v) {
        // A null view marks the mode with no visible form, where the picker alone drives save and
        // cancel.
        locationPickerView = v;
        locationPicker = new DistanceDialog(this);
        locationPicker.setSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View ignored) {
                Position c = locationPicker.getDistanceValue();

                locationField.setText(c.toString());
                locationPicker.dismiss();

                if (v == null) {
                    doSaveWaypoint(null);
                }
            }});

        if (v == null) {
            locationPicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }});
        }

        // The picker is seeded with the initial location and the current field text, so reopening
        // it starts from the last chosen position.
        locationPicker.setLocation(initialLocation);
        locationPicker.setLatLon(locationField.getText().toString());
        locationPicker.show();

        // The update-online option appears only for an authorized session editing a locked or
        // derived waypoint.
        if (waypoint != null && SessionPrefs.isAuthorized()) {
            if (waypoint.isLocked() || waypoint.isDerived()) {
                locationPicker.setUpdateOnlineVisibility(true);
            }
        }
    }


    public void doSaveWaypoint(View v) {
        try {
            // Expects "latitude / longitude". For "12.5 / 34.25" the coordinates become 12500000
            // and 34250000. On any parse or index failure no result is set and the activity still
            // finishes, so the caller gets the default cancelled result.
            String[] parts = locationField.getText().toString().split("/");

            waypointDraft.comment = commentField.getText().toString();
            waypointDraft.name = nameField.getText().toString();
            waypointDraft.coordinates = new int[2];
            waypointDraft.coordinates[0] = (int) (CoordinateParser.parseLatitude(parts[0].trim()) * 1e6);
            waypointDraft.coordinates[1] = (int) (1e6 * CoordinateParser.parseLongitude(parts[1].trim()));

            // The online-update flag is true only when a picker was opened and reports valid
            // input.
            setResult(RESULT_OK,
                    new Intent().
                            putExtra("com.evrevia.extra.waypoint", waypointDraft).
                            putExtra("com.evrevia.extra.update_wpt_online", locationPicker != null
                                    && locationPicker.isInputValid()));
        } catch (Exception e) {
        }
        finish();
    }
}
