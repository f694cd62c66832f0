/*
 * JSON-RPC 2.0 request envelope for making a connection by serial and output number; method and id
 * have fixed defaults, so callers supply only params.
 */
package nl.valraro.wmtlive.data.entities.body

data class MakeConnectionBySerialBody(
    val jsonrpc: String = "2.0",
    val method: String = "MakeConnectionBySerialOutputno",
    val id: String = "MS-1",
    val params: MakeConnectionBySerialParamsBody
)
