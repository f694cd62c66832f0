/*
 * Parameters for that connection request: an auth token plus component id, playout output number
 * and playout serial.
 */
package nl.valraro.wmtlive.data.entities.body

data class MakeConnectionBySerialParamsBody(
    val authtoken: String,
    val componentid: Int,
    val playoutoutputno: Int,
    val playoutserial: Int
)
