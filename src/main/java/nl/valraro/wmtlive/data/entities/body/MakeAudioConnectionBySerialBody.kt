/*
 * JSON-RPC 2.0 request envelope for the audio-return connection call; method and id have fixed
 * defaults, so callers supply only the params.
 */
package nl.valraro.wmtlive.data.entities.body

data class MakeAudioConnectionBySerialBody(
    val jsonrpc: String = "2.0",
    val method: String = "makeAudioretourConnectionBySerialOutputno",
    val id: String = "MS-1",
    val params: MakeAudioConnectionBySerialParamsBody
)
