package nl.valraro.wmtlive.model

/**
 * Reply to a live status report.
 */
data class Status(
    val bondingServers: List<String>,
    val audioRetourUrl: String?,
    val videoReturnUrl: String?,
    val tokenExpired: Boolean,
    val youtubeStreamStatus: String?,
    val youtubeLiveEventStatus: String?
)
