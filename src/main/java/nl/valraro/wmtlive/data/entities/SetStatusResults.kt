/*
 * Immutable wrapper that pairs non-null jsonrpc and id strings with a required SetStatusEntity
 * result.
 */
package nl.valraro.wmtlive.data.entities

data class SetStatusResults (
    val jsonrpc: String,
    val id: String,
    val result: SetStatusEntity
)
