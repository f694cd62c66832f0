package nl.valraro.wmtlive.model

/**
 * Login result; the WebDAV fields make up the upload address.
 */
data class AuthToken(
    val success: Boolean,
    val authToken: String,
    val webDavUrl: String?,
    val webDavResourceName: String?,
    val webDavAuthToken: String?,
    val componentId: String,
    val wmtEncoderId: String?,
    val wmtDecoderId: String?,
    val componentApiSecret: String,
    val message: String
)
