/*
 * Builds a JSON-RPC 2.0 request calling disconnectConnectionBySerialOutputno, where only params
 * lacks a default.
 */
package nl.valraro.wmtlive.data.entities.body

data class DisconnectConnectionBySerialBody (
    val jsonrpc: String = "2.0",
    val method: String = "disconnectConnectionBySerialOutputno",
    val id: String = "MS-1",
    val params: DisconnectConnectionBySerialParamsBody
)
