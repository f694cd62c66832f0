/*
 * Stand-in for the USB (UVC) camera library (not on any registry). UVCCameraHandler keeps one
 * camera's state: open, previewing, recording, and two controls, brightness 0x80000001 and
 * contrast 0x80000002 (0..100, clamped, start 50). startRecording() writes a small text file
 * about the recording to <external files dir>/Movies; stopRecording() appends its end. Preview,
 * recording and controls on a closed camera throw IllegalStateException. Thread-safe.
 */
package com.serenegiant.usbcameracommon;

import android.app.Activity;
import android.os.Environment;

import com.serenegiant.usb.USBMonitor;
import com.serenegiant.widget.CameraViewInterface;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class UVCCameraHandler {
    private static final int PU_BRIGHTNESS = 0x80000001;
    private static final int PU_CONTRAST = 0x80000002;

    private final Activity activity;
    private final String settings;
    private USBMonitor.UsbControlBlock block;
    private boolean previewing;
    private File recordingFile;
    private int brightness = 50;
    private int contrast = 50;

    private UVCCameraHandler(Activity activity, String settings) {
        this.activity = activity;
        this.settings = settings;
    }

    /** The preview surface arrives through startPreview, so the view is not kept. */
    public static UVCCameraHandler createHandler(Activity activity, CameraViewInterface cameraView,
            int encoderType, int width, int height, int format) {
        return new UVCCameraHandler(activity,
                "size=" + width + "x" + height + " format=" + format + " encoder=" + encoderType);
    }

    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        if (ctrlBlock == null) {
            throw new IllegalArgumentException("ctrlBlock is null");
        }
        close();
        block = ctrlBlock;
    }

    /** Stops recording and preview; does nothing when already closed. */
    public synchronized void close() {
        stopRecording();
        previewing = false;
        block = null;
    }

    public synchronized void release() { close(); }

    public synchronized boolean isOpened() { return block != null; }

    public synchronized boolean isPreviewing() { return previewing; }

    public synchronized boolean isRecording() { return recordingFile != null; }

    /** surface: e.g. a Surface; the stand-in draws nothing into it. */
    public synchronized void startPreview(Object surface) {
        checkOpened();
        if (surface == null) {
            throw new IllegalArgumentException("surface is null");
        }
        previewing = true;
    }

    public synchronized void startRecording() {
        checkOpened();
        if (recordingFile != null) {
            return;
        }
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            throw new IllegalStateException("no external files dir");
        }
        File file = new File(dir, "uvc-" + System.currentTimeMillis() + ".txt");
        write(file, false, "device=" + block.getDevice().getDeviceName() + " " + settings
                + "\nstarted=" + System.currentTimeMillis() + "\n");
        recordingFile = file;
    }

    /** Does nothing when not recording. */
    public synchronized void stopRecording() {
        if (recordingFile != null) {
            File file = recordingFile;
            recordingFile = null;
            write(file, true, "stopped=" + System.currentTimeMillis() + "\n");
        }
    }

    /** True for brightness and contrast while the camera is open. */
    public synchronized boolean checkSupportFlag(long flag) {
        return block != null && (flag == PU_BRIGHTNESS || flag == PU_CONTRAST);
    }

    /** Stores value clamped to 0..100 and returns what was stored. */
    public synchronized int setValue(int flag, int value) {
        checkFlag(flag);
        int clamped = Math.max(0, Math.min(100, value));
        if (flag == PU_BRIGHTNESS) {
            brightness = clamped;
        } else {
            contrast = clamped;
        }
        return clamped;
    }

    public synchronized int getValue(int flag) {
        checkFlag(flag);
        return flag == PU_BRIGHTNESS ? brightness : contrast;
    }

    private void checkFlag(int flag) {
        checkOpened();
        if (flag != PU_BRIGHTNESS && flag != PU_CONTRAST) {
            throw new IllegalArgumentException("unsupported flag " + flag);
        }
    }

    private void checkOpened() {
        if (block == null) {
            throw new IllegalStateException("camera is not open");
        }
    }

    private static void write(File file, boolean append, String text) {
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(text);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}
