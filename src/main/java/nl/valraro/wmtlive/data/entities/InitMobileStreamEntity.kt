/*
 * Holds the stream setup carried in InitMobileStreamResult.result: server addresses, client and
 * component identifiers, YouTube identifiers and a token-expired flag.
 */
package nl.valraro.wmtlive.data.entities

data class InitMobileStreamEntity(
    val announceurl: String,
    val audioretoururl: String,
    val bondingservers: List<String>,
    val privateserverip: String,
    val clientid: String,
    val tokenexpired: Boolean,
    val componentname: String,
    val componentid: String,
    val youtubestreamid: String,
    val youtubePlayUrl: String,
    val youtubeliveeventid: String
)
