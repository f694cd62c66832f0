package nl.valraro.wmtlive.model

/**
 * Server info as stored for the session; apiUrl is the address of every later call.
 */
data class ServerInfo(
    val apiUrl: String,
    val registrationUrl: String?,
    val success: Boolean,
    val anonymousUsername: String?,
    val anonymousPassword: String?,
    val message: String?
)
