/*
 * Intercepts requestRender on GL surface views. Ordinary views go on to the real method. For a VTM
 * map view it posts one task to the main looper, which stamps the frame time and then runs the
 * map's begin-frame and done-frame calls, so tests that idle the main looper see the map's
 * animations advance.
 */
package com.evrevia;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.oscim.android.MapView;
import org.oscim.map.Map;
import org.oscim.renderer.MapRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host setting: on a device, requestRender() has the GL thread draw a frame, and a VTM map view's
 * frame begins and ends with the map's own work (Map.beginFrame and doneFrame) and sets the frame
 * time its animations read (MapRenderer.frametime), which moves its animations and position events
 * on. Robolectric's GL surface never draws a frame; for a VTM map view this runs that work on the
 * main looper instead, a display frame (16 ms) later, and draws nothing.
 * Registered in robolectric.properties.
 */
@Implements(GLSurfaceView.class)
public class DeviceMapFrameShadow extends ShadowGLSurfaceView {
    @RealObject private GLSurfaceView view;

    @Implementation
    protected void requestRender() {
        if (!(view instanceof MapView)) {
            // The @Direct reflector calls the real GLSurfaceView.requestRender, bypassing this
            // shadow so that it doesn't call itself.
            reflector(GLSurfaceViewReflector.class, view).requestRender();
            return;
        }
        // Each call posts its own task, so several requests before the looper runs produce several
        // frames.
        final Map map = ((MapView) view).map();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MapRenderer.frametime = System.currentTimeMillis();
                map.beginFrame();
                map.doneFrame(false);
            }
        }, 16);
    }

    @ForType(GLSurfaceView.class)
    interface GLSurfaceViewReflector {
        @Direct
        void requestRender();
    }
}
