package nl.valraro.wmtlive.data.entities.body

/**
 * Builds the JSON-RPC 2.0 InitMobileStream request, and callers supply only params.
 */
data class InitMobileStreamBody(
    val jsonrpc: String = "2.0",
    val method: String = "InitMobileStream",
    val id: String = "MS-1",
    val params: InitMobileStreamParamsBody
)
