/*
 * Drives the camera flash as a torch through switch objects that share process-wide state: torchOn
 * records the last state applied, and legacyCamera holds the camera opened on older devices. apply
 * works out the wanted state, sets it through the camera service or the legacy camera, records it
 * and reports it to the listener. Any failure is logged and reported without changing torchOn.
 */
package com.evrevia.util.hardware;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.evrevia.util.TraceLog;

import java.io.IOException;

/**
 * Switches the camera's flash on as a torch, or off again. The torch state is the process's, so
 * each switch sees what the one before it did. From API 23 the camera service drives the torch;
 * before that the back camera is opened and held, with its flash in torch mode, while the light is
 * on.
 */
public class HardwareSwitch {

    /**
     * Static, so every switch, whatever its tag, works from the same state; it reflects only what
     * apply set, not changes made elsewhere.
     */
    private static boolean torchOn = false;
    /**
     * Set only while the legacy torch is on; released and cleared when it goes off or fails.
     */
    private static Camera legacyCamera;

    private final String tag;
    private final boolean toggle;
    private HardwareSwitchListener listener;

    private HardwareSwitch(String tag, boolean toggle) {
        this.tag = tag;
        this.toggle = toggle;
    }

    /**
     * With toggle set, apply turns the light on when it is off and off when it is on; without it,
     * apply turns the light on.
     */
    public static HardwareSwitch create(String tag, boolean toggle) {
        return new HardwareSwitch(tag, toggle);
    }

    public void setListener(HardwareSwitchListener listener) {
        this.listener = listener;
    }

    public void apply(Context context) {
        // Without toggle the result is always on; with toggle it is the opposite of torchOn, so
        // two toggle applies turn the light on and then off.
        boolean on = !toggle || !torchOn;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setTorch(context, on);
            } else {
                setLegacyTorch(on);
            }
            // Recorded only after the call succeeds, so a failed attempt leaves the state as it
            // was and the next toggle tries the same direction.
            torchOn = on;
            if (listener != null) {
                listener.onSwitched(tag, on);
            }
        } catch (Exception e) {
            // Any failure, such as no camera with a flash, is logged and reported through onFailed
            // instead of onSwitched.
            TraceLog.logException(e);
            if (listener != null) {
                listener.onFailed(tag);
            }
        }
    }

    @TargetApi(23)
    private static void setTorch(Context context, boolean on) throws CameraAccessException {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // The first camera that reports a flash is used and the rest are left alone; with none,
        // the exception below ends in onFailed.
        for (String id : cameraManager.getCameraIdList()) {
            if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                cameraManager.setTorchMode(id, on);
                return;
            }
        }
        throw new IllegalStateException("No camera with a flash");
    }

    @SuppressWarnings("deprecation")
    private static void setLegacyTorch(boolean on) throws IOException {
        if (on) {
            try {
                // A camera already held is reused, so a second on doesn't open it again.
                if (legacyCamera == null) {
                    // Camera.open without arguments opens the first back-facing camera and returns
                    // null when there is none.
                    legacyCamera = Camera.open();
                }
                if (legacyCamera == null) {
                    throw new IllegalStateException("No back camera");
                }
                Camera.Parameters parameters = legacyCamera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                legacyCamera.setParameters(parameters);
                // Some devices light the torch only while a preview runs.
                legacyCamera.setPreviewTexture(new SurfaceTexture(0));
                legacyCamera.startPreview();
            } catch (RuntimeException | IOException e) {
                // A failure part way through releases the camera so it isn't left held, then
                // rethrows for apply to report.
                releaseLegacyCamera();
                throw e;
            }
        } else {
            releaseLegacyCamera();
        }
    }

    @SuppressWarnings("deprecation")
    private static void releaseLegacyCamera() {
        if (legacyCamera != null) {
            // The preview is stopped before release; clearing the field lets the next on open the
            // camera afresh.
            legacyCamera.stopPreview();
            legacyCamera.release();
            legacyCamera = null;
        }
    }
}
