/*
 * Same shape as the audio variant: jsonrpc, id and Boolean result.
 */
package nl.valraro.wmtlive.data.entities

data class DisconnectConnectionResult(
    val jsonrpc: String,
    val id: String,
    val result: Boolean,
)
