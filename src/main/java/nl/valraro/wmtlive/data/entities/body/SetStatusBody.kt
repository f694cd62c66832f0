/*
 * JSON-RPC 2.0 request envelope for the SetStatus call; method and id have fixed defaults, so
 * callers supply only params.
 */
package nl.valraro.wmtlive.data.entities.body

data class SetStatusBody(
    val jsonrpc: String = "2.0",
    val method: String = "SetStatus",
    val id: String = "MS-1",
    val params: SetStatusParamsBody
)
