/*
 * Builds a JSON-RPC 2.0 request calling disconnectAudioretourConnectionBySerialOutputno, with a
 * fixed id and caller-supplied params.
 */
package nl.valraro.wmtlive.data.entities.body

data class DisconnectAudioConnectionBySerialBody (
    val jsonrpc: String = "2.0",
    val method: String = "disconnectAudioretourConnectionBySerialOutputno",
    val id: String = "MS-1",
    val params: DisconnectAudioConnectionBySerialParamsBody
)
