/*
 * Shows the bundled user manual PDF for the current language and lets the user share a copy of it.
 * onCreate builds the asset name from a localized suffix and loads that asset into the injected
 * PDFView. The share menu item copies the same asset to a temporary file, exposes it through a
 * FileProvider URI, and sends it with a text built from the app name, the version and the store
 * page.
 */
package com.evrevia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import android.support.v4.content.FileProvider;

import com.evrevia.activity.base.BaseActivity;
import com.evrevia.annotation.InjectView;
import com.evrevia.util.AppInfo;
import com.evrevia.util.FileUtils;
import com.evrevia.util.StorageDirs;

import com.evrevia.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UserManualActivity extends BaseActivity {

    @InjectView(id = R.id.pdfView)
    public PDFView pdfView;

    /**
     * Shared by onCreate and the share action so that both read the same asset.
     */
    public String manualFileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual);

        // The suffix string resource selects the language variant: with a suffix of "_de" the name
        // is "manual_de.pdf", read from the manuals asset folder.
        manualFileName = "manual" + getString(R.string.manual_suffix) + ".pdf";

        PDFView.Configurator configurator = pdfView.fromAsset("manuals/" + manualFileName);
        // Fits the page to the view width once rendering reports the page count and size.
        configurator.onRender((pageCount, pageWidth, pageHeight) -> pdfView.fitToWidth());
        configurator.enableAntialiasing(true);
        configurator.scrollHandle(new DefaultScrollHandle(this));
        configurator.spacing(8);

        // apply the configuration to the view and load the document
        configurator.load();

        pdfView.useBestQuality(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.pdfFullscreen:
                break;

            case R.id.pdfShare:

                try {
                    // Assets are not files on disk, so the PDF is copied into the temp directory
                    // to give FileProvider a real file to map to a content URI.
                    final File dest = new File(StorageDirs.getTempDirectory(), manualFileName);

                    InputStream is = getAssets().open("manuals/" + manualFileName);
                    FileUtils.copyStreamToFile(is, dest);
                    // deleteOnExit removes the copy only when the virtual machine terminates
                    // normally.
                    dest.deleteOnExit();

                    // The authority must match a FileProvider declared for the app, and dest must
                    // lie under one of its configured paths; otherwise this throws
                    // IllegalArgumentException.
                    Uri pdfURI = FileProvider.getUriForFile(this, "com.evrevia.fileprovider", dest);

                    String queryString = getString(R.string.share_queryString, getString(R.string.app_name) + " " + AppInfo.getVersionName(), getString(R.string.app_name), getProjectUrl());
                    String title = AppInfo.getVersionName();

                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the content URI
                    // without holding storage permissions.
                    Intent shareIntent = new Intent()
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_STREAM, pdfURI)
                            .setAction(Intent.ACTION_SEND)
                            .putExtra(Intent.EXTRA_TEXT, queryString)
                            .putExtra(Intent.EXTRA_SUBJECT, title)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .setType("text/plain");

                    Intent createChooser = Intent.createChooser(shareIntent, getString(R.string.share_dialog_title));

                    startActivity(createChooser);

                    break;

                } catch (IOException e) {
                    // A failure to open or copy the asset ends here with a short toast and no
                    // share sheet.
                    Toast.makeText(this, R.string.user_manual_impossible_to_share, Toast.LENGTH_SHORT).show();
                    break;
                }
        }
        // Every item, recognised or not, reports as handled.
        return true;
    }

    public boolean isDrawerEnabled() {
        return false;
    }

    // The app's page: its store listing, as the rating dialog opens it.
    private String getProjectUrl() {
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }
}
