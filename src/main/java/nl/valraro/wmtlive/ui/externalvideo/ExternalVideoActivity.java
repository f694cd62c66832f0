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

/**
 * Screen that previews a USB camera through UVCCameraHandler, with open/close, record, brightness
 * and contrast controls. As CameraDialog parent it hands the dialog its USBMonitor, and the chosen
 * device arrives in connectListener.onConnect.
 */
public final class ExternalVideoActivity extends AppCompatActivity implements CameraDialog.CameraDialogParent {
    public static final Companion Companion = new Companion();

    public static Intent createIntent(Context context) {
        return Companion.createIntent(context);
    }
    private static final String TAG = ExternalVideoActivity.class.getSimpleName();
    private HashMap _$_findViewCache;
    private UVCCameraHandler cameraHandler;
    private CameraViewInterface cameraView;
    private Handler handler;
    private long handlerThreadId = -1;
    private USBMonitor usbMonitor;
    /**
     * USB events for this screen. View changes go through runOnUiThread so they hold whichever
     * thread delivers the callback.
     */
    private final USBMonitor.OnDeviceConnectListener connectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(final UsbDevice usbDevice) {
            ExternalVideoActivity externalVideoActivity = ExternalVideoActivity.this;
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(externalVideoActivity, "USB_DEVICE_ATTACHED", 0).show();
        }

        @Override
        public void onConnect(final UsbDevice usbDevice, final USBMonitor.UsbControlBlock usbControlBlock, boolean z) {
            AppLog.debug("onConnect:");
            // Open and preview only after a device is connected. startPreview still runs when the
            // handler is null, because it checks the handler itself.
            UVCCameraHandler cameraHandler = ExternalVideoActivity.getCameraHandler(ExternalVideoActivity.this);
            if (cameraHandler != null) {
                cameraHandler.open(usbControlBlock);
            }
            ExternalVideoActivity.startPreview(ExternalVideoActivity.this);
        }

        @Override
        public void onCancel(final UsbDevice usbDevice) {
            // The request for this device was cancelled, so the label goes back to "open" and the
            // next tap shows the dialog again.
            ExternalVideoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    Button button = (Button) ExternalVideoActivity.this._$_findCachedViewById(R.id.external_video_button);
                    button.setText(ExternalVideoActivity.this.getString(R.string.open_camera));
                }
            });
        }

        @Override
        public void onDisconnect(final UsbDevice usbDevice, final USBMonitor.UsbControlBlock usbControlBlock) {
            AppLog.debug("onDisconnect:");
            UVCCameraHandler cameraHandler = ExternalVideoActivity.getCameraHandler(ExternalVideoActivity.this);
            if (cameraHandler != null) {
                // Delay 0 makes postRunnable close at once when already on the worker thread,
                // otherwise it is queued there.
                ExternalVideoActivity.this.postRunnable(new CloseCameraRunnable(cameraHandler), 0L);
            }
            ExternalVideoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    Button button = (Button) ExternalVideoActivity.this._$_findCachedViewById(R.id.external_video_record);
                    // 8 is View.GONE. Controls stay hidden until the next startPreview shows them.
                    button.setVisibility(8);
                    SeekBar seekBar = (SeekBar) ExternalVideoActivity.this._$_findCachedViewById(R.id.external_video_brightness_seekbar);
                    seekBar.setVisibility(8);
                    SeekBar seekBar2 = (SeekBar) ExternalVideoActivity.this._$_findCachedViewById(R.id.external_video_contrast_seekbar);
                    seekBar2.setVisibility(8);
                }
            });
        }

        @Override
        public void onDettach(final UsbDevice usbDevice) {
            ExternalVideoActivity externalVideoActivity = ExternalVideoActivity.this;
            Toast.makeText(externalVideoActivity, "USB_DEVICE_DETACHED", 0).show();
        }
    };

    /**
     * Builds the Intent that launches this screen.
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
        // Preview view. Its 640x480 aspect ratio matches the size passed to createHandler below,
        // so change both together.
        this.cameraView = (CameraViewInterface) ((UVCCameraTextureView) _$_findCachedViewById(R.id.external_video_texture));
        UVCCameraTextureView uVCCameraTextureView = (UVCCameraTextureView) _$_findCachedViewById(R.id.external_video_texture);
        uVCCameraTextureView.setAspectRatio(640, 480);
        Button button = (Button) _$_findCachedViewById(R.id.external_video_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UVCCameraHandler cameraHandler = ExternalVideoActivity.getCameraHandler(ExternalVideoActivity.this);
                // If there is no handler, or the camera is already open, this tap closes and
                // leaves the screen. Otherwise the label flips to "close" before the camera opens,
                // and onCancel resets it if no device connects.
                if (cameraHandler == null || cameraHandler.isOpened()) {
                    Button button2 = (Button) ExternalVideoActivity.this._$_findCachedViewById(R.id.external_video_button);
                    button2.setText(ExternalVideoActivity.this.getString(R.string.open_camera));
                    UVCCameraHandler cameraHandler2 = ExternalVideoActivity.getCameraHandler(ExternalVideoActivity.this);
                    if (cameraHandler2 != null) {
                        cameraHandler2.close();
                    }
                    ExternalVideoActivity.this.finish();
                    return;
                }
                Button button3 = (Button) ExternalVideoActivity.this._$_findCachedViewById(R.id.external_video_button);
                button3.setText(ExternalVideoActivity.this.getString(R.string.close_camera));
                CameraDialog.showDialog(ExternalVideoActivity.this);
            }
        });
        Button button2 = (Button) _$_findCachedViewById(R.id.external_video_record);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UVCCameraHandler cameraHandler = ExternalVideoActivity.getCameraHandler(ExternalVideoActivity.this);
                // Ignored until the camera is open. Each tap toggles recording, and the label
                // always names the next action.
                if (cameraHandler != null && cameraHandler.isOpened()) {
                    UVCCameraHandler cameraHandler2 = ExternalVideoActivity.getCameraHandler(ExternalVideoActivity.this);
                    if (cameraHandler2 == null || cameraHandler2.isRecording()) {
                        UVCCameraHandler cameraHandler3 = ExternalVideoActivity.getCameraHandler(ExternalVideoActivity.this);
                        if (cameraHandler3 != null && cameraHandler3.isRecording()) {
                            Button button3 = (Button) ExternalVideoActivity.this._$_findCachedViewById(R.id.external_video_record);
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
                    Button button4 = (Button) ExternalVideoActivity.this._$_findCachedViewById(R.id.external_video_record);
                    button4.setText(ExternalVideoActivity.this.getString(R.string.stop_recording));
                    UVCCameraHandler cameraHandler5 = ExternalVideoActivity.getCameraHandler(ExternalVideoActivity.this);
                    if (cameraHandler5 != null) {
                        cameraHandler5.startRecording();
                    }
                }
            }
        });
        SeekBar seekBar = (SeekBar) _$_findCachedViewById(R.id.external_video_brightness_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar2, int i2, boolean z) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar2) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar2) {
                // Applied only when the drag ends, so the camera gets one write per gesture rather
                // than one per progress step. The same flag is checked, written, and read back in
                // startPreview, so keep all three in step.
                if (ExternalVideoActivity.isCameraOpened(ExternalVideoActivity.this) && ExternalVideoActivity.isFlagSupported(ExternalVideoActivity.this, -2147483647)) {
                    ExternalVideoActivity externalVideoActivity = ExternalVideoActivity.this;
                    SeekBar seekBar3 = (SeekBar) externalVideoActivity._$_findCachedViewById(R.id.external_video_brightness_seekbar);
                    ExternalVideoActivity.setCameraValue(externalVideoActivity, -2147483647, seekBar3.getProgress());
                }
            }
        });
        SeekBar seekBar2 = (SeekBar) _$_findCachedViewById(R.id.external_video_contrast_seekbar);
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar3, int i2, boolean z) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar3) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar3) {
                // Same rules as brightness. This flag is also read in startPreview.
                if (ExternalVideoActivity.isCameraOpened(ExternalVideoActivity.this) && ExternalVideoActivity.isFlagSupported(ExternalVideoActivity.this, -2147483646)) {
                    ExternalVideoActivity externalVideoActivity = ExternalVideoActivity.this;
                    SeekBar seekBar4 = (SeekBar) externalVideoActivity._$_findCachedViewById(R.id.external_video_contrast_seekbar);
                    ExternalVideoActivity.setCameraValue(externalVideoActivity, -2147483646, seekBar4.getProgress());
                }
            }
        });
        // Monitor is created here but only receives events after register() in onStart.
        this.usbMonitor = new USBMonitor(this, this.connectListener);
        this.cameraHandler = UVCCameraHandler.createHandler(this, this.cameraView, 1, 640, 480, 1);
        // Worker thread is created once. Its id lets postRunnable run inline when already on it.
        // -1 never equals a Java thread id, so any null link forces queueing.
        if (this.handler == null) {
            this.handler = HandlerThreadHandler.createHandler(TAG);
            Handler handler = this.handler;
            Looper looper;
            Thread thread;
            this.handlerThreadId = (handler == null || (looper = handler.getLooper()) == null || (thread = looper.getThread()) == null) ? -1L : thread.getId();
        }
    }

    @Override
    protected void onDestroy() {
        // Fields are nulled after release, so late callbacks fall through their null checks.
        UVCCameraHandler uVCCameraHandler = this.cameraHandler;
        if (uVCCameraHandler != null) {
            uVCCameraHandler.release();
        }
        this.cameraHandler = null;
        USBMonitor uSBMonitor = this.usbMonitor;
        if (uSBMonitor != null) {
            uSBMonitor.destroy();
        }
        this.usbMonitor = null;
        this.cameraView = null;
        if (this.handler != null) {
            this.handler.getLooper().quitSafely();
        }
        this.handler = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Registering here means attach/connect events arrive only while the screen is started.
        super.onStart();
        USBMonitor uSBMonitor = this.usbMonitor;
        if (uSBMonitor != null) {
            uSBMonitor.register();
        }
        CameraViewInterface cameraViewInterface = this.cameraView;
        if (cameraViewInterface != null) {
            cameraViewInterface.onResume();
        }
    }

    @Override
    protected void onStop() {
        // Leaving the screen always closes the camera. After returning, the user opens it again
        // with the button.
        UVCCameraHandler uVCCameraHandler = this.cameraHandler;
        if (uVCCameraHandler != null) {
            uVCCameraHandler.close();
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
     * Wraps the view's SurfaceTexture in a Surface for the camera. Then, on the UI thread, it
     * shows the controls and loads the camera's current brightness and contrast into the seek
     * bars. A failed read is logged and the controls stay visible.
     */
    private final void startPreview() {
        CameraViewInterface cameraViewInterface = this.cameraView;
        SurfaceTexture surfaceTexture = cameraViewInterface != null ? cameraViewInterface.getSurfaceTexture() : null;
        UVCCameraHandler uVCCameraHandler = this.cameraHandler;
        if (uVCCameraHandler != null) {
            uVCCameraHandler.startPreview(new Surface(surfaceTexture));
        }
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Button button = (Button) ExternalVideoActivity.this._$_findCachedViewById(R.id.external_video_record);
                // 0 is View.VISIBLE.
                button.setVisibility(0);
                SeekBar seekBar = (SeekBar) ExternalVideoActivity.this._$_findCachedViewById(R.id.external_video_brightness_seekbar);
                seekBar.setVisibility(0);
                SeekBar seekBar2 = (SeekBar) ExternalVideoActivity.this._$_findCachedViewById(R.id.external_video_contrast_seekbar);
                seekBar2.setVisibility(0);
                try {
                    SeekBar seekBar3 = (SeekBar) ExternalVideoActivity.this._$_findCachedViewById(R.id.external_video_brightness_seekbar);
                    seekBar3.setProgress(ExternalVideoActivity.getCameraValue(ExternalVideoActivity.this, -2147483647));
                    SeekBar seekBar4 = (SeekBar) ExternalVideoActivity.this._$_findCachedViewById(R.id.external_video_contrast_seekbar);
                    seekBar4.setProgress(ExternalVideoActivity.getCameraValue(ExternalVideoActivity.this, -2147483646));
                } catch (Exception e) {
                    AppLog.error(e, "Could not start preview");
                }
            }
        });
    }

    /**
     * Per-id view cache. A null lookup is stored but counts as a miss, so that id is searched
     * again next time.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }

    @Override
    public USBMonitor getUSBMonitor() {
        USBMonitor uSBMonitor = this.usbMonitor;
        return uSBMonitor != null ? uSBMonitor : new USBMonitor(this, this.connectListener);
    }

    @Override
    public void onDialogResult(boolean z) {
        // A cancelled chooser (e.g. no USB camera) opens nothing: the label goes back to "open".
        if (z) connectListener.onCancel(null);
    }

    // Runs the task at once when already on the handler thread, otherwise queues it there.
    protected final synchronized void postRunnable(Runnable runnable, long j) {
        // Null runnable or no worker handler does nothing. A pending copy of the same runnable is
        // removed first, so at most one instance stays queued. A positive delay always goes
        // through the queue. Errors are logged, not thrown.
        if (runnable != null) {
            if (this.handler != null) {
                try {
                    Handler handler = this.handler;
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                    if (j > 0) {
                        Handler handler2 = this.handler;
                        if (handler2 != null) {
                            handler2.postDelayed(runnable, j);
                        }
                    } else {
                        long j2 = this.handlerThreadId;
                        Thread currentThread = Thread.currentThread();
                        if (j2 == currentThread.getId()) {
                            runnable.run();
                        } else {
                            Handler handler3 = this.handler;
                            if (handler3 != null) {
                                handler3.post(runnable);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(e, "Could not queue event");
                }
            }
        }
    }

    /**
     * Without a handler, writes and reads return 0 and no flag is supported.
     */
    private final int setCameraValue(int i, int i2) {
        UVCCameraHandler uVCCameraHandler = this.cameraHandler;
        return uVCCameraHandler != null ? uVCCameraHandler.setValue(i, i2) : 0;
    }

    private final boolean isFlagSupported(int i) {
        UVCCameraHandler uVCCameraHandler = this.cameraHandler;
        return uVCCameraHandler != null && uVCCameraHandler.checkSupportFlag(i);
    }

    private final int getCameraValue(int i) {
        UVCCameraHandler uVCCameraHandler = this.cameraHandler;
        if (uVCCameraHandler != null) {
            return uVCCameraHandler.getValue(i);
        }
        return 0;
    }

    /**
     * False when the handler is gone, so seek bar changes are then dropped.
     */
    private final boolean isCameraOpened() {
        UVCCameraHandler uVCCameraHandler = this.cameraHandler;
        return uVCCameraHandler != null && uVCCameraHandler.isOpened();
    }

    /**
     * Static accessors let the anonymous listeners reach private members.
     */
    public static final int setCameraValue(ExternalVideoActivity activity, int i, int i2) {
        return activity.setCameraValue(i, i2);
    }

    public static final UVCCameraHandler getCameraHandler(ExternalVideoActivity activity) {
        return activity.cameraHandler;
    }

    public static final boolean isFlagSupported(ExternalVideoActivity activity, int i) {
        return activity.isFlagSupported(i);
    }

    public static final int getCameraValue(ExternalVideoActivity activity, int i) {
        return activity.getCameraValue(i);
    }

    public static final boolean isCameraOpened(ExternalVideoActivity activity) {
        return activity.isCameraOpened();
    }

    public static final void startPreview(ExternalVideoActivity activity) {
        activity.startPreview();
    }
}
