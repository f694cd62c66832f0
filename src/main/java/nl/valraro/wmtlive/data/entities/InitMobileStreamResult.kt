/*
 * Envelope with jsonrpc and id fields that wraps one InitMobileStreamEntity as its result.
 */
package nl.valraro.wmtlive.data.entities

data class InitMobileStreamResult(
    val jsonrpc: String,
    val id: String,
    val result: InitMobileStreamEntity
)
