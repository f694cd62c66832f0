/*
 * Holds GetPlayoutListForClient params; componentid comes before authtoken, unlike the disconnect
 * params.
 */
package nl.valraro.wmtlive.data.entities.body

data class GetPlayoutListForClientParamsBody(
    val componentid: Int,
    val authtoken: String
)
