/*
 * Lets the user crop, rotate and colour-adjust a bitmap that arrives in the static pendingBitmap,
 * and hands the result back through the same field. onCreate closes at once when nothing is
 * pending; otherwise the bitmap goes into a CropImageView. The menu actions toggle the crop frame,
 * rotate the image by 90 degrees, or open a slider dialog. The dialog's listener keeps the
 * brightness, contrast and saturation fields, the labels and the view's live colour filter in
 * step. doOK applies the same three values to the cropped image, stores it back in pendingBitmap
 * and returns RESULT_OK with the starting intent.
 */
package com.evrevia.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrevia.R;
import com.evrevia.activity.base.BaseLocationActivity;
import com.evrevia.annotation.InjectView;
import com.evrevia.annotation.Persisted;
import com.evrevia.ui.cropper.CropImageView;
import com.evrevia.util.BitmapUtils;

import java.util.Locale;

public class ImageEditorActivity extends BaseLocationActivity {

    @InjectView(id = R.id.CropImageView)
    private CropImageView cropImageView;
    /**
     * Shared across instances and with the caller: it must be set before this activity starts, and
     * doOK replaces it with the edited image.
     */
    public static Bitmap pendingBitmap;
    @Persisted
    private int brightness = 0;
    @Persisted
    private int contrast = 0;
    @Persisted
    private float saturation = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no pending bitmap there is nothing to edit, so the activity closes before its
        // layout is inflated, and the return skips setImageBitmap.
        if (ImageEditorActivity.pendingBitmap == null) {
            finish();
            return;
        }
        setContentView(R.layout.act_imagepicker);
        cropImageView.setImageBitmap(pendingBitmap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mnu_imagepicker, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, whether handled or not, is reported as consumed by the return at the end.
        switch (item.getItemId()) {
            case R.id.action_crop:
                // Switches between no crop frame and a rectangular one on each press.
                cropImageView.setCropShape(cropImageView.getCropShape().equals(CropImageView.CropShape.NONE)
                        ? CropImageView.CropShape.RECTANGLE
                        : CropImageView.CropShape.NONE);
                break;
            case R.id.action_rotate:
                cropImageView.rotateImage(90);
                break;
            case R.id.action_brightness_contrast:
                MaterialDialog dialog = new MaterialDialog.Builder(this).customView(R.layout
                        .brght_contr_sliders, false).build();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // With no dimming and the dialog anchored 5 pixels from the top, the image stays
                // visible below the sliders while it is being adjusted.
                lp.dimAmount = 0f;
                lp.gravity = Gravity.TOP;
                lp.y = 5;
                dialog.getWindow().setAttributes(lp);
                final SeekBar brightnessSeek = (SeekBar) dialog.getCustomView().findViewById(R.id.seek_brightness);
                final SeekBar contrastSeek = (SeekBar) dialog.getCustomView().findViewById(R.id.seek_contrast);
                final SeekBar saturationSeek = (SeekBar) dialog.getCustomView().findViewById(R.id.seek_saturation);
                final TextView brightnessText = (TextView) dialog.getCustomView().findViewById(R.id.txt_brightness);
                final TextView contrastText = (TextView) dialog.getCustomView().findViewById(R.id.txt_contrast);
                final TextView saturationText = (TextView) dialog.getCustomView().findViewById(R.id.txt_saturation);
                SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // The listener ignores its arguments and re-reads all three bars, so a
                        // change on any bar re-applies the whole filter. For example, with a
                        // maximum of 200, a progress of 150 gives an offset of 50, and a
                        // saturation progress of 150 gives 0.75 after the value is truncated to
                        // two decimals.
                        contrast = contrastSeek.getProgress() - contrastSeek.getMax() / 2;
                        brightness = brightnessSeek.getProgress() - brightnessSeek.getMax() / 2;
                        saturation = ((int) ((saturationSeek.getProgress() / (float) saturationSeek.getMax()) * 100))
                                / 100f;
                        cropImageView.setColorFilter(BitmapUtils.createColorFilter(contrast, brightness, saturation));
                        brightnessText.setText(String.format(Locale.getDefault(), "%d", brightness));
                        contrastText.setText(String.format(Locale.getDefault(), "%d", contrast));
                        // Saturation carries two decimals but is shown with only one.
                        saturationText.setText(String.format(Locale.getDefault(), "%1.1f", saturation));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                };
                // Progress is set before the listener is attached, so these calls do not fire it.
                // The inverse mapping turns a saturation of 1 with a maximum of 200 into a
                // progress of 200.
                brightnessSeek.setProgress(brightness + brightnessSeek.getMax() / 2);
                contrastSeek.setProgress(contrast + contrastSeek.getMax() / 2);
                saturationSeek.setProgress((int) (saturation * saturationSeek.getMax()));
                brightnessSeek.setOnSeekBarChangeListener(onSeekBarChangeListener);
                contrastSeek.setOnSeekBarChangeListener(onSeekBarChangeListener);
                saturationSeek.setOnSeekBarChangeListener(onSeekBarChangeListener);
                // One manual call pushes the stored values into the filter and the labels; passing
                // null works because the listener never reads its arguments.
                onSeekBarChangeListener.onProgressChanged(null, 0, false);
                dialog.show();
                break;
        }
        return true;
    }

    public void doCancel(View view) {
        finish();
    }

    public void doOK(View view) {
        // The preview filter is reproduced on the cropped pixels with the same three values,
        // passed in the order contrast, brightness, saturation.
        pendingBitmap = BitmapUtils.applyColorAdjustment(cropImageView.getCroppedImage(), contrast, brightness, saturation);
        // The starting intent is returned unchanged; the edited image itself travels back through
        // pendingBitmap.
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
