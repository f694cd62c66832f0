/*
 * Runs a live camera-streaming screen: it shows the camera preview, captures the microphone, and
 * sends both through a bonding streamer over two channel links. onCreate finds the views, caches
 * colors, detects front and back cameras, builds the two links and checks stored settings. onStart
 * either requests permissions (request code 11) or calls setupCamera, which subscribes to the view
 * model's mobile stream, creates the streamer and media managers, and applies the jitter and
 * bitrate settings. A stream-button tap calls startStreaming; the view model's reply reaches
 * onMobileStreamSuccessful, which starts the streamer. Streamer state callbacks and track
 * start/stop callbacks then update the shared flags, and onStreamStopped resets the UI only once
 * audio, video and streamer have all stopped.
 */
package nl.valraro.wmtlive.ui.camera;

import timber.log.Timber;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.rxkotlin.DisposableKt;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KProperty;

import nl.valraro.wmtlive.R;
import nl.valraro.wmtlive.di.component.AppComponent;
import nl.valraro.wmtlive.di.component.AppComponentHolder;
import nl.valraro.wmtlive.model.MobileStream;
import nl.valraro.wmtlive.ui.AutoFitTextureView;
import nl.valraro.wmtlive.ui.camera.bonding.LinkInfo;
import nl.valraro.wmtlive.ui.camera.manager.CameraPreviewManager;
import nl.valraro.wmtlive.ui.camera.manager.MicrophoneManager;
import nl.valraro.wmtlive.ui.camera.recorder.RecorderConfig;
import nl.valraro.wmtlive.ui.camera.recorder.TrackListener;
import nl.valraro.wmtlive.ui.camera.streamer.AbstractStreamer;
import nl.valraro.wmtlive.ui.camera.streamer.BondingStreamer;
import nl.valraro.wmtlive.ui.camera.streamer.StreamerCallback;
import nl.valraro.wmtlive.ui.decoders.DecoderActivity;
import nl.valraro.wmtlive.ui.videolist.VideoListActivity;

/**
 * The activity listens to its own buttons, to streamer state through onStateChanged, and to audio
 * and video track changes through startTrack and stopTrack. View updates from those callbacks are
 * posted to uiHandler.
 */
public final class CameraNewActivity extends AppCompatActivity implements DialogInterface.OnClickListener, View.OnClickListener, StreamerCallback, TrackListener {

    /**
     * Holds the KProperty for the viewModel delegate, built in the static initializer.
     * getViewModel reads index 0.
     */
    static final KProperty[] delegatedProperties;

    /**
     * Posted to uiHandler by the three failure states in onStateChanged. It shows the message,
     * sets the status to stopped, re-enables the stream button and marks every channel label
     * "alert".
     */
    public final class ErrorToastRunnable implements Runnable {
        private String message;
        public ErrorToastRunnable(String mMsg) {
            message = mMsg;
        }

        @Override
        public void run() {
            // A posted runnable can run after the activity is finishing or destroyed, so it
            // returns without touching the toast or the views.
            if (isFinishing() || isDestroyed())
                return;
            Toast.makeText(CameraNewActivity.this, message, Toast.LENGTH_SHORT).show();
            showStatus(getString(R.string.main_stream_stopped), Color.RED);
            if (streamButton != null) {
                streamButton.setEnabled(true);
            }
            // Bounded by channelCount rather than the array length. onCreate sets channelCount to
            // 2 and fills channelLabels with two labels; before onCreate the count is 0 and the
            // array is empty.
            for (int i = 0; i < channelCount; i++) {
                channelLabels[i].setText("alert");
            }
        }
    }

    /**
     * Singleton created in the static initializer; newIntent delegates to it.
     */
    public static final Companion Companion;

    public static Intent newIntent(Context context) {
        return Companion.newIntent(context);
    }
    private static final int[][] DEFAULT_SIZES = new int[][]{{720, 576}, {720, 576}, {720, 576}, {720, 480}, {720, 480}, {720, 480}};
    /**
     * Log tag used by saveSettings.
     */
    private static String TAG = "MainActivity";

    /**
     * Kotlin lazy holder built in the constructor with CameraViewModelProvider. The view model is
     * created on the first getViewModel call.
     */
    private final Lazy viewModelDelegate;
    /**
     * Holds the mobile-stream subscription made in setupCamera. onStop clears it, so each later
     * setupCamera adds one fresh subscription.
     */
    private final CompositeDisposable disposables;
    /**
     * Preference keys under which saveSettings stores the three mixer percentages.
     */
    private final String normalMicKey;
    private final String ifbMicKey;
    private final String normalHeadKey;
    private final boolean enabled;
    private final String[] requiredPermissions;
    private boolean permissionsGranted;
    /**
     * Mixer levels in percent. applyMicrophoneMixer passes them to setMixerParams in the order
     * head, IFB, mic.
     */
    private int normalMicPercent;
    private int normalHeadPercent;
    private int ifbPercent;
    private int greenColor;
    private int orangeColor;
    private int redColor;
    /**
     * saveSettings writes only while this is true; initSettings resets it to false.
     */
    private boolean settingsChanged;
    private SharedPreferences preferences;
    private TextView cameraButton;
    private boolean hasBackCamera;
    private boolean hasFrontCamera;
    private AutoFitTextureView textureView;
    private ImageView streamButton;
    private ShapeView shapeView;
    private TextView statusLabel;
    private Handler uiHandler;
    private CameraPreviewManager cameraPreviewManager;
    private MicrophoneManager microphoneManager;
    private TextView[] channelLabels;
    private AbstractStreamer streamer;
    /**
     * Decides whether a stream-button tap stops or starts streaming. It becomes true on the
     * ANNOUNCING and STREAMING states, and false on start or stop failure and in onStreamStopped.
     */
    private boolean streaming;
    private boolean cameraReady;
    /**
     * Set and cleared by startTrack and stopTrack. Together with streamerActive, these flags must
     * all be false before onStreamStopped resets the UI.
     */
    private boolean audioRunning;
    private boolean videoRunning;
    /**
     * Set by onPause when it stops a running stream, so that onStreamStopped drops the preview
     * manager once the stop completes. setupCamera resets it to false.
     */
    private boolean releaseOnStop;
    /**
     * True from announcing or streaming until the streamer reports it stopped or failed. While it
     * is true, onKeyDown swallows the listed keys.
     */
    private boolean streamerActive;
    private int channelCount;
    /**
     * Read from the "Mode" preference in setupCamera and passed to setJitter and startStream.
     */
    private int mode;
    private AvailableLinks availableLinks;
    /**
     * Created on first use by findCachedView; maps a view id to its view.
     */
    private HashMap viewCache;

    // Only green, red, magenta and the orange resource update the status label; any other value is
    // ignored.
    private final void showStatus(String msg, int color) {

        Resources resources = getResources();

        // MAGENTA looks up the purple resource on each call, while the other cases use colors
        // cached in onCreate.
        switch (color) {
            case Color.MAGENTA:
                statusLabel.setText(msg);
                statusLabel.setTextColor(resources.getColor(R.color.purple));
                break;
            case Color.GREEN:
                statusLabel.setText(msg);
                statusLabel.setTextColor(greenColor);
                break;

            case Color.RED:
                statusLabel.setText(msg);
                statusLabel.setTextColor(redColor);
                break;
            // This case matches the resource id R.color.orange, not a color value. The ANNOUNCING
            // handler therefore passes R.color.orange itself as the color.
            case R.color.orange:
                statusLabel.setText(msg);
                statusLabel.setTextColor(orangeColor);
                break;
            default:
                break;
        }
    }
    /**
     * Lazy.getValue builds the view model through CameraViewModelProvider on the first call and
     * returns that same instance afterwards.
     */
    private final CameraNewViewModel getViewModel() {
        Lazy delegate = this.viewModelDelegate;
        KProperty property = delegatedProperties[0];
        return (CameraNewViewModel) delegate.getValue();
    }

    /**
     * Prepares the UI and streamer for a new session and then asks the view model for a mobile
     * stream. The actual start happens later in onMobileStreamSuccessful, reached through the
     * subscription made in setupCamera. onClick passes "None" for both host and path.
     */
    private final void startStreaming(String host, String playPath) {
        ((ImageView) findCachedView(R.id.main_btn_stream)).setColorFilter(Color.GRAY);
        Timber.d("startRecording: " + host);
        // The flags are cleared first because the streamer's state callbacks and the track
        // callbacks set them again as each part comes up.
        this.audioRunning = false;
        this.videoRunning = false;
        this.streamerActive = false;
        this.showStatus(this.getString(R.string.main_stream_connecting), Color.RED);
        ImageView button = this.streamButton;
        // The button stays disabled until the ANNOUNCING or STREAMING state, or an error toast,
        // enables it again.
        if (button != null) {
            button.setEnabled(false);
        }

        AbstractStreamer hostStreamer = this.streamer;
        if (hostStreamer != null) {
            hostStreamer.host = host;
        }

        AbstractStreamer pathStreamer = this.streamer;
        if (pathStreamer != null) {
            pathStreamer.path = playPath;
        }

        // Nothing starts unless setupCamera has subscribed since the last onStop cleared the
        // disposables.
        this.getViewModel().loadMobileStream();
    }

    /**
     * Receives the view model's stream through MobileStreamHandler and starts the streamer with
     * the current mode. Without a streamer, nothing happens.
     */
    private final void onMobileStreamSuccessful(MobileStream stream) {
        Timber.d("onMobileStreamSuccessful: " + stream);
        AbstractStreamer current = this.streamer;
        if (current != null) {
            current.startStream(this.mode, stream);
        }

    }

    /**
     * Returns true at the first permission that needs a rationale. An empty array returns false.
     */
    private final boolean shouldShowAnyRationale(String[] permissions) {
        boolean showRationale = false;
        int count = permissions.length;

        for (int index = 0; index < count; ++index) {
            String permission = permissions[index];
            if (this.shouldShowRequestPermissionRationale(permission)) {
                showRationale = true;
                break;
            }
        }

        return showRationale;
    }

    // Resets stored settings that are missing or out of range.
    private final void initSettings() {
        SharedPreferences.Editor editor;
        if (this.preferences != null) {
            editor = this.preferences.edit();
        } else {
            editor = null;
        }

        Integer value;
        if (this.preferences != null) {
            value = this.preferences.getInt("Delay", -1);
        } else {
            value = null;
        }
        // Delay has three valid values, 0 to 2, matching the three jitter branches in setupCamera.
        // A missing value (-1) or a stored 3 is replaced with 0.
        if (value != null && (value.intValue() == -1 || value.intValue() >= 3) && editor != null) {
            editor.putInt("Delay", 0);
        }

        if (this.preferences != null) {
            value = this.preferences.getInt("Max", -1);
        } else {
            value = null;
        }
        // Max is an index into RecorderConfig.bitrates; a missing or too-large index is replaced
        // with 4.
        if (value != null && (value.intValue() == -1 || value.intValue() >= RecorderConfig.bitrates.length) && editor != null) {
            editor.putInt("Max", 4);
        }

        if (this.preferences != null) {
            value = this.preferences.getInt("Format", -1);
        } else {
            value = null;
        }
        // Format is an index into RecorderConfig.resolutions; a missing or too-large index is
        // replaced with 1, the same default setupCamera uses.
        if (value != null && (value.intValue() == -1 || value.intValue() >= RecorderConfig.resolutions.length) && editor != null) {
            editor.putInt("Format", 1);
        }

        // On each create, the mic level is forced to 0 and IFB to 100; only the head level is read
        // from preferences, defaulting to 100. Values saved under the mic and IFB keys are not
        // read back here.
        this.normalMicPercent = 0;
        this.normalHeadPercent = this.preferences.getInt(this.normalHeadKey, 100);
        this.ifbPercent = 100;
        if (editor != null) {
            // apply updates the in-memory preferences at once and writes to disk later, so
            // setupCamera's reads already see the corrected values.
            editor.apply();
        }

        this.settingsChanged = false;
    }

    /**
     * A permission counts as granted only when the check returns PERMISSION_GRANTED. The first
     * permission that fails makes the method return false. An empty array returns true.
     */
    private final boolean hasAllPermissions(String[] permissions) {
        boolean allGranted = false;
        int count = permissions.length;

        boolean granted;
        for (int index = 0; index < count; ++index) {
            String permission = permissions[index];
            Context context = this;
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
            }

            if (!granted) {
                return false;
            }
        }

        allGranted = true;

        return allGranted;
    }

    /**
     * Called before opening DecoderActivity and after a stream start. It persists the three mixer
     * percentages only when settingsChanged is set.
     */
    private final void saveSettings() {
        if (!this.settingsChanged) return;
        Log.d(TAG, "SafeSetings");
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(this.normalMicKey, this.normalMicPercent);
        editor.putInt(this.normalHeadKey, this.normalHeadPercent);
        editor.putInt(this.ifbMicKey, this.ifbPercent);
        editor.apply();
    }

    /**
     * Called in STREAMER_STARTING after the microphone starts, so the levels apply to the running
     * capture.
     */
    private final void applyMicrophoneMixer() {
        if (this.microphoneManager != null) {
            MicrophoneManager mic = this.microphoneManager;
            if (mic != null) {
                mic.setMixerParams(this.normalHeadPercent, this.ifbPercent, this.normalMicPercent);
            }
        }
    }

    /**
     * Always requests every required permission with code 11, the code onRequestPermissionsResult
     * checks before calling setupCamera. The rationale check only decides the value stored in
     * permissionsGranted.
     */
    private final void requestPermissionsIfNeeded() {
        if (this.shouldShowAnyRationale(this.requiredPermissions)) {
            this.permissionsGranted = true;
        } else {
            this.permissionsGranted = false;
        }
        this.requestPermissions(this.requiredPermissions, 11);

    }

    /**
     * Runs on every onStart once permissions are held. It resubscribes to the mobile stream,
     * rebuilds the streamer, sizes the preview, creates new preview and microphone managers,
     * applies jitter and bitrate from preferences, and finally resumes the preview.
     */
    private final void setupCamera() {
        // A Kotlin function object bound to this activity that forwards each emitted MobileStream
        // to onMobileStreamSuccessful. The untyped invoke casts its argument and returns Unit, as
        // Function1 requires. The owner, name and signature describe the referenced method to
        // Kotlin reflection.
        final class MobileStreamHandler extends FunctionReference implements Function1 {
            MobileStreamHandler(CameraNewActivity activity) {
                super(1, activity);
            }

            @Override
            public Object invoke(Object stream) {
                invoke((MobileStream) stream);
                return Unit.INSTANCE;
            }

            public final void invoke(MobileStream stream) {
                ((CameraNewActivity) receiver).onMobileStreamSuccessful(stream);
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(CameraNewActivity.class);
            }

            @Override
            public final String getName() {
                return "onMobileStreamSuccessful";
            }

            @Override
            public final String getSignature() {
                return "onMobileStreamSuccessful(Lnl/valraro/wmtlive/model/MobileStream;)V";
            }
        }

        // Adding the subscription to disposables lets onStop end it. A new one is made on the next
        // start.
        DisposableKt.addTo(this.getViewModel().subscribeMobileStream(new MobileStreamHandler(this)), this.disposables);

        this.releaseOnStop = false;
        this.mode = this.preferences.getInt("Mode", 0);
        Timber.d("Resume " + this.mode);

        this.streamButton.setEnabled(false);
        // availableLinks is set in onCreate, so a BondingStreamer over the two links is normally
        // built here.
        if (this.availableLinks != null) {
            Context context = this;
            StreamerCallback callback = this;
            this.streamer = new BondingStreamer(context, callback, this.availableLinks, this.channelCount);
        } else {
            this.streamer = null;
        }

        Point size = new Point();
        WindowManager windowManager = this.getWindowManager();
        windowManager.getDefaultDisplay().getSize(size);

        int[] res = RecorderConfig.resolutions[this.preferences.getInt("Format", 1)];

        ViewGroup.LayoutParams layoutParams = this.textureView.getLayoutParams();
        int height = size.y;

        // The preview fills the screen height and takes its width from the stream's aspect ratio:
        // width = height × res[0] / res[1]. For example, a screen height of 1080 with a {1280,
        // 720} entry gives 1080 / (720 / 1280) = 1920. The shape view gets the same layout params
        // so it covers the preview exactly.
        layoutParams.width = (int) ((double) height / ((double) res[1] / (double) res[0]));
        layoutParams.height = height;

        this.textureView.setLayoutParams(layoutParams);
        this.shapeView.setLayoutParams(layoutParams);

        try {
            this.streamButton.setEnabled(true);
            this.cameraReady = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // res[0] is the width and res[1] the height, the same order used in the ratio above.
        res = RecorderConfig.resolutions[this.preferences.getInt("Format", 1)];
        if (this.streamer != null) {
            this.streamer.width = res[0];
        }

        if (this.streamer != null) {
            this.streamer.height = res[1];
        }
        // Both managers receive the same two start timestamps, monotonic microseconds and
        // wall-clock milliseconds, giving audio and video one common time origin.
        long startTimeMicros = System.nanoTime() / 1000L;
        long startTimeMillis = System.currentTimeMillis();
        this.cameraPreviewManager = new CameraPreviewManager(this, this, this.streamer, startTimeMicros, startTimeMillis, this.textureView);
        this.microphoneManager = new MicrophoneManager(this, this, this.streamer, startTimeMicros, startTimeMillis, true);
        // The switch-camera button is shown only when the device has both a front and a back
        // camera. Otherwise it is hidden (GONE).
        if (this.hasFrontCamera && this.hasBackCamera) {
            this.cameraButton.setOnClickListener(this);
        } else {
            this.cameraButton.setVisibility(View.GONE);
        }

        // Defaults to 1 here if missing, but initSettings has already rewritten missing or invalid
        // values.
        Integer delay;
        if (this.preferences != null) {
            delay = this.preferences.getInt("Delay", 1);
        } else {
            delay = null;
        }
        // Delay 0, 1 and 2 map to jitter 1000, 2000 and 4000 with the delay index passed along.
        // Any other value leaves the jitter unset.
        if (delay != null && delay.intValue() == 0) {
            if (this.streamer != null) {
                this.streamer.setJitter(1000, 0, this.mode);
            }
        } else if (delay != null && delay.intValue() == 1) {
            if (this.streamer != null) {
                this.streamer.setJitter(2000, 1, this.mode);
            }
        } else if (delay != null && delay.intValue() == 2) {
            if (this.streamer != null) {
                this.streamer.setJitter(4000, 2, this.mode);
            }
        }

        // A too-large index is clamped to the last entry; with six bitrates, for example, a stored
        // 9 becomes 5.
        int maxIndex = this.preferences.getInt("Max", RecorderConfig.bitrates.length - 1);
        if (maxIndex >= RecorderConfig.bitrates.length) {
            maxIndex = RecorderConfig.bitrates.length - 1;
        }

        if (this.streamer != null) {
            this.streamer.setMaxBitRate(RecorderConfig.bitrates[maxIndex]);
        }

        // The preview resumes only after the streamer and both managers are configured.
        if (this.cameraPreviewManager != null) {
            CameraPreviewManager preview = this.cameraPreviewManager;
            if (preview != null) {
                preview.resume();
            }
        }
    }

    /**
     * Greys nothing: it tints the button red and disables it. onStreamStopped enables it
     * again once the streamer and both tracks have reported that they stopped.
     */
    private final void stopStreamingUi() {
        ((ImageView) findCachedView(R.id.main_btn_stream)).setColorFilter(Color.RED);
        this.showStatus(this.getString(R.string.main_stream_stopping), Color.RED);
        ImageView button = this.streamButton;
        if (button != null) {
            button.setEnabled(false);
        }

        // The streamer is stopped first. Its STREAMER_STOPPED callback and the tracks' stopTrack
        // callbacks later post onStreamStopped.
        AbstractStreamer current = this.streamer;
        if (current != null) {
            current.stop();
        }

        // Both managers are used without a null check, so setupCamera must have run first.
        this.cameraPreviewManager.stopRecording();

        this.microphoneManager.stop();

        this.getViewModel().stopStreaming();

    }

    /**
     * Can be posted several times per stop: once per stopped track and once for STREAMER_STOPPED.
     * Only the call that finds audio, video and streamer all stopped resets the flags and UI. When
     * onPause set releaseOnStop, it also drops the preview manager, and the next setupCamera
     * builds a new one.
     */
    private final void onStreamStopped() {

        if (this.audioRunning || this.videoRunning || this.streamerActive)
            return;
        this.streaming = false;

        if (this.streamButton != null) {
            this.streamButton.setEnabled(true);
        }

        this.showStatus(getString(R.string.main_stream_stopped), Color.RED);

        if (this.cameraPreviewManager == null)
            return;
        if (!this.releaseOnStop)
            return;
        this.cameraPreviewManager = null;
    }

    /**
     * Looks each id up with findViewById once and stores the result. A stored null is looked up
     * again next time, because get returns null for it too.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Translates streamer states into flag changes, media start or stop, and UI updates. View
     * changes are posted through uiHandler.
     */
    @Override
    public void onStateChanged(StreamerState state, String message) {

        Handler handler;
        switch (state) {
            // Posts the error toast, clears the streaming flags, and stops only the tracks that
            // are running. Their stopTrack callbacks then post onStreamStopped.
            case STREAMER_START_FAILED: {
                Timber.d("streamer failed");

                String text = message;
                // An empty message falls back to the matching error string resource.
                if (message.length() == 0) {
                    text = getString(R.string.error_stream_start);
                }
                handler = uiHandler;

                if (handler != null) {
                    handler.post(new ErrorToastRunnable(text));
                }

                this.streaming = false;
                this.streamerActive = false;
                if (this.videoRunning)
                    cameraPreviewManager.stopRecording();

                if (this.audioRunning)
                    microphoneManager.stop();
                break;
            }

            case STREAMER_STOPPING:
                Timber.d("streamer stopping");
                break;

            // Clears streamerActive and stops the running tracks, then posts onStreamStopped. If a
            // track has not yet reported its stop, that call returns early, and the track's own
            // stopTrack post finishes the reset.
            case STREAMER_STOPPED:
                Timber.d("streamer stopped");
                this.streamerActive = false;
                if (this.videoRunning && cameraPreviewManager != null) {
                    cameraPreviewManager.stopRecording();
                }

                Timber.d("camera stopped");
                if (this.audioRunning && microphoneManager != null) {
                    microphoneManager.stop();
                }

                Timber.d("MicrophoneManager stopped " + uiHandler);
                handler = uiHandler;

                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            Timber.d("postRunnable");
                            onStreamStopped();
                        }
                    });
                }

                break;

            // The flags are set right away; the button and green status follow through the posted
            // runnable.
            case STREAMER_STREAMING:
                Timber.d("streamer isStreaming");
                handler = uiHandler;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            ImageView streamButton = CameraNewActivity.this.streamButton;
                            streamButton.setEnabled(true);
                            CameraNewActivity.this.showStatus(getString(R.string.main_stream_streaming), Color.GREEN);
                        }
                    });
                }
                this.streamerActive = true;
                this.streaming = true;
                break;

            // Starts video recording before handing the streamer the preview's video recorder as
            // its listener, then starts the microphone and applies the mixer levels to it.
            case STREAMER_STARTING:
                Timber.d("streamer starting");
                // Gives the microphone manager the streamer's return URL, or null when
                // there is no streamer.
                if (this.microphoneManager != null) {
                    AbstractStreamer current = this.streamer;
                    microphoneManager.returnUrl = current != null ? current.getReturnUrl() : null;
                }

                Timber.d("START CAMERA");
                if (this.cameraPreviewManager != null) {
                    CameraPreviewManager preview = this.cameraPreviewManager;
                    if (preview != null) {
                        preview.startRecording();
                    }
                }

                if (this.streamer != null) {
                    AbstractStreamer current = this.streamer;
                    CameraPreviewManager preview = this.cameraPreviewManager;
                    current.setListener(preview != null ? preview.getVideoRecorder() : null);
                }

                if (this.microphoneManager != null) {
                    MicrophoneManager mic = this.microphoneManager;
                    if (mic != null) {
                        mic.start();
                    }
                }

                this.applyMicrophoneMixer();
                break;

            // Same handling as STREAMING, but the status shows the announcing text in orange.
            case STREAMER_ANNOUNCING:
                handler = uiHandler;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            ImageView streamButton = CameraNewActivity.this.streamButton;
                            streamButton.setEnabled(true);
                            CameraNewActivity.this.showStatus(getString(R.string.main_stream_announcing), R.color.orange);
                        }
                    });
                }

                this.streamerActive = true;
                this.streaming = true;
                break;

            // Mirrors the start-failure case, with the stop-failure default message.
            case STREAMER_STOP_FAILED: {
                Timber.d("streamer stop failed");

                String text = message;
                if (message.length() == 0) {
                    text = getString(R.string.error_stream_stop);
                }
                handler = uiHandler;

                if (handler != null) {
                    handler.post(new ErrorToastRunnable(text));
                }

                this.streaming = false;
                this.streamerActive = false;
                if (this.videoRunning)
                    cameraPreviewManager.stopRecording();

                if (this.audioRunning)
                    microphoneManager.stop();
                break;
            }

            // Only the toast is shown; streaming and the tracks are left as they are, so the next
            // button tap still goes to stopStreamingUi.
            case STREAMER_RUNNING_FAILED: {
                Timber.d("streamer running failed");

                String text = message;
                if (message.length() == 0) {
                    text = getString(R.string.error_stream_continue);
                }
                handler = uiHandler;

                if (handler != null) {
                    handler.post(new ErrorToastRunnable(text));
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Called when a recorder reports that a track started; the flags it sets hold off
     * onStreamStopped.
     */
    @Override
    public void startTrack(TrackType type) {
        Timber.d("recorderStarted Audio/Video " + type);

        switch (type) {
            case VIDEO:
                this.videoRunning = true;
                break;
            case AUDIO:
                this.audioRunning = true;
                break;
            default:
                break;
        }
    }

    /**
     * Each stopped track posts its own onStreamStopped check, so the last part to stop triggers
     * the UI reset.
     */
    @Override
    public void stopTrack(TrackType type) {
        Timber.d("recorderStopped Audio/Video " + type);

        switch (type) {
            case VIDEO:
                this.videoRunning = false;
                break;
            case AUDIO:
                this.audioRunning = false;
                break;
            default:
                break;
        }

        Handler handler = this.uiHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    onStreamStopped();
                }
            });
        }

    }

    /**
     * Dialog clicks are only logged.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Timber.d("onClick DialogInterface");
    }

    /**
     * The settings button saves the mixer settings and opens DecoderActivity. The stream button
     * stops a running stream, starts one once setupCamera has set cameraReady, and otherwise shows
     * a toast.
     */
    @Override
    public void onClick(View v) {

        if (v == findCachedView(R.id.main_btn_settings)) {
            this.saveSettings();
            Context context = this;
            Intent intent = new Intent(context, DecoderActivity.class);
            startActivity(intent);
        } else if (v == streamButton) {
            if (this.streaming) {
                this.stopStreamingUi();
            } else if (this.cameraReady) {
                startStreaming("None", "None");
                this.saveSettings();
            } else {
                Context context = this;
                String text = "Unable to start isStreaming";
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }
        }

    }

    /**
     * The order matters here: the layout is set before any view lookup, and the colors and
     * uiHandler exist before the LinkInfo objects receive them. Preferences are opened before
     * initSettings reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Timber.d("onCreate: currentThread " + Thread.currentThread());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_old);

        Resources resources = this.getResources();
        this.greenColor = resources.getColor(R.color.green);
        this.orangeColor = resources.getColor(R.color.orange);
        this.redColor = resources.getColor(R.color.red);

        // The screen stays on during preview and streaming.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Created on the main thread, so runnables posted from the streamer and track callbacks
        // run on the UI thread.
        this.uiHandler = new Handler();
        this.textureView = (AutoFitTextureView) findViewById(R.id.main_sur_texture);
        this.streamButton = (ImageView) findViewById(R.id.main_btn_stream);

        if (this.streamButton != null) {
            this.streamButton.setOnClickListener(this);
        }

        ImageView settingsButton = (ImageView) findCachedView(R.id.main_btn_settings);
        if (settingsButton != null) {
            settingsButton.setOnClickListener(this);
        }

        this.statusLabel = (TextView) findViewById(R.id.main_lbl_status);
        this.shapeView = (ShapeView) findViewById(R.id.main_view_shape);
        if (this.textureView != null) {
            this.textureView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    boolean handled;
                    CameraPreviewManager preview = CameraNewActivity.this.cameraPreviewManager;
                    if (preview != null) {
                        handled = preview.focusAtPoint(view, motionEvent);
                    } else {
                        handled = false;
                    }

                    return handled;
                }
            });
        }

        ((ImageView) findCachedView(R.id.record_video_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = VideoListActivity.Companion.createIntent(CameraNewActivity.this);
                CameraNewActivity.this.startActivity(intent);
            }
        });


        // Two channels, with link ids 1 and 2, each bound to its own label and the cached status
        // colors.
        this.channelCount = 2;
        TextView channel1 = (TextView) findCachedView(R.id.main_lbl_channel1);
        TextView channel2 = (TextView) findCachedView(R.id.main_lbl_channel2);
        this.channelLabels = new TextView[]{channel1, channel2};
        Context context = this;
        LinkInfo firstLink = new LinkInfo((byte) 1, context, this.channelLabels[0], this.uiHandler, this.greenColor, this.orangeColor, this.redColor);
        LinkInfo secondLink = new LinkInfo((byte) 2, context, this.channelLabels[1], this.uiHandler, this.greenColor, this.orangeColor, this.redColor);
        this.availableLinks = new AvailableLinks(firstLink, secondLink);
        this.cameraButton = (TextView) this.findViewById(R.id.main_btn_cam);
        this.hasFrontCamera = false;
        this.hasBackCamera = false;
        // Checks every camera index with the legacy Camera API; either facing flag can be set by
        // any of the cameras.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();

        for (int cameraIndex = 0; cameraIndex < numberOfCameras; ++cameraIndex) {
            Camera.getCameraInfo(cameraIndex, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                this.hasFrontCamera = true;
            }

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                this.hasBackCamera = true;
            }
        }

        this.preferences = this.getSharedPreferences("CameraSettings", Context.MODE_PRIVATE);
        this.initSettings();
        Timber.d("onCreate finished");
    }

    // While the streamer is active, system and navigation keys are swallowed.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.streamerActive && (keyCode == KeyEvent.KEYCODE_CALL || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_SETTINGS)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {

        Timber.d("onPause");

        if (this.cameraPreviewManager != null) {
            CameraPreviewManager preview = this.cameraPreviewManager;
            if (preview != null) {
                preview.pause();
            }
        }

        super.onPause();

        if (this.streaming) {
            this.releaseOnStop = true;
            this.stopStreamingUi();
        } else if (this.cameraPreviewManager != null) {
            try {
                CameraPreviewManager preview = this.cameraPreviewManager;
                if (preview != null) {
                    preview.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.cameraPreviewManager = null;
        }

    }

    /**
     * Checks the current grant state of each permission with hasAllPermissions rather than reading
     * grantResults. If any is denied, nothing happens until the next onStart asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 11 && this.hasAllPermissions(permissions)) {
            this.setupCamera();
        }

    }

    /**
     * On every start, the activity either asks for permissions or sets up the camera, so a return
     * from another activity rebuilds the streamer and managers.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (!this.hasAllPermissions(this.requiredPermissions)) {
            this.requestPermissionsIfNeeded();
        } else {
            this.setupCamera();
        }

    }

    /**
     * clear disposes the subscription but keeps the composite usable, so setupCamera can add to it
     * on the next start.
     */
    @Override
    protected void onStop() {
        this.disposables.clear();

        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplied on every focus gain because the system clears these flags, for example after a
        // dialog or a swipe. 5894 is immersive sticky full screen with hidden navigation, and
        // older versions fall back to low profile.
        if (hasFocus) {
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            int flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags = 5894;
            } else {
                flags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            decorView.setSystemUiVisibility(flags);
        }

    }

    static {
        PropertyReference1Impl viewModelProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CameraNewActivity.class), "viewModel", "getViewModel()Lnl/valraro/wmtlive/ui/camera/CameraNewViewModel;");
        delegatedProperties = new KProperty[] {Reflection.property1(viewModelProperty)};
        Companion = new Companion(null);
    }

    /**
     * newIntent builds an explicit intent for this activity.
     */
    public static final class Companion {
        public final Intent newIntent(Context context) {
            return new Intent(context, CameraNewActivity.class);
        }

        private Companion() {
        }

        /**
         * The marker-parameter constructor delegates to the private one; the static initializer
         * calls it with null.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Wires the lazy view model to the application component and lists the six permissions that
     * onStart checks. channelLabels starts empty until onCreate fills it.
     */
    public CameraNewActivity() {
        AppComponent appComponent = AppComponentHolder.INSTANCE.getAppComponent();
        this.viewModelDelegate = LazyKt.lazy(new CameraViewModelProvider(this, appComponent));
        this.disposables = new CompositeDisposable();
        this.normalMicKey = "NMIC_PERC_KEY";
        this.ifbMicKey = "IFB_PERC_KEY";
        this.normalHeadKey = "NHEAD_PERC_KEY";
        this.enabled = true;
        this.channelLabels = new TextView[0];
        this.requiredPermissions = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_NETWORK_STATE"};
    }
}
