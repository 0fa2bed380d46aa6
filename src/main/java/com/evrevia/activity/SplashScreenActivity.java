/*
 * Gate screen shown until camera, fine location and external storage permissions are all granted;
 * it then forwards to DashboardActivity or to a destination intent passed in an extra. onCreate
 * reads and restricts the destination, while onResume and the permission result call
 * launchIfGranted, which either starts the target and finishes or updates three check icons. The
 * button asks for the denied permissions with request code 3005; after a denial without rationale
 * it instead shows a dialog leading to the app settings.
 */
package com.evrevia.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;
import com.evrevia.activity.base.BaseActivity;
import com.evrevia.annotation.InjectView;
import com.evrevia.util.AppInfo;
import com.evrevia.util.CameraStoragePermissions;
import com.evrevia.util.DrawableCache;
import com.evrevia.util.TraceLog;

public class SplashScreenActivity extends BaseActivity {


    @InjectView(id = R.id.txt_version)
    private TextView versionText;

    @InjectView(id = R.id.img_check_cam)
    private ImageView camIcon;
    @InjectView(id = R.id.img_check_loc)
    private ImageView locIcon;
    @InjectView(id = R.id.img_check_storage)
    private ImageView storageIcon;
    @InjectView(id = R.id.btn_req_permissions)
    private Button requestButton;

    /**
     * Set after each permission result to whether rationale is not required; once true, the button
     * shows the settings dialog instead of asking again.
     */
    private boolean permissionsDenied = false;
    /**
     * Taken before the request as whether rationale is not required. If that is still the case
     * after a denial, the button is clicked again in code, and because permissionsDenied is now
     * true the click opens the settings dialog.
     */
    private boolean pendingRequest = false;
    /**
     * Null means the dashboard is the target.
     */
    private Intent destinationIntent = null;

    @Override
    protected boolean showActionBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splashscreen);

        try {
            // Any failure reading or casting the extra leaves the destination null, so the
            // dashboard opens.
            destinationIntent = safeDestination((Intent) getIntent().getParcelableExtra("com.evrevia.extra.destination_intent"));
        } catch (Exception e) { }
        TraceLog.logDebug(destinationIntent+"");
        versionText.setText(getResources().getString(R.string.evrevia_v_X, AppInfo.getVersionName()));
        requestButton.setOnClickListener(new SplashScreenClickListener(this));

    }
    /**
     * Works on a copy with its selector removed, returns null unless it resolves to an activity in
     * this package, pins that component, and removes all URI grant flags, so the forwarded intent
     * can only open this app's activities and passes on no URI access.
     */
    private Intent safeDestination(Intent intent) {
        if (intent == null) return null;
        Intent safe = new Intent(intent);
        safe.setSelector(null);
        ResolveInfo info = getPackageManager().resolveActivity(safe, 0);
        if (info == null || info.activityInfo == null || !getPackageName().equals(info.activityInfo.packageName)) return null;
        safe.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        safe.setFlags(safe.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return safe;
    }

    final void onViewClicked(View view) {
        CameraStoragePermissions.printPermissionTable(this);
        if (permissionsDenied) {
            new MaterialDialog.Builder(SplashScreenActivity.this).content(getString(R.string.allow_all_permissions)).positiveText(getString(R.string.continue_)).dismissListener(new SplashScreenDismissListener(this)).show();
        } else {
            // Saved before asking, so the result handler can compare it with the state after the
            // user answers.
            pendingRequest = !CameraStoragePermissions.isRationaleRequired(this);
            ActivityCompat.requestPermissions(this, CameraStoragePermissions.getDeniedPermissions(), 3005);
        }
    }

    /**
     * Called when the dialog closes, so the app settings page opens however the dialog was
     * dismissed.
     */
    final void onDialogDismissed(final DialogInterface dialog) {
        Intent appSettings = new Intent()
                .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(appSettings);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the settings page, so permissions
        // granted there take effect at once.
        if (!launchIfGranted()) refreshIcons();
    }

    private boolean launchIfGranted() {
        CameraStoragePermissions.printPermissionTable(this);
        if (CameraStoragePermissions.allGranted()) {
            // Copies the stored destination so the added flag does not change it.
            Intent intent = destinationIntent==null ? new Intent(this, DashboardActivity.class) : new Intent(destinationIntent);
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            // Finishing keeps the back button from returning to this screen.
            finish();
            return true;
        }
        return false;
    }

    private Drawable iconFor(boolean enabled) {
        if (enabled) {
            return DrawableCache.get(R.drawable.permission_check_mark);
        } else {
            return DrawableCache.get(R.drawable.permission_x_mark);
        }
    }

    private void refreshIcons() {
        // Each icon shows a check or a cross for its own permission.
        storageIcon.setImageDrawable(iconFor(CameraStoragePermissions.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        locIcon.setImageDrawable(iconFor(CameraStoragePermissions.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)));
        camIcon.setImageDrawable(iconFor(CameraStoragePermissions.isPermissionGranted(Manifest.permission.CAMERA)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored here.
        if(requestCode == 3005) {
            permissionsDenied = !CameraStoragePermissions.isRationaleRequired(this);
            if (permissionsDenied && pendingRequest) {
                requestButton.performClick();
            }
            if (!launchIfGranted()) refreshIcons();
        }
    }

}
