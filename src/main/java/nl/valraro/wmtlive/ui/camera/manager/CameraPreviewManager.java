/*
 * Opens one Camera2 device, shows its preview on a TextureView and also feeds the same frames to a
 * YUV ImageReader, whose listener copies each image's three planes into a FrameData with a
 * smoothed timestamp and hands it to a VideoRecorder while recording is on. The start order is:
 * resume starts the background thread and opens the camera (at once, or when the surface becomes
 * available); onOpened in deviceStateCallback builds the session; onConfigured then starts the
 * repeating preview request. pause and stop close the camera and then end the thread. cameraLock
 * keeps an open and a close from overlapping, and focusAtPoint works with captureListener to run
 * tap-to-focus on the shared requestBuilder.
 */
package nl.valraro.wmtlive.ui.camera.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import util.log.AppLog;
import nl.valraro.wmtlive.ui.AutoFitTextureView;
import nl.valraro.wmtlive.ui.camera.encoder.FrameEncoder;
import nl.valraro.wmtlive.ui.camera.recorder.FrameData;
import nl.valraro.wmtlive.ui.camera.recorder.PacketPool;
import nl.valraro.wmtlive.ui.camera.recorder.RecorderConfig;
import nl.valraro.wmtlive.ui.camera.recorder.TrackListener;
import nl.valraro.wmtlive.ui.camera.recorder.VideoRecorder;

public class CameraPreviewManager {

    private static final String TAG = "CameraManager";
    /**
     * Tag put on the AF start capture so captureListener can tell its completion apart from the
     * cancel capture that precedes it.
     */
    private static final String FOCUS_TAG = "FOCUS_TAG";
    /**
     * Chooses which of the two ids found by the constructor getCameraId returns; facing starts as
     * CAMERA_BACK.
     */
    public enum CameraFacing {
        CAMERA_FRONT,
        CAMERA_BACK
    }
    /**
     * Number of deviation samples collected in updateFrameTimestamp before expectedFrameTime is
     * corrected; only indexes 0 to 29 of frameTimeDeltas are filled.
     */
    private static final int NUM_FRAME_TIME_DELTAS = 30;
    /**
     * Read by the image listener on the background thread to decide whether a frame is enqueued;
     * set by startRecording and stopRecording.
     */
    private boolean recording = false;
    /**
     * Taken from RecorderConfig.resolutions at the index stored under "Format" in the
     * CameraSettings preferences, read on each openCamera.
     */
    private int previewWidth;
    private int previewHeight;

    private CameraManager cameraManager;
    /**
     * The first id reported for each lens facing; stays null when the device has no camera of that
     * facing.
     */
    private String backCameraId = null;
    private String frontCameraId = null;
    private CameraFacing facing = CameraFacing.CAMERA_BACK;
    private CameraDevice cameraDevice;
    private AutoFitTextureView textureView;
    private Context context;
    private CameraCharacteristics characteristics;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder requestBuilder;
    private boolean autoFocusRegionSupported;
    /**
     * True from the moment focusAtPoint queues its two captures until a capture carrying
     * captureListener completes or fails, which blocks overlapping taps.
     */
    private boolean focusLocked = false;
    private SharedPreferences preferences;
    /**
     * previewSize and configuredSize are the same object, built from the chosen format size; it
     * sets the texture buffer, the ImageReader size and the FrameData dimensions.
     */
    private Size previewSize;
    private Size configuredSize;
    private int formatWidth;
    private int formatHeight;

    /**
     * Combined in updateFrameTimestamp as System.nanoTime() / 1000 - clockBase + clockOffset, so
     * both are in microseconds.
     */
    private long clockBase;
    private long clockOffset;

    /**
     * Timing state of updateFrameTimestamp, touched only from the image listener after
     * resetFrameStats has run in the constructor.
     */
    private long[] frameTimeDeltas;
    private int sampleIndex;
    private long previousFrameTime;
    private long expectedFrameTime;
    private long currentFrameTime;
    private boolean flashSupported;
    private int frameDurationUs;
    private int frameCount;

    /**
     * Runs the image listener, the session state callback and the preview and focus captures; null
     * before resume and after stopBackgroundThread has joined.
     */
    private Handler backgroundHandler;

    private VideoRecorder videoRecorder;
    private ImageReader imageReader;
    private TrackListener trackListener;
    private PacketPool packetPool;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * recorder start and stop runnables run there.
     */
    private Handler uiHandler = new Handler();

    private HandlerThread backgroundThread;
    /**
     * One permit: held from the start of an open until deviceStateCallback reports a result, and
     * taken again by closeCamera.
     */
    private Semaphore cameraLock = new Semaphore(1);
    /**
     * A new instance is made in every openCamera and released in closeCamera.
     */
    private MediaRecorder mediaRecorder;

    /**
     * Null until startRecording, and again once the runnable posted by stopRecording has run.
     */
    public FrameEncoder getVideoRecorder() {
        return videoRecorder;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public PacketPool getPacketPool() {
        return packetPool;
    }


    /**
     * Scans every camera id once and keeps the first front and first back lens; a
     * CameraAccessException while listing or reading characteristics becomes a RuntimeException.
     */
    public CameraPreviewManager(Context context, TrackListener trackListener, PacketPool packetPool, long clockBase,
                                long clockOffset, AutoFitTextureView textureView) {

        this.context = context;
        this.trackListener = trackListener;
        this.packetPool = packetPool;
        this.clockBase = clockBase;
        this.clockOffset = clockOffset;
        this.textureView = textureView;

        preferences = this.context.getSharedPreferences("CameraSettings", Context.MODE_PRIVATE);
        previousFrameTime = 0;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer characteristic = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (characteristic == CameraCharacteristics.LENS_FACING_FRONT && frontCameraId == null) {
                    frontCameraId = cameraId;
                } else if (characteristic == CameraCharacteristics.LENS_FACING_BACK && backCameraId == null) {
                    backCameraId = cameraId;
                }
            }
        } catch (CameraAccessException e) {
            throw new RuntimeException("cameramanager getCameraIdList failed");
        }
        resetFrameStats();
    }

    /**
     * frameDurationUs is 1000000 / 30 = 33333 microseconds with integer division, matching the
     * fixed 30 to 30 fps range requested in createPreviewSession.
     */
    private void resetFrameStats() {
        frameTimeDeltas = new long[32];
        sampleIndex = 0;
        expectedFrameTime = 0;
        previousFrameTime = 0;
        currentFrameTime = 0;
        frameDurationUs = 1000000 / 30;
        frameCount = 0;
    }

    /**
     * width and height are the view's size and only feed configureTransform; the capture size
     * comes from preferences, with index 0 when "Format" is unset.
     */
    public void openCamera(int width, int height) {
        try {
            Log.d(TAG, "tryAcquire");
            // Released by deviceStateCallback, or below when the open fails, so closeCamera blocks
            // until a pending open has reported opened, disconnected or error.
            if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            String cameraId = getCameraId();

            characteristics = cameraManager.getCameraCharacteristics(cameraId);
            int[] previewResolution = RecorderConfig.resolutions[preferences.getInt("Format", 0)];

            previewWidth = previewResolution[0];
            previewHeight = previewResolution[1];

            // The Boolean is unboxed, so a missing value throws NullPointerException, which the
            // handler below turns into a RuntimeException after giving back the lock.
            flashSupported = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

            formatWidth = previewWidth;
            formatHeight = previewHeight;

            configuredSize = new Size(formatWidth, formatHeight);
            previewSize = configuredSize;

            int orientation = context.getResources().getConfiguration().orientation;
            AppLog.info("PREVIEW SIZE " + previewSize.getWidth() + " jeigt " + previewSize.getHeight() + " orientation " + orientation);

            // Landscape keeps width to height, while portrait swaps them, so 1280x720 gives the
            // view a ratio of 720 to 1280.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
            } else {
                textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
            }
            configureTransform(width, height);

            mediaRecorder = new MediaRecorder();
            // With a null handler, deviceStateCallback is delivered on the looper of the calling
            // thread, and that callback is what releases cameraLock.
            cameraManager.openCamera(cameraId, deviceStateCallback, null);

        } catch (CameraAccessException e) {
            // The open never started, so no callback will release the permit; it is released here
            // before rethrowing.
            cameraLock.release();
            throw new RuntimeException("Cannot access the camera.");
        } catch (NullPointerException e) {
            cameraLock.release();
            throw new RuntimeException("Camera2API is used but not supported");
        } catch (InterruptedException e) {
            // The permit was not acquired when tryAcquire is interrupted, so nothing is released.
            throw new RuntimeException("Interrupted while trying to lock camera opening.");
        } catch (SecurityException e) {
            cameraLock.release();
            throw new RuntimeException("Interrupted camera access permission not granted " + e.toString());
        }
    }

    /**
     * Returns without doing anything until onOpened has stored the device; otherwise it builds a
     * preview request that targets both the texture surface and a YUV ImageReader of the same
     * size, and then creates the session asynchronously.
     */
    private void createPreviewSession() {
        if (null == cameraDevice || null == previewSize) {
            return;
        }
        Surface surface;
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            assert texture != null;
            // Makes the texture buffer match the size the camera will output, so the preview and
            // the ImageReader frames have the same dimensions.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            MeteringRectangle[] ranges = requestBuilder.get(CaptureRequest.CONTROL_AF_REGIONS);

            // Only when the template already carries AF regions are they written back, AF switched
            // to AUTO and the region flag set; otherwise the template's AF mode stays.
            if (ranges != null
                    && ranges.length > 0) {
                requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, ranges);
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,CameraMetadata.CONTROL_AF_MODE_AUTO);
                autoFocusRegionSupported = true;
            }

            requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,new Range<>(30, 30));

            surface = new Surface(texture);

            imageReader = ImageReader.newInstance(previewSize.getWidth(),
                    previewSize.getHeight(),
                    ImageFormat.YUV_420_888,
                    4); // number of images accessible in the ImageReader

            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // acquireLatestImage drops older queued images, so a slow listener skips
                    // frames instead of using up the four buffers; it returns null when none is
                    // ready.
                    Image image = imageReader.acquireLatestImage();
                    if (image == null) {
                        return;
                    }

                    // Planes are Y, U and V in that order for YUV_420_888; each copy takes the
                    // buffer's full capacity, row padding included.
                    ByteBuffer buffer0 = image.getPlanes()[0].getBuffer();
                    ByteBuffer buffer1 = image.getPlanes()[1].getBuffer();
                    ByteBuffer buffer2 = image.getPlanes()[2].getBuffer();

                    FrameData frameData = new FrameData();
                    frameData.yData = new byte[buffer0.capacity()];
                    buffer0.get(frameData.yData, 0, buffer0.capacity());

                    frameData.uData = new byte[buffer1.capacity()];
                    buffer1.get(frameData.uData, 0, buffer1.capacity());

                    frameData.vData = new byte[buffer2.capacity()];
                    buffer2.get(frameData.vData, 0, buffer2.capacity());

                    // Strides are read from the U plane and stand for both chroma planes; width
                    // and height are halved to the 4:2:0 chroma size, so 1280x720 gives 640x360.
                    frameData.pixelStride = image.getPlanes()[1].getPixelStride();
                    frameData.rowStride = image.getPlanes()[1].getRowStride();
                    frameData.width = previewSize.getWidth() / 2;
                    frameData.height = previewSize.getHeight() / 2;
                    // Runs for every image, even when not recording, so the timestamp grid keeps
                    // advancing between recordings.
                    updateFrameTimestamp();
                    frameData.timestamp = currentFrameTime;

                    if (recording && videoRecorder != null) {
                        videoRecorder.enqueueFrame(frameData);
                    }
                    // Closing returns the buffer to the reader; it comes after the copies because
                    // the plane ByteBuffers belong to the image.
                    image.close();
                }
            }, backgroundHandler);

            // Each target of the request must also be one of the session outputs listed below.
            requestBuilder.addTarget(surface);
            requestBuilder.addTarget(imageReader.getSurface());

            List<Surface> outputSurfaces = new ArrayList<Surface>();
            outputSurfaces.add(surface);
            outputSurfaces.add(imageReader.getSurface());

            // onConfigured stores the session and starts the repeating request; on failure only a
            // toast is shown and no preview runs.
            cameraDevice.createCaptureSession(outputSurfaces,
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            captureSession = session;
                            startPreview();
                        }
                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            if (context != null) {
                                Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, backgroundHandler
            );
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void startBackgroundThread() {
        AppLog.debug("startBackgroundThread");
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        AppLog.debug("stopBackgroundThread");
        if (backgroundThread != null) {
            // The handler fields are cleared only after join returns; an interrupt leaves them
            // set. The image reader is closed once its listener's thread has ended.
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                if (null != imageReader) {
                    imageReader.close();
                }
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the thread first because createPreviewSession hands backgroundHandler to the
     * ImageReader and the session; if the texture is not ready yet, the open waits for
     * onSurfaceTextureAvailable.
     */
    public void resume() {
        startBackgroundThread();
        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(),textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(surfaceListener);
        }
    }

    /**
     * Repeats the preview request built in createPreviewSession with no capture listener, so only
     * focus captures ever reach captureListener.
     */
    private void startPreview() {
        if (null == cameraDevice) {
            return;
        }
        try {
            requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);

            captureSession.setRepeatingRequest(requestBuilder.build(),null, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no camera with the chosen facing was found by the constructor.
     */
    private String getCameraId() {
        return facing == CameraFacing.CAMERA_BACK ? backCameraId:frontCameraId;
    }

    /**
     * Needs an Activity as context for the display rotation; in rotations 0 and 180 an identity
     * matrix is set, which clears any earlier transform.
     */
    private void configureTransform(int width, int height) {
        if (null == textureView || null == previewSize || null == context) {
            return;
        }
        int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewSize = new RectF(0, 0, width, height);
        // Buffer width and height are swapped, so the rectangle has the preview's dimensions
        // rotated by 90 degrees.
        RectF bufferSize = new RectF(0, 0, previewSize.getHeight(),previewSize.getWidth());
        float centerX = viewSize.centerX();
        float centerY = viewSize.centerY();

        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation){
            bufferSize.offset(centerX - bufferSize.centerX(), centerY - bufferSize.centerY());
            matrix.setRectToRect(viewSize, bufferSize, Matrix.ScaleToFit.FILL);
            // The larger ratio fills the view and crops the excess: a 1920x1080 view over a
            // 1280x720 preview gives max(1080/720, 1920/1280) = 1.5.
            float scale = Math.max((float) height / previewSize.getHeight(), (float) width / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // ROTATION_90 (1) rotates by -90 degrees and ROTATION_270 (3) by +90 degrees around
            // the view centre.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        textureView.setTransform(matrix);
    }

    /**
     * Puts frames on a fixed 30 fps grid: the first frame keeps its measured time, and each later
     * frame gets expectedFrameTime, which then moves on by frameDurationUs. Example: first measure
     * 1000000 gives expected 1033333; a second measure of 1040000 logs 6667, is stamped 1033333,
     * and moves expected to 1066666.
     */
    private void updateFrameTimestamp() {
        long timestampNow = System.nanoTime() / 1000; // microseconds
        long frameTime = timestampNow - clockBase + clockOffset;
        if (previousFrameTime == 0) {
            expectedFrameTime = frameTime + frameDurationUs;
            currentFrameTime = frameTime;
        } else {
            // Deviation of this frame from its expected time
            frameTimeDeltas[sampleIndex] = frameTime - expectedFrameTime;
            sampleIndex++;
            currentFrameTime = expectedFrameTime;
            // Reached on the 31st frame, then every 30 frames; maxDelta is gathered alongside but
            // only minDelta steers the grid.
            if (sampleIndex >= NUM_FRAME_TIME_DELTAS) {
                long minDelta = frameDurationUs * 100L;
                long maxDelta = frameDurationUs * -100L;
                for (int i = 0; i < NUM_FRAME_TIME_DELTAS; i++) {
                    if (frameTimeDeltas[i] < minDelta) {
                        minDelta = frameTimeDeltas[i];
                    }
                    if (frameTimeDeltas[i] > maxDelta) {
                        maxDelta = frameTimeDeltas[i];
                    }
                }
                // If even the earliest frame was late, the grid moves later by that minimum, e.g.
                // by 2000 when all 30 deltas were at least 2000.
                if (minDelta > 0) {
                    expectedFrameTime += minDelta;
                } else if (minDelta < 0 && minDelta < -frameDurationUs) {
                    // When some frame came more than one frame early, the first correction
                    // (frameCount 30) jumps by the full minimum, and later ones (frameCount 60
                    // onward) step back only half a frame, 16666.
                    if (frameCount >= 45) {
                        expectedFrameTime -= frameDurationUs / 2;
                    } else {
                        expectedFrameTime += minDelta;
                    }
                }
                sampleIndex = 0;
            }
            expectedFrameTime += frameDurationUs;
        }
        frameCount++;
        previousFrameTime = currentFrameTime;
    }

    /**
     * Closes the camera before ending the thread that receives its callbacks and images; stop runs
     * the same steps.
     */
    public void pause() {
        AppLog.debug("onPause");
        closeCamera();
        stopBackgroundThread();
    }

    public void stop() {
        AppLog.debug("stopPreview");
        closeCamera();
        stopBackgroundThread();
    }

    /**
     * acquire waits with no timeout, so a close started during a pending open blocks until
     * deviceStateCallback reports the open's result; the session is closed before the device.
     */
    private void closeCamera() {
        try {
            cameraLock.acquire();
            closeCaptureSession();
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (null != mediaRecorder) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        } finally {
            cameraLock.release();
        }
    }

    private void closeCaptureSession() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }

    /**
     * All three callbacks release cameraLock; onOpened releases it only after createPreviewSession
     * has asked for the session, so a waiting close cannot drop the device during that step.
     */
    private CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            createPreviewSession();
            cameraLock.release();
            if (null != textureView) {
                configureTransform(textureView.getWidth(), textureView.getHeight());
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            cameraLock.release();
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            cameraLock.release();
            camera.close();
            cameraDevice = null;

            // An error ends the hosting Activity, which requires the context to be an Activity.
            if (null != context) {
                ((Activity) context).finish();
            }
        }
    };

    /**
     * Only availability opens the camera; returning true from destroyed lets the TextureView
     * release its SurfaceTexture.
     */
    private TextureView.SurfaceTextureListener surfaceListener =
            new TextureView.SurfaceTextureListener() {

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    openCamera(width, height);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
    };


    /**
     * Reads the AF region limit on each call; the Integer is unboxed, so a missing value throws.
     */
    private boolean isAutoFocusRegionSupported() {
        return characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) >= 1;
    }
    /**
     * Clears focusLocked on every completion or failure, including the untagged cancel capture;
     * for the tagged start capture it sets the trigger back to IDLE and resumes the repeating
     * preview.
     */
    private CameraCaptureSession.CaptureCallback captureListener = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureCompleted(
                CameraCaptureSession session,
                CaptureRequest request,
                TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);

            focusLocked = false;

            if (request.getTag() != null
                    && request.getTag().equals(FOCUS_TAG)) {

                //the focus trigger is complete -
                //resume repeating (preview surface will get frames), clear AF trigger

                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                try {
                    // This repeating request carries FOCUS_TAG, but it is sent without a listener,
                    // so its frames never return here and do not trigger the reset again.
                    captureSession.setRepeatingRequest(requestBuilder.build(), null, null);
                } catch (CameraAccessException e) {
                    AppLog.error("failed clearing focus trigger " + e.toString());
                }
            }
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            Log.e(TAG, "Manual AF failure: " + failure);
            focusLocked = false;
        }
    };

    /**
     * Returns false while a focus capture is pending or before the session exists; otherwise it
     * queues a cancel capture and a tagged AF start capture and returns true once both are queued.
     */
    public boolean focusAtPoint(View view, MotionEvent motionEvent) {
        if (focusLocked) {
            Log.d(TAG, "Manual focus already engaged");
            return false;
        }

        if (null == this.captureSession) {
            Log.d(TAG, "preview session is null");
            return false;
        }

        Rect rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        // The axes are swapped for a portrait view over a landscape sensor: a tap at (540, 960) in
        // a 1080x1920 view on a 4000x3000 array gives x 2000 and y 1500, so the area starts at
        // (1850, 1350).
        int y = (int) ((motionEvent.getX() / (float) view.getWidth()) * (float) rect.height());
        int x = (int) ((motionEvent.getY() / (float) view.getHeight()) * (float) rect.width());
        // The left and top edges are clamped at zero, while the 300x300 size is fixed; the weight
        // is one below the maximum.
        MeteringRectangle focusArea = new MeteringRectangle(
                Math.max(x - 150, 0),
                Math.max(y - 150, 0),
                300,
                300,
                MeteringRectangle.METERING_WEIGHT_MAX - 1);

        try {
            // Each capture is built from the shared builder at that moment, so the first takes
            // cancel with AF off and no tag, and the second takes the region, AUTO and START.
            captureSession.stopRepeating();
            requestBuilder.setTag(null);
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,CaptureRequest.CONTROL_AF_MODE_OFF);
            captureSession.capture(requestBuilder.build(), captureListener, backgroundHandler);

            //call for cancel should complete initiated capture ...
            AppLog.debug("isMeteringAreaAFSupported " + isAutoFocusRegionSupported());
            if (isAutoFocusRegionSupported() ) {
                requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{focusArea});
            }

            requestBuilder.set(CaptureRequest.CONTROL_MODE,CaptureRequest.CONTROL_MODE_AUTO);
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);

            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);

            // Set a tag so we can identify this request later.
            requestBuilder.setTag(FOCUS_TAG);
            captureSession.capture(requestBuilder.build(), captureListener, backgroundHandler);

            // set 'lock' to auto focus is triggered ... async call
            focusLocked = true;

            return true;
        } catch (CameraAccessException ex) {
            AppLog.error("failed setting focus trigger " + ex.toString());
            return false;
        }
    }

    /**
     * Frames can be enqueued from the moment the recorder is created, before the posted start runs
     * on the handler's thread.
     */
    public void startRecording() {
        recording = true;
        videoRecorder = new VideoRecorder(this);
        Log.d(TAG, "Start Recording");
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    videoRecorder.start();
                    trackListener.startTrack(TrackListener.TrackType.VIDEO);
                }
            });
        }
    }

    public void stopRecording() {
        // Frames stop being enqueued at once; the recorder, if one was started, is stopped and
        // dropped later on the UI thread, unless a new start has replaced it by then.
        final VideoRecorder stopping = videoRecorder;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (stopping != null) stopping.stop();
                    if (videoRecorder == stopping) videoRecorder = null;
                    trackListener.stopTrack(TrackListener.TrackType.VIDEO);
                }
            });
        }
        // Cleared after posting, so the image listener stops enqueueing before the posted stop
        // runs.
        recording = false;
    }
}
