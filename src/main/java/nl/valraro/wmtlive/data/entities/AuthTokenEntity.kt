/*
 * Immutable authentication reply holding a success flag, tokens, component identifiers, API secret
 * and message; WebDAV, encoder and decoder fields are nullable.
 */
package nl.valraro.wmtlive.data.entities

data class AuthTokenEntity(
    val success: Boolean,
    val authtoken: String,
    val webdavurl: String?,
    val webdavresourcename: String?,
    val webdavauthtoken: String?,
    val component_id: String,
    val wmt_encoder_id: String?,
    val wmt_decoder_id: String?,
    val component_api_secret: String,
    val message: String,
)
