/*
 * Holds the four disconnect params, with the same fields as the audio variant.
 */
package nl.valraro.wmtlive.data.entities.body

data class DisconnectConnectionBySerialParamsBody (
    val authtoken: String,
    val componentid: Int,
    val playoutoutputno: Int,
    val playoutserial: Int
)
