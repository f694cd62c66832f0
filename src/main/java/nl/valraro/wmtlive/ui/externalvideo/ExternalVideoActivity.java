/*
 * Shows a USB video-class camera's preview in a texture view, and lets the user open the camera
 * through a device chooser, record, and adjust two camera values with seekbars. onCreate wires the
 * buttons and builds the USBMonitor, the UVCCameraHandler and a background Handler. onStart
 * registers the monitor, and onStop closes the camera and unregisters it. When a device connects,
 * the listener opens the handler with its control block, and startPreview draws into the view's
 * SurfaceTexture and then shows the controls. A disconnect queues the close on the background
 * Handler through postRunnable and hides the controls again.
 */
package nl.valraro.wmtlive.ui.externalvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usbcameracommon.UVCCameraHandler;
import com.serenegiant.utils.HandlerThreadHandler;
import com.serenegiant.widget.CameraViewInterface;
import com.serenegiant.widget.UVCCameraTextureView;

import util.log.AppLog;

import nl.valraro.wmtlive.R;

import java.util.HashMap;

public final class ExternalVideoActivity extends AppCompatActivity implements CameraDialog.CameraDialogParent {
    /**
     * Single holder for createIntent; the private constructor makes this field the only instance.
     */
    public static final Companion Companion = new Companion();

    /**
     * Same result as Companion.createIntent, but callers do not need to name the companion.
     */
    public static Intent createIntent(Context context) {
        return Companion.createIntent(context);
    }
    private static final String TAG = ExternalVideoActivity.class.getSimpleName();
    /**
     * Created lazily by findCachedView; it maps Integer view ids to the View found for each id.
     */
    private HashMap viewCache;
    private UVCCameraHandler cameraHandler;
    private CameraViewInterface cameraView;
    /**
     * Background handler, created once in onCreate and quit in onDestroy; postRunnable drops every
     * task while this is null.
     */
    private Handler handler;
    /**
     * Id of the handler's looper thread, which postRunnable compares with the current thread. It
     * stays -1 when no thread is found, and since Java thread ids are positive, -1 never matches,
     * so tasks are then posted rather than run inline.
     */
    private long handlerThreadId = -1;
    private USBMonitor usbMonitor;
    /**
     * Reacts to USB device events reported by usbMonitor. View changes inside it go through
     * runOnUiThread, so they run on the UI thread whichever thread delivers the callback.
     */
    private final USBMonitor.OnDeviceConnectListener connectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(final UsbDevice usbDevice) {
            Toast.makeText(ExternalVideoActivity.this, "USB_DEVICE_ATTACHED", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onConnect(final UsbDevice usbDevice, final USBMonitor.UsbControlBlock usbControlBlock, boolean createNew) {
            AppLog.debug("onConnect:");
            // The handler is opened first so that it has a camera before startPreview asks it for
            // a preview.
            UVCCameraHandler cameraHandler = ExternalVideoActivity.getCameraHandler(ExternalVideoActivity.this);
            if (cameraHandler != null) {
                cameraHandler.open(usbControlBlock);
            }
            ExternalVideoActivity.startPreview(ExternalVideoActivity.this);
        }

        @Override
        public void onCancel(final UsbDevice usbDevice) {
            // Resets the open button's label, which the click handler switched to the close label
            // before showing the chooser.
            ExternalVideoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    Button button = (Button) ExternalVideoActivity.this.findCachedView(R.id.external_video_button);
                    button.setText(ExternalVideoActivity.this.getString(R.string.open_camera));
                }
            });
        }

        @Override
        public void onDisconnect(final UsbDevice usbDevice, final USBMonitor.UsbControlBlock usbControlBlock) {
            AppLog.debug("onDisconnect:");
            UVCCameraHandler cameraHandler = ExternalVideoActivity.getCameraHandler(ExternalVideoActivity.this);
            if (cameraHandler != null) {
                // Closing runs on the background handler rather than here; with a zero delay,
                // postRunnable runs it inline only when this callback is already on that thread.
                ExternalVideoActivity.this.postRunnable(new CloseCameraRunnable(cameraHandler), 0L);
            }
            ExternalVideoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    Button button = (Button) ExternalVideoActivity.this.findCachedView(R.id.external_video_record);
                    // Controls stay hidden until the next startPreview shows them.
                    button.setVisibility(View.GONE);
                    SeekBar seekBar = (SeekBar) ExternalVideoActivity.this.findCachedView(R.id.external_video_brightness_seekbar);
                    seekBar.setVisibility(View.GONE);
                    SeekBar seekBar2 = (SeekBar) ExternalVideoActivity.this.findCachedView(R.id.external_video_contrast_seekbar);
                    seekBar2.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onDettach(final UsbDevice usbDevice) {
            Toast.makeText(ExternalVideoActivity.this, "USB_DEVICE_DETACHED", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Holds the intent factory as an instance method; outside callers may use either
     * Companion.createIntent or the static createIntent.
     */
    public static final class Companion {
        private Companion() {
        }

        public final Intent createIntent(Context context) {
            return new Intent(context, ExternalVideoActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_external_video);
        // The same view is kept in two roles: as the CameraViewInterface the handler draws into,
        // and, cast below, so its aspect ratio can be set.
        this.cameraView = (UVCCameraTextureView) findCachedView(R.id.external_video_texture);
        UVCCameraTextureView textureView = (UVCCameraTextureView) findCachedView(R.id.external_video_texture);
        // Matches the 640x480 size passed to UVCCameraHandler.createHandler further down.
        textureView.setAspectRatio(640, 480);
        Button button = (Button) findCachedView(R.id.external_video_button);
        // Acts on camera state. With no handler or an already open camera, it resets the label,
        // closes the camera and finishes the activity; otherwise it sets the close label and shows
        // the device chooser.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UVCCameraHandler cameraHandler = ExternalVideoActivity.getCameraHandler(ExternalVideoActivity.this);
                if (cameraHandler == null || cameraHandler.isOpened()) {
                    Button button2 = (Button) ExternalVideoActivity.this.findCachedView(R.id.external_video_button);
                    button2.setText(ExternalVideoActivity.this.getString(R.string.open_camera));
                    UVCCameraHandler cameraHandler2 = ExternalVideoActivity.getCameraHandler(ExternalVideoActivity.this);
                    if (cameraHandler2 != null) {
                        cameraHandler2.close();
                    }
                    ExternalVideoActivity.this.finish();
                    return;
                }
                Button button3 = (Button) ExternalVideoActivity.this.findCachedView(R.id.external_video_button);
                button3.setText(ExternalVideoActivity.this.getString(R.string.close_camera));
                // The chooser gets its USBMonitor from getUSBMonitor and reports back through
                // onDialogResult, both part of CameraDialogParent.
                CameraDialog.showDialog(ExternalVideoActivity.this);
            }
        });
        Button button2 = (Button) findCachedView(R.id.external_video_record);
        // Does nothing until the camera is open. After that, each click flips the state: when not
        // recording it starts recording and shows the stop label, and when recording it stops and
        // restores the record label.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UVCCameraHandler cameraHandler = ExternalVideoActivity.getCameraHandler(ExternalVideoActivity.this);
                if (cameraHandler != null && cameraHandler.isOpened()) {
                    UVCCameraHandler cameraHandler2 = ExternalVideoActivity.getCameraHandler(ExternalVideoActivity.this);
                    // This branch is also reached if the handler became null between the two
                    // lookups; the inner checks then fall through to a plain return.
                    if (cameraHandler2 == null || cameraHandler2.isRecording()) {
                        UVCCameraHandler cameraHandler3 = ExternalVideoActivity.getCameraHandler(ExternalVideoActivity.this);
                        if (cameraHandler3 != null && cameraHandler3.isRecording()) {
                            Button button3 = (Button) ExternalVideoActivity.this.findCachedView(R.id.external_video_record);
                            button3.setText(ExternalVideoActivity.this.getString(R.string.record));
                            UVCCameraHandler cameraHandler4 = ExternalVideoActivity.getCameraHandler(ExternalVideoActivity.this);
                            if (cameraHandler4 != null) {
                                cameraHandler4.stopRecording();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    Button button4 = (Button) ExternalVideoActivity.this.findCachedView(R.id.external_video_record);
                    button4.setText(ExternalVideoActivity.this.getString(R.string.stop_recording));
                    UVCCameraHandler cameraHandler5 = ExternalVideoActivity.getCameraHandler(ExternalVideoActivity.this);
                    if (cameraHandler5 != null) {
                        cameraHandler5.startRecording();
                    }
                }
            }
        });
        SeekBar seekBar = (SeekBar) findCachedView(R.id.external_video_brightness_seekbar);
        // The value is written only when the thumb is released, so a drag sends one setValue
        // rather than one per progress step.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Writes only when a camera is open and reports support for this flag, the same
                // flag startPreview reads to set this seekbar's starting position.
                if (ExternalVideoActivity.isCameraOpened(ExternalVideoActivity.this) && ExternalVideoActivity.isFlagSupported(ExternalVideoActivity.this, -2147483647)) {
                    ExternalVideoActivity externalVideoActivity = ExternalVideoActivity.this;
                    SeekBar seekBar3 = (SeekBar) externalVideoActivity.findCachedView(R.id.external_video_brightness_seekbar);
                    ExternalVideoActivity.setCameraValue(externalVideoActivity, -2147483647, seekBar3.getProgress());
                }
            }
        });
        SeekBar seekBar2 = (SeekBar) findCachedView(R.id.external_video_contrast_seekbar);
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Same pattern as the other seekbar, using the flag that startPreview reads for
                // the contrast seekbar.
                if (ExternalVideoActivity.isCameraOpened(ExternalVideoActivity.this) && ExternalVideoActivity.isFlagSupported(ExternalVideoActivity.this, -2147483646)) {
                    ExternalVideoActivity externalVideoActivity = ExternalVideoActivity.this;
                    SeekBar seekBar4 = (SeekBar) externalVideoActivity.findCachedView(R.id.external_video_contrast_seekbar);
                    ExternalVideoActivity.setCameraValue(externalVideoActivity, -2147483646, seekBar4.getProgress());
                }
            }
        });
        // Created here so that getUSBMonitor has a monitor to return to the chooser; onStart
        // registers it.
        this.usbMonitor = new USBMonitor(this, this.connectListener);
        // The handler draws into cameraView, so cameraView has to be assigned first, as it is
        // above.
        this.cameraHandler = UVCCameraHandler.createHandler(this, this.cameraView, 1, 640, 480, 1);
        // The guard keeps an existing background handler instead of starting a second thread.
        if (this.handler == null) {
            this.handler = HandlerThreadHandler.createHandler(TAG);
            Handler handler = this.handler;
            Looper looper;
            Thread thread;
            // Walks from handler to looper to thread and keeps -1 if any step yields null.
            this.handlerThreadId = (handler == null || (looper = handler.getLooper()) == null || (thread = looper.getThread()) == null) ? -1L : thread.getId();
        }
    }

    @Override
    protected void onDestroy() {
        // The camera is released before the monitor is destroyed and the background looper quits;
        // after this, postRunnable drops tasks because handler is null.
        UVCCameraHandler camera = this.cameraHandler;
        if (camera != null) {
            camera.release();
        }
        this.cameraHandler = null;
        USBMonitor monitor = this.usbMonitor;
        if (monitor != null) {
            monitor.destroy();
        }
        this.usbMonitor = null;
        this.cameraView = null;
        if (this.handler != null) {
            // quitSafely lets tasks that are already due, such as a queued close, run before the
            // looper stops.
            this.handler.getLooper().quitSafely();
        }
        this.handler = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Pairs with onStop, registering here and unregistering there, so USB events arrive only
        // while the activity is started.
        super.onStart();
        USBMonitor monitor = this.usbMonitor;
        if (monitor != null) {
            monitor.register();
        }
        CameraViewInterface cameraViewInterface = this.cameraView;
        if (cameraViewInterface != null) {
            cameraViewInterface.onResume();
        }
    }

    @Override
    protected void onStop() {
        // Closing here means a camera is not kept open across a stop.
        UVCCameraHandler camera = this.cameraHandler;
        if (camera != null) {
            camera.close();
        }
        CameraViewInterface cameraViewInterface = this.cameraView;
        if (cameraViewInterface != null) {
            cameraViewInterface.onPause();
        }
        if (this.usbMonitor != null) {
            this.usbMonitor.unregister();
        }
        super.onStop();
    }

    /**
     * Starts the handler's preview into a Surface built from the view's SurfaceTexture. It then,
     * on the UI thread, shows the record button and both seekbars and sets each seekbar from
     * getCameraValue.
     */
    private final void startPreview() {
        CameraViewInterface cameraViewInterface = this.cameraView;
        SurfaceTexture surfaceTexture = cameraViewInterface != null ? cameraViewInterface.getSurfaceTexture() : null;
        UVCCameraHandler camera = this.cameraHandler;
        if (camera != null) {
            camera.startPreview(new Surface(surfaceTexture));
        }
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Button button = (Button) ExternalVideoActivity.this.findCachedView(R.id.external_video_record);
                button.setVisibility(View.VISIBLE);
                SeekBar seekBar = (SeekBar) ExternalVideoActivity.this.findCachedView(R.id.external_video_brightness_seekbar);
                seekBar.setVisibility(View.VISIBLE);
                SeekBar seekBar2 = (SeekBar) ExternalVideoActivity.this.findCachedView(R.id.external_video_contrast_seekbar);
                seekBar2.setVisibility(View.VISIBLE);
                // If reading a camera value throws, the controls stay visible and the seekbars
                // keep whatever progress was set before the exception.
                try {
                    SeekBar seekBar3 = (SeekBar) ExternalVideoActivity.this.findCachedView(R.id.external_video_brightness_seekbar);
                    seekBar3.setProgress(ExternalVideoActivity.getCameraValue(ExternalVideoActivity.this, -2147483647));
                    SeekBar seekBar4 = (SeekBar) ExternalVideoActivity.this.findCachedView(R.id.external_video_contrast_seekbar);
                    seekBar4.setProgress(ExternalVideoActivity.getCameraValue(ExternalVideoActivity.this, -2147483646));
                } catch (Exception e) {
                    AppLog.error(e, "Could not start preview");
                }
            }
        });
    }

    /**
     * Looks a view up once and caches it by id. A missing view is stored as null, which get also
     * returns, so it is looked up again on each call. For example, the first call for
     * external_video_button runs findViewById and stores the result; later calls return it from
     * the map.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View foundView = findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), foundView);
            return foundView;
        }
        return view;
    }

    @Override
    public USBMonitor getUSBMonitor() {
        // Falls back to a new, unregistered monitor when the field is null, as after onDestroy.
        // The new one is not stored, so each such call builds another.
        USBMonitor monitor = this.usbMonitor;
        return monitor != null ? monitor : new USBMonitor(this, this.connectListener);
    }

    /**
     * Passing null is fine because onCancel never reads its device argument.
     */
    @Override
    public void onDialogResult(boolean canceled) {
        // A cancelled chooser (e.g. no USB camera) opens nothing: the label goes back to "open".
        if (canceled) connectListener.onCancel(null);
    }

    // Runs the task at once when already on the handler thread, otherwise queues it there.
    protected final synchronized void postRunnable(Runnable runnable, long delayMillis) {
        // A null task, or a null handler (before onCreate sets it or after onDestroy clears it),
        // is ignored without notice.
        if (runnable != null) {
            if (this.handler != null) {
                try {
                    Handler handler = this.handler;
                    if (handler != null) {
                        // Removing first keeps at most one pending copy of the same Runnable
                        // instance; because a new CloseCameraRunnable is made for each call, that
                        // one is never found here.
                        handler.removeCallbacks(runnable);
                    }
                    // A positive delay always queues the task; a zero or negative delay takes the
                    // run-inline-or-post path.
                    if (delayMillis > 0) {
                        Handler handler2 = this.handler;
                        if (handler2 != null) {
                            handler2.postDelayed(runnable, delayMillis);
                        }
                    } else {
                        Thread currentThread = Thread.currentThread();
                        if (this.handlerThreadId == currentThread.getId()) {
                            runnable.run();
                        } else {
                            Handler handler3 = this.handler;
                            if (handler3 != null) {
                                handler3.post(runnable);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the handler, or from a task run inline, is logged and not
                    // thrown to the caller.
                    AppLog.error(e, "Could not queue event");
                }
            }
        }
    }

    /**
     * Returns the handler's setValue result, or 0 when there is no handler.
     */
    private final int setCameraValue(int flag, int value) {
        UVCCameraHandler camera = this.cameraHandler;
        return camera != null ? camera.setValue(flag, value) : 0;
    }

    private final boolean isFlagSupported(int flag) {
        UVCCameraHandler camera = this.cameraHandler;
        return camera != null && camera.checkSupportFlag(flag);
    }

    /**
     * Yields 0 when there is no handler, so startPreview would then set a seekbar to 0.
     */
    private final int getCameraValue(int flag) {
        UVCCameraHandler camera = this.cameraHandler;
        if (camera != null) {
            return camera.getValue(flag);
        }
        return 0;
    }

    private final boolean isCameraOpened() {
        UVCCameraHandler camera = this.cameraHandler;
        return camera != null && camera.isOpened();
    }

    /**
     * These static forwarders let the anonymous listeners and runnables reach private members and
     * the cameraHandler field by passing the activity explicitly.
     */
    public static final int setCameraValue(ExternalVideoActivity activity, int flag, int value) {
        return activity.setCameraValue(flag, value);
    }

    public static final UVCCameraHandler getCameraHandler(ExternalVideoActivity activity) {
        return activity.cameraHandler;
    }

    public static final boolean isFlagSupported(ExternalVideoActivity activity, int flag) {
        return activity.isFlagSupported(flag);
    }

    public static final int getCameraValue(ExternalVideoActivity activity, int flag) {
        return activity.getCameraValue(flag);
    }

    public static final boolean isCameraOpened(ExternalVideoActivity activity) {
        return activity.isCameraOpened();
    }

    /**
     * Forwards to the private startPreview; the connect listener's onConnect calls it.
     */
    public static final void startPreview(ExternalVideoActivity activity) {
        activity.startPreview();
    }
}
