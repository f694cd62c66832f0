/*
 * Immutable audio-disconnect reply carrying jsonrpc, id and a Boolean result.
 */
package nl.valraro.wmtlive.data.entities

data class DisconnectAudioConnectionResult(
    val jsonrpc: String,
    val id: String,
    val result: Boolean,
)
