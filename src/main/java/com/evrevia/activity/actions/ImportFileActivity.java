/*
 * Handles a file opened with the app. After a permission check it shows the dashboard layout with
 * placeholder location texts, classifies the incoming URI and posts the matching first message to
 * an ImportMessageHandler, which drives the rest of the import. A .db3 file goes straight to
 * naming a new database, a GPX file to choosing a target database, and any other recognized type
 * to unzipping. An unrecognized URI becomes an error. Without all camera and storage permissions,
 * the original intent is passed to the splash screen as an extra and this activity finishes.
 */
package com.evrevia.activity.actions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.evrevia.R;
import com.evrevia.annotation.InjectView;
import com.evrevia.activity.SplashScreenActivity;
import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.service.ServiceMessages;
import com.evrevia.theme.ThemeUtils;
import com.evrevia.util.AppInfo;
import com.evrevia.util.CameraStoragePermissions;
import com.evrevia.util.DateFormatter;
import com.evrevia.util.UriUtils;

import java.util.Date;

public class ImportFileActivity extends BaseLocationActivity {
    @InjectView(id = R.id.txtSatStatus)
    private TextView satStatusView;
    @InjectView(id = R.id.txtLatitude)
    private TextView latitudeView;
    @InjectView(id = R.id.txtLongitude)
    private TextView longitudeView;
    @InjectView(id = R.id.txtLocationSource)
    private TextView locationSourceView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning right after finish stops the rest of onCreate from running, including the
        // findViewById calls, because the layout was never set.
        if (!CameraStoragePermissions.allGranted()) {
            startActivity(new Intent(this, SplashScreenActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("com.evrevia.extra.destination_intent", getIntent())
            );
            finish();
            return;
        }
        setContentView(R.layout.act_dashboard);
        findViewById(R.id.dash_root).setBackgroundDrawable(getResources().getDrawable(ThemeUtils.getThemedDrawable(R.drawable.dashboard_bg_dark)));
        findViewById(R.id.dash_satbar).setBackgroundDrawable(getResources().getDrawable(ThemeUtils.getThemedDrawable(R.drawable.sat_status_background_dark)));
        if (AppInfo.isDebuggable()) {
            setTitle(DateFormatter.formatLongDateTime(new Date(1551453564471L)) + "/V1.5.7-2-g24458b48");
        } else {
            setTitle(getResources().getString(R.string.evrevia_v_X, AppInfo.getVersionName()));
        }

        // Fixed placeholder texts replace the coordinate and source fields while an import is
        // shown.
        latitudeView.setText("-");
        longitudeView.setText("-");
        locationSourceView.setText("Import");
        satStatusView.setText("Import");

        // Without a data URI nothing is posted and the dashboard simply stays open.
        if ((getIntent() != null) && (getIntent().getData() != null)) {
            // sendMessage only queues the message. onCreate therefore returns before the handler
            // shows its first dialog or starts a service.
            final Handler mainHandler = new ImportMessageHandler(this);

            UriUtils.UriType uriType = UriUtils.getUriType(getIntent().getData());
            // A null type means getUriType could not classify the URI. It becomes an ERROR
            // message, which shows a toast and then finishes the activity through the DONE
            // handling.
            if (uriType == null) {
                mainHandler.sendMessage(ServiceMessages.createErrorMessage(new RuntimeException(getString(R.string.invalid_file_selected))));
            } else if (uriType.equals(UriUtils.UriType.DB3)) {
                mainHandler.sendMessage(ServiceMessages.createWarningFilesMessage(new Uri[]{getIntent().getData()}));
            } else if (uriType.equals(UriUtils.UriType.GPX)) {
                mainHandler.sendMessage(ServiceMessages.createFilesMessage(new Uri[]{getIntent().getData()}));
            } else {
                mainHandler.sendMessage(ServiceMessages.createFileMessage(getIntent().getData()));
            }
        }
    }
}
