package com.evrevia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import core.app.activity.base.BaseActivity;
import core.app.annotation.InjectView;
import core.app.util.Utils;
import c.j.a.a.f_2;

import com.evrevia.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UserManualActivity extends BaseActivity {

    @InjectView(R.id.pdfView)
    public PDFView pdfView;

    public String manualFileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual);

        // The file name depends on a per-language string; for example a suffix of "_x" gives
        // "manual_x.pdf".
        manualFileName = "manual" + getString(R.string.manual_suffix) + ".pdf";

        // The manual is read from the "manuals/" folder of the app assets.
        PDFView.Configurator configurator = pdfView.a("manuals/" + manualFileName);
        // The callback receives page count and size but ignores them.
        configurator.e = (pageCount, pageWidth, pageHeight) -> pdfView.e();
        configurator.k = true;
        configurator.j = new c.j.a.a.c.b_2(this);
        configurator.l = 8;

        // apply the configuration to the view and load the document
        pdfView.l();
        PDFView.a(pdfView);
        PDFView.d(pdfView);
        PDFView.e(pdfView);
        PDFView.f(pdfView);
        PDFView.a(pdfView, configurator.e);
        PDFView.g(pdfView);
        PDFView.h(pdfView);
        pdfView.d(configurator.c);
        pdfView.c(configurator.d);
        PDFView.c(pdfView, configurator.f);
        pdfView.setSwipeVertical(!configurator.g);
        pdfView.a(configurator.h);
        PDFView.a(pdfView, configurator.j);
        pdfView.b(configurator.k);
        PDFView.a(pdfView, configurator.l);
        PDFView.b(pdfView, configurator.m);
        PDFView.c(pdfView).a(PDFView.b(pdfView));
        // Posted so this step runs on the UI thread after onCreate returns.
        pdfView.post(new f_2(configurator));

        pdfView.e(true);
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
            // Fullscreen does nothing yet still counts as handled.
            case R.id.pdfFullscreen:
                break;

            case R.id.pdfShare:

                try {
                    // Assets have no file path, so the PDF is copied to the temp directory before
                    // FileProvider can share it.
                    final File dest = new File(Utils.getTempDirectory(), manualFileName);

                    InputStream is = getAssets().open("manuals/" + manualFileName);
                    Utils.copy(is, dest);
                    dest.deleteOnExit();

                    // The authority must match the FileProvider in the manifest, and the temp
                    // directory must be one of its paths, or this throws IllegalArgumentException.
                    Uri pdfURI = FileProvider.getUriForFile(this, "com.evrevia.fileprovider", dest);

                    String queryString = getString(R.string.share_queryString, getString(R.string.app_name) + " " + getString(R.string.evrevia_revision_string), getString(R.string.app_name), Utils.getProjectUrl());
                    String title = getString(R.string.evrevia_revision_string);

                    // The read-grant flag lets the receiving app open the content URI.
                    Intent shareIntent = new Intent()
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_STREAM, pdfURI)
                            .setAction(Intent.ACTION_SEND)
                            .putExtra(Intent.EXTRA_TEXT, queryString)
                            .putExtra(Intent.EXTRA_SUBJECT, title)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .setType("text/plain");

                    Intent createChooser = Utils.createChooser(pdfURI, shareIntent, getString(R.string.share_dialog_title));

                    startActivity(createChooser);

                    break;

                } catch (IOException e) {
                    // Failure to open or copy the asset only shows a toast.
                    Toast.makeText(this, R.string.user_manual_impossible_to_share, Toast.LENGTH_SHORT).show();
                    break;
                }
        }
        return true;
    }

    @Override
    public boolean isDrawerEnabled() {
        // This screen has no navigation drawer.
        return false;
    }
}
