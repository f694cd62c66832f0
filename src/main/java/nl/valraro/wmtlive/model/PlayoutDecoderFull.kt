package nl.valraro.wmtlive.model

/**
 * One decoder output of a playout, with its playout's name, serial and online flag.
 */
data class PlayoutDecoderFull(
    val name: String,
    val serial: String,
    val isOnline: Boolean,
    val ifbEnabled: Boolean,
    val playoutEncoderId: String,
    val isIfbEnabledForThisClient: Boolean,
    val isConnectedToThisClient: Boolean,
    val encoderNumber: String,
    val isConnectedToAClient: Boolean,
    val playoutDecoderId: String,
    val encoderDescription: String,
    val playoutOutputName: String,
    val playoutOutputNo: String,
    val associatedEncoderNo: String,
    val selectedModusConnectedClient: String?,
    val isLive: Boolean,
    val followServer: Int
)
