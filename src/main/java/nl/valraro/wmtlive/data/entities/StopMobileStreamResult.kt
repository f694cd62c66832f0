/*
 * Immutable wrapper that pairs non-null jsonrpc and id strings with a required
 * StopMobileStreamEntity result.
 */
package nl.valraro.wmtlive.data.entities

data class StopMobileStreamResult (
    val jsonrpc: String,
    val id: String,
    val result: StopMobileStreamEntity
)
