/*
 * Immutable data holder for a decoder's playout output, its associated encoder and its client
 * connection state.
 */
package nl.valraro.wmtlive.data.entities

/**
 * Connection and IFB states are typed Int, while IsLive alone is Boolean; three descriptive
 * strings may be null.
 */
data class DecoderEntity(
    val IfbEnabled: Int,
    val PlayoutEncoderId: String,
    val IsIfbEnabledForThisClient: Int,
    val IsConnectedToThisClient: Int,
    val EncoderNumber: String?,
    val IsConnectedToAClient: Int,
    val PlayoutDecoderId: String,
    val EncoderDescription: String?,
    val PlayoutOutputName: String,
    val PlayoutOutputNo: String,
    val AssociatedEncoderNo: String,
    val SelectedModusConnectedClient: String?,
    val IsLive: Boolean,
    val FollowServer: Int,
)
