/*
 * Immutable status record in which bondingservers and tokenexpired are required, while the
 * remaining four strings may be null.
 */
package nl.valraro.wmtlive.data.entities

data class SetStatusEntity (
    val bondingservers: List<String>,
    val videoreturnurl: String?,
    val audioretoururl: String?,
    val tokenexpired: Boolean,
    val youtubeStreamStatus: String?,
    val youtubeliveEventStatus: String?
)
