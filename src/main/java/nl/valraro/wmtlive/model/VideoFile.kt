package nl.valraro.wmtlive.model

/**
 * A stored video: its name and the path of its file.
 */
data class VideoFile(val name: String, val fileUri: String)
