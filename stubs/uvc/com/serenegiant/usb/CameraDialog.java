/*
 * Stand-in for the USB (UVC) camera library, which is not on any registry. CameraDialog stands
 * in for the library's device chooser: it shows nothing, takes the first device UsbManager lists
 * (by device name) and connects it through the parent's USBMonitor, which reports onConnect (or
 * onCancel without permission), then onDialogResult(false). No device: onDialogResult(true).
 */
package com.serenegiant.usb;

import android.app.Activity;
import android.hardware.usb.UsbDevice;

import java.util.List;

public final class CameraDialog {

    /** Implemented by the Activity that shows the chooser. */
    public interface CameraDialogParent {
        USBMonitor getUSBMonitor();

        void onDialogResult(boolean canceled);
    }

    private CameraDialog() {
    }

    /** parent must implement CameraDialogParent. */
    public static void showDialog(Activity parent) {
        CameraDialogParent dialogParent = (CameraDialogParent) parent;
        USBMonitor monitor = dialogParent.getUSBMonitor();
        List<UsbDevice> devices = monitor.getDeviceList();
        if (devices.isEmpty()) {
            dialogParent.onDialogResult(true);
            return;
        }
        monitor.requestPermission(devices.get(0));
        dialogParent.onDialogResult(false);
    }
}
