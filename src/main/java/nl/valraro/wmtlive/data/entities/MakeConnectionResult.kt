/*
 * Envelope carrying jsonrpc and id strings, with a plain Boolean as its result.
 */
package nl.valraro.wmtlive.data.entities

data class MakeConnectionResult(
    val jsonrpc: String, val id: String, val result: Boolean
)
