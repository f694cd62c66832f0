/*
 * JSON-RPC 2.0 request envelope for StopMobileStream; method and id have fixed defaults, so
 * callers supply only params.
 */
package nl.valraro.wmtlive.data.entities.body

data class StopMobileStreamBody(
    val jsonrpc: String = "2.0",
    val method: String = "StopMobileStream",
    val id: String = "MS-1",
    val params: StopMobileStreamParamsBody
)
