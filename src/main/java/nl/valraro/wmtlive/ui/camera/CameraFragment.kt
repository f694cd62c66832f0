/*
 * Shows a live Camera2 preview in a texture view and turns each frame into YUV plane copies for an
 * optional video recorder. The flow begins when permissions are granted and the texture surface
 * exists. The view model is then asked for preview info, and its reply sets the preview size and
 * opens the camera. The opened device gets one capture session that feeds both the texture and an
 * ImageReader. Each reader image is copied into a FrameData, stamped by a smoothed clock and
 * queued to the recorder while recording. onStart subscribes and resets timestamps, onResume
 * starts the background thread and opens the camera, and onPause closes the camera before stopping
 * that thread.
 */
package nl.valraro.wmtlive.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Range
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import timber.log.Timber
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import nl.valraro.wmtlive.R
import nl.valraro.wmtlive.model.CameraPreviewInfo
import nl.valraro.wmtlive.di.component.AppComponentHolder
import nl.valraro.wmtlive.ui.AutoFitTextureView
import nl.valraro.wmtlive.ui.camera.recorder.FrameData
import nl.valraro.wmtlive.ui.camera.recorder.VideoRecorder
import nl.valraro.wmtlive.ui.decoders.DecoderActivity
import nl.valraro.wmtlive.ui.externalvideo.ExternalVideoActivity
import nl.valraro.wmtlive.ui.videolist.VideoListActivity
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

class CameraFragment : Fragment() {
    /**
     * Lazily built on first access, so the view model is only requested once the fragment is
     * attached. The factory ignores modelClass and returns component.cameraComponent cast to
     * whatever type is asked for.
     */
    private val viewModel: CameraViewModel by AppComponentHolder.INSTANCE.appComponent.let { component ->
        lazy {
            ViewModelProviders.of(
                this,
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel?> create(modelClass: Class<T>): T = component.cameraComponent as T
                }
            ).get(CameraViewModel::class.java)
        }
    }
    /**
     * Holds the camera-state subscription; it is cleared in onStart before resubscribing and again
     * in onStop, so at most one subscription is alive.
     */
    private val disposables = CompositeDisposable()
    /**
     * Checked as a group: if any one is not granted, all of them are requested again with request
     * code 11.
     */
    private val requiredPermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_NETWORK_STATE
    )
    private val previewSizes = arrayOf(
        intArrayOf(640, 480),
        intArrayOf(1280, 720),
        intArrayOf(1920, 1080)
    )
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment, not to the camera background thread.
     */
    private val handler = Handler()
    /**
     * The ring must be at least smoothingWindow long, because the write index runs up to
     * smoothingWindow - 1 before computeTimestamp resets it.
     */
    private val ringSize = 32
    private val smoothingWindow = 30
    private lateinit var textureView: AutoFitTextureView
    /**
     * Single permit: it is taken just before openCamera and given back by whichever stateCallback
     * method fires. closeCamera must therefore wait until a pending open has reported.
     */
    private val cameraOpenCloseLock = Semaphore(1)
    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    private var previewReader: ImageReader? = null
    private var backgroundThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null
    private lateinit var previewRequestBuilder: CaptureRequest.Builder
    private lateinit var previewSize: Size
    private var showPermissionRationale: Boolean = false
    private var isRecording: Boolean = false
    private var recorder: VideoRecorder? = null
    private var baseTimeUs: Long = 0L
    private var timeOffsetUs: Long = 0L
    private var lastTimeUs: Long = 0L
    private var offsetFrameList = LongArray(ringSize)
    private var offsetRingFrameCount = 0
    private var lastFrameTimeUs: Long = 0L
    private var currentFrameTimeUs: Long = 0L
    private var offsetFrameListIdx = 0
    /**
     * Expected spacing between frames in microseconds; resetTimestamps sets it to 33333 for 30
     * fps.
     */
    private var frameIntervalUs = 0
    /**
     * Maps view ids to looked-up views and is emptied in onDestroyView, so views from a destroyed
     * layout are not handed out again.
     */
    private var _viewCache: HashMap<Int, View?>? = null
    /**
     * Only the available callback matters: it opens the camera with the new surface's size.
     * Returning true from the destroyed callback lets the view release the SurfaceTexture itself.
     */
    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) =
            openCameraWhenReady(width, height)

        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}
        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}
        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean = true
    }
    /**
     * Every branch releases the permit that onCameraPreviewInfo took before openCamera, including
     * the failure paths.
     */
    private val stateCallback = object : CameraDevice.StateCallback() {

        override fun onOpened(device: CameraDevice) {
            // This method is called when the camera is opened.  We start camera preview here.
            cameraOpenCloseLock.release()
            cameraDevice = device
            createCameraPreviewSession()
            // Runs after previewSize has been set in onCameraPreviewInfo, which configureTransform
            // reads.
            configureTransform(textureView.width, textureView.height)
        }

        override fun onDisconnected(device: CameraDevice) {
            cameraOpenCloseLock.release()
            device.close()
            cameraDevice = null
        }

        override fun onError(device: CameraDevice, error: Int) {
            cameraOpenCloseLock.release()
            device.close()
            cameraDevice = null
            // A camera error ends the hosting activity instead of retrying.
            activity?.finish()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragmen_video, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must be assigned here, because onResume reads textureView and runs after this.
        textureView = findCachedView(R.id.main_texture_view) as AutoFitTextureView
        Timber.d("onViewCreated: $textureView")
        (findCachedView(R.id.record_video_button) as ImageView).setOnClickListener {
            requireActivity().startActivity(VideoListActivity.createIntent(requireContext()))
        }
        (findCachedView(R.id.show_external_camera) as Button).setOnClickListener {
            requireActivity().startActivity(ExternalVideoActivity.createIntent(requireContext()))
        }
        (findCachedView(R.id.decoder_list_button) as ImageView).setOnClickListener {
            requireActivity().startActivity(DecoderActivity.createIntent(requireContext()))
        }
        (findCachedView(R.id.old_camera_button) as ImageView).setOnClickListener {
            requireActivity().startActivity(CameraNewActivity.newIntent(requireContext()))
        }

        (findCachedView(R.id.streaming_button) as ToggleButton).setOnClickListener {
            // While recording the toggle stops the recorder; otherwise it only calls
            // clearRecordingState.
            if (isRecording) {
                stopRecording()
            } else {
                clearRecordingState()
            }
        }
    }

    /**
     * Only in ROTATION_90 or ROTATION_270 does this build a non-identity matrix; for 0 and 180 the
     * identity matrix is applied. The buffer rect swaps preview width and height and is centred on
     * the view. The matrix then scales up to cover the view and rotates by 90 * (rotation - 2):
     * ROTATION_90 (1) gives -90 degrees and ROTATION_270 (3) gives 90. For example, a 1920x1080
     * view with a 1280x720 preview gives scale max(1080/720, 1920/1280) = 1.5.
     */
    private fun configureTransform(viewWidth: Int, viewHeight: Int) {
        val display = requireActivity().windowManager.defaultDisplay
        val rotation = display.rotation
        val matrix = Matrix()
        val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        val bufferRect = RectF(0f, 0f, previewSize.height.toFloat(), previewSize.width.toFloat())
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
            val scale =
                Math.max(viewHeight.toFloat() / previewSize.height, viewWidth.toFloat() / previewSize.width)
            matrix.postScale(scale, scale, centerX, centerY)
            matrix.postRotate(90 * (rotation - 2).toFloat(), centerX, centerY)
        }
        textureView.setTransform(matrix)
    }

    /**
     * Does not open the camera itself; the view model's answer comes back through onStateChange as
     * PreviewInfoSuccessful and then reaches onCameraPreviewInfo.
     */
    private fun openCameraWhenReady(width: Int, height: Int) {
        if (!hasAllPermissions(requiredPermissions)) {
            requestCameraPermissions()
            return
        }
        if (requireActivity().isFinishing) {
            return
        }
        viewModel.loadCameraPreviewInfo(width, height)
    }

    private fun showToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Sets the aspect ratio from the preview size, width first in landscape and height first
     * otherwise. A 1280x720 preview therefore yields 720:1280 in portrait.
     */
    @SuppressLint("MissingPermission")
    private fun onCameraPreviewInfo(info: CameraPreviewInfo) {
        previewSize = Size(info.previewWidth, info.previewHeight)
        Timber.d("onCameraPreviewInfo: ${info.previewWidth} ${info.previewHeight} ")

        when {
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> textureView.setAspectRatio(
                info.previewWidth,
                info.previewHeight
            )
            else -> textureView.setAspectRatio(
                info.previewHeight,
                info.previewWidth
            )
        }

        val manager = requireContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        var errorMessage = "Can't access camera."

        try {
            // Waits up to 2.5 s for a close or an earlier open to finish. On timeout the
            // RuntimeException is not caught by the clauses below and leaves this method.
            if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw RuntimeException("Timeout waiting to lock camera opening.")
            }
            // With a null handler the state callbacks run on the calling thread's looper. The
            // early return keeps the permit held until one of those callbacks releases it.
            manager.openCamera(info.cameraId, stateCallback, null)
            return
        } catch (e: CameraAccessException) {
        } catch (e: NullPointerException) {
            errorMessage = "NullPointerException $e"
        } catch (e: InterruptedException) {
            // An interrupt while waiting aborts with a RuntimeException rather than showing a
            // toast.
            throw RuntimeException("Interrupted while trying to lock camera opening.")
        }

        // The open failed after the permit was taken, and no callback will release it.
        cameraOpenCloseLock.release()
        showToast(errorMessage)
    }

    /**
     * Only preview info and access errors are acted on; every other state is ignored.
     */
    private fun onStateChange(state: CameraState) = when (state) {
        is CameraState.PreviewInfoSuccessful -> onCameraPreviewInfo(state.cameraPreviewInfo)
        is CameraState.AccessError -> showToast(state.error)
        else -> {}
    }

    override fun onStart() {
        super.onStart()
        // Clearing first means a second onStart without onStop cannot leave two live
        // subscriptions.
        disposables.clear()
        viewModel
            .observeCameraState(::onStateChange)
            .addTo(disposables)

        // Resetting here makes each visible run start the timestamp smoothing from a first-frame
        // state.
        resetTimestamps()
        if (!hasAllPermissions(requiredPermissions)) {
            requestCameraPermissions()
        }
    }

    private fun shouldShowAnyRationale(permissions: Array<String>): Boolean =
        permissions.any { shouldShowRequestPermissionRationale(it) }

    private fun hasAllPermissions(permissions: Array<String>): Boolean =
        permissions.all {
            ContextCompat.checkSelfPermission(activity as FragmentActivity, it) == PackageManager.PERMISSION_GRANTED
        }

    override fun onResume() {
        super.onResume()
        // Started before any open, because session and image callbacks are posted to
        // backgroundHandler.
        startBackgroundThread()

        // If the surface already exists, as when resuming, no listener callback will come, so the
        // camera is opened directly.
        if (textureView.isAvailable) {
            openCameraWhenReady(textureView.width, textureView.height)
        } else {
            textureView.surfaceTextureListener = surfaceTextureListener
        }
    }

    private fun stopRecording() {
        // The recorder stop is posted to the fragment's handler. isRecording is cleared right
        // away, so the image listener stops enqueuing frames before the stop runs.
        handler.post {
            recorder?.stop()
            recorder = null
        }
        isRecording = false
    }

    private fun clearRecordingState() {
        // isRecording should already be false at this point
    }

    override fun onPause() {
        // The camera is closed first, so nothing new is posted to the background thread after it
        // has been quit and joined.
        closeCamera()
        stopBackgroundThread()
        super.onPause()
    }

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    /**
     * Starts a background thread and its [Handler].
     */
    private fun startBackgroundThread() {
        backgroundThread = HandlerThread("CameraBackground")
        backgroundThread?.start()
        // The looper exists only after start(), so the handler is created after it.
        backgroundHandler = Handler(backgroundThread!!.looper)
    }

    /**
     * Stops the background thread and its [Handler].
     */
    private fun stopBackgroundThread() {
        // quitSafely lets already queued messages run, and join waits for the thread to end. The
        // fields are cleared only when that join was not interrupted.
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
            backgroundThread = null
            backgroundHandler = null
        } catch (e: InterruptedException) {
            Timber.d("stopBackgroundThread $e")
        }
    }

    private fun requestCameraPermissions() {
        // The flag records whether a rationale is due; the request is made either way.
        if (shouldShowAnyRationale(requiredPermissions)) {
            showPermissionRationale = true
        } else {
            showPermissionRationale = false
        }
        // Request code 11 is sent the same way whether or not a rationale is due.
        requestPermissions(requiredPermissions, 11)
    }

    private fun closeCamera() {
        try {
            // Blocks until any pending open has released the permit. Teardown then goes session,
            // device, reader, so the session is gone before its device and reader surface close.
            cameraOpenCloseLock.acquire()
            closeCaptureSession()
            cameraDevice?.close()
            cameraDevice = null
            previewReader?.close()
            previewReader = null
        } catch (e: InterruptedException) {
            throw RuntimeException("Interrupted while trying to lock camera closing.", e)
        } finally {
            cameraOpenCloseLock.release()
        }
    }

    /**
     * Creates a new [CameraCaptureSession] for camera preview.
     */
    private fun createCameraPreviewSession() {
        // Returns quietly if the device has not opened or the texture is not ready; nothing
        // retries from here.
        val device = cameraDevice ?: return
        if (!textureView.isAvailable) {
            return
        }


        try {
            // Any earlier session is closed first, so each device holds only one session at a
            // time.
            closeCaptureSession()

            val texture = textureView.surfaceTexture
            // Sizes the texture buffer to the preview size so the texture output matches the
            // ImageReader size.
            texture!!.setDefaultBufferSize(previewSize.width, previewSize.height)

            // Starts from the record template. AF regions are written back with AF_MODE_AUTO only
            // when that template already supplies a non-empty list. The AE range pins capture at
            // 30 fps, which matches frameIntervalUs.
            previewRequestBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
            val afRegions = previewRequestBuilder.get(CaptureRequest.CONTROL_AF_REGIONS)
            if (afRegions != null && afRegions.isNotEmpty()) {
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, afRegions)
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO)
            }
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range<Int>(30, 30))

            val previewSurface = Surface(texture)

            val imageReader = ImageReader.newInstance(
                previewSize.width,
                previewSize.height,
                ImageFormat.YUV_420_888,
                4
            )
            previewReader = imageReader
            imageReader.setOnImageAvailableListener(ImageReader.OnImageAvailableListener { reader ->
                val image = imageReader.acquireLatestImage() ?: return@OnImageAvailableListener
                val yPlane = image.planes[0]
                val uPlane = image.planes[1]
                val vPlane = image.planes[2]
                val yBuf = yPlane.buffer
                val uBuf = uPlane.buffer
                val vBuf = vPlane.buffer
                val frameData = FrameData()
                frameData.yData = ByteArray(yBuf.capacity())
                yBuf.get(frameData.yData, 0, yBuf.capacity())
                frameData.uData = ByteArray(uBuf.capacity())
                uBuf.get(frameData.uData, 0, uBuf.capacity())
                frameData.vData = ByteArray(vBuf.capacity())
                vBuf.get(frameData.vData, 0, vBuf.capacity())
                // Strides come from the U plane only, so the V plane is assumed to share them.
                frameData.pixelStride = uPlane.pixelStride
                frameData.rowStride = uPlane.rowStride
                // Halved dimensions are the chroma plane size, e.g. 1280x720 gives 640x360.
                frameData.width = previewSize.width / 2
                frameData.height = previewSize.height / 2
                // Timestamps are advanced for every frame, even when not recording, so the
                // smoothing stays in step with the camera.
                computeTimestamp()
                frameData.timestamp = currentFrameTimeUs
                if (isRecording && recorder != null) {
                    recorder?.enqueueFrame(frameData)
                }
                image.close()
            }, backgroundHandler)

            // Both surfaces must also be in the session's output list below, or the repeating
            // request would be rejected.
            previewRequestBuilder.addTarget(previewSurface)
            previewRequestBuilder.addTarget(imageReader.surface)


            val surfaceList =
                arrayListOf(previewSurface, imageReader.surface)

            device.createCaptureSession(surfaceList,
                object : CameraCaptureSession.StateCallback() {

                    // The repeating request can only start after configuration, so it is issued
                    // from this callback on the background thread.
                    override fun onConfigured(session: CameraCaptureSession) {
                        captureSession = session
                        startRepeatingRequest()
                    }

                    override fun onConfigureFailed(session: CameraCaptureSession) {
                        if (activity != null) {
                            showToast("createCaptureSession Failed")
                        }
                    }
                },
                backgroundHandler
            )
        } catch (e: CameraAccessException) {
            Timber.d("CameraAccessException $e")
            showToast("Can't access camera.")
        }
    }

    private fun setControlModeAuto(requestBuilder: CaptureRequest.Builder?) {
        requestBuilder?.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
    }

    /**
     * Forces CONTROL_MODE_AUTO on the shared builder, then repeats it with no per-capture
     * callback.
     */
    private fun startRepeatingRequest() {
        if (cameraDevice == null) {
            return
        }
        try {
            setControlModeAuto(previewRequestBuilder)
            captureSession?.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler)
        } catch (e: CameraAccessException) {
            Timber.d("CameraAccessException $e")
        }
    }

    private fun closeCaptureSession() {
        captureSession?.close()
        captureSession = null
    }

    /**
     * Estimates a smoothed timestamp for the current frame from the system clock.
     *
     * updates currentFrameTimeUs
     */
    private fun computeTimestamp() {
        val curTimeUs = (System.nanoTime() / 1000) - baseTimeUs + timeOffsetUs
        // Fill the ring with deltas between estimates and observations
        if (lastTimeUs == 0L) {
            // first frame
            lastFrameTimeUs = curTimeUs + frameIntervalUs
            currentFrameTimeUs = curTimeUs
        } else {
            offsetFrameList[offsetFrameListIdx++] = curTimeUs - lastFrameTimeUs
            currentFrameTimeUs = lastFrameTimeUs
            if (offsetFrameListIdx >= smoothingWindow) {
                // These start values lie far outside any normal gap, so the first stored gap
                // always replaces them.
                var min = (frameIntervalUs * 100).toLong()
                var max = (frameIntervalUs * -100).toLong()
                for (i in 0 until smoothingWindow) {
                    if (offsetFrameList[i] < min) {
                        min = offsetFrameList[i]
                    }
                    if (offsetFrameList[i] > max) {
                        max = offsetFrameList[i]
                    }
                }
                if (min > 0) {
                    // All estimates were early
                    lastFrameTimeUs += min
                } else if (min < 0) {
                    // At least one estimate was late
                    if (min < -frameIntervalUs) {
                        if (offsetRingFrameCount >= smoothingWindow * 3 / 2) {
                            lastFrameTimeUs -= frameIntervalUs / 2
                        } else {
                            lastFrameTimeUs += min
                        }
                    }
                }
                offsetFrameListIdx = 0
            }
            lastFrameTimeUs += frameIntervalUs
        }
        offsetRingFrameCount++
        lastTimeUs = currentFrameTimeUs
    }

    /**
     * Resets the frame timestamp state.
     */
    private fun resetTimestamps() {
        // A new array drops gaps left from the previous run.
        offsetFrameList = LongArray(ringSize)
        offsetFrameListIdx = 0
        lastFrameTimeUs = 0
        currentFrameTimeUs = 0
        lastTimeUs = 0
        // Integer division gives 33333 us, matching the 30 fps AE range set on the capture
        // request.
        frameIntervalUs = 1000000 / 30
        offsetRingFrameCount = 0
    }

    /**
     * Returns null before the view exists. A null lookup is stored too, but the null check means
     * the next call looks it up again.
     */
    fun findCachedView(viewId: Int): View? {
        if (_viewCache == null) _viewCache = hashMapOf()
        var cachedView = _viewCache!![viewId]
        if (cachedView == null) {
            val rootView = view ?: return null
            cachedView = rootView.findViewById(viewId)
            _viewCache!![viewId] = cachedView
        }
        return cachedView
    }

    fun clearViewCache() {
        _viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after the view is destroyed, so a recreated view is looked up fresh.
        clearViewCache()
    }

    companion object {
        fun create(): CameraFragment {
            return CameraFragment()
        }

    }
}
