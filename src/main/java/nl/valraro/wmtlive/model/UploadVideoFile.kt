package nl.valraro.wmtlive.model

/**
 * A video waiting in the upload queue.
 */
data class UploadVideoFile(val name: String, val fileUri: String, val uploaded: Boolean)
