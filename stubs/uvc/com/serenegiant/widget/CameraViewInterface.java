/*
 * Stand-in for the USB (UVC) camera library, which is not on any registry. CameraViewInterface
 * is the preview view as the camera screen sees it.
 */
package com.serenegiant.widget;

import android.graphics.SurfaceTexture;

public interface CameraViewInterface {
    void onResume();

    void onPause();

    /** The texture the preview draws into; null until the view has one. */
    SurfaceTexture getSurfaceTexture();
}
