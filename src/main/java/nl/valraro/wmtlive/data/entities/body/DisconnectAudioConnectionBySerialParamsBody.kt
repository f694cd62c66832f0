/*
 * Holds the four audio disconnect params, and every field must be supplied.
 */
package nl.valraro.wmtlive.data.entities.body

data class DisconnectAudioConnectionBySerialParamsBody (
    val authtoken: String,
    val componentid: Int,
    val playoutoutputno: Int,
    val playoutserial: Int
)
