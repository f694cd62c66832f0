package nl.valraro.wmtlive.model

/**
 * Sizes chosen for recording and preview on one camera.
 */
data class CameraPreviewInfo(
    val videoWidth: Int,
    val videoHeight: Int,
    val previewWidth: Int,
    val previewHeight: Int,
    val sensorOrientation: Int?,
    val cameraId: String
)
