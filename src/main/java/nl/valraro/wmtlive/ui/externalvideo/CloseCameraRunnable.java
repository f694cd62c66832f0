/*
 * Wraps a UVCCameraHandler so its close() can be passed around and queued as a Runnable, for
 * example on a handler thread.
 */
package nl.valraro.wmtlive.ui.externalvideo;

import com.serenegiant.usbcameracommon.UVCCameraHandler;

final class CloseCameraRunnable implements Runnable {
    final UVCCameraHandler handler;

    @Override
    public final void run() {
        this.handler.close();
    }

    CloseCameraRunnable(UVCCameraHandler handler) {
        this.handler = handler;
    }
}
