/*
 * Builds the JSON-RPC 2.0 GetPlayoutListForClient request, reusing the fixed id MS-1.
 */
package nl.valraro.wmtlive.data.entities.body

data class GetPlayoutListForClientBody (
    val jsonrpc: String = "2.0",
    val method: String = "GetPlayoutListForClient",
    val id: String = "MS-1",
    val params: GetPlayoutListForClientParamsBody
)
