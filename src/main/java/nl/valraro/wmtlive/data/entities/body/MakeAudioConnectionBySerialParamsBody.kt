/*
 * Parameters for the audio-return connection request: an auth token plus component id, playout
 * serial and playout output number.
 */
package nl.valraro.wmtlive.data.entities.body

data class MakeAudioConnectionBySerialParamsBody(
    val authtoken: String,
    val componentid: Int,
    val playoutserial: Int,
    val playoutoutputno: Int
)
