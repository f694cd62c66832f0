/*
 * Same envelope shape as MakeConnectionResult, with a single Boolean as its result.
 */
package nl.valraro.wmtlive.data.entities

data class MakeAudioConnectionResult(
    val jsonrpc: String, val id: String, val result: Boolean
)
