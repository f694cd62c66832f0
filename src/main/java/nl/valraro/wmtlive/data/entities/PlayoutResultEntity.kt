/*
 * Envelope whose result holds the playout list, wrapped in a PlayoutlistEntity.
 */
package nl.valraro.wmtlive.data.entities

data class PlayoutResultEntity(
    val jsonrpc: String,
    val id: String,
    val result: PlayoutlistEntity
)
