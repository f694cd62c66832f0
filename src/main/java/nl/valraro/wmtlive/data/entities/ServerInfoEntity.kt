/*
 * Immutable value type in which apiurl and success must always be present, while the other four
 * fields may be null.
 */
package nl.valraro.wmtlive.data.entities

data class ServerInfoEntity (
    val apiurl: String,
    val registrationurl: String?,
    val success: Boolean,
    val anonymousiphoneusername: String?,
    val anonymousiphonepassword: String?,
    val message: String?
)
