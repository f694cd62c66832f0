/*
 * Parameters for stopping a mobile stream: the component id and the auth token sent with it.
 */
package nl.valraro.wmtlive.data.entities.body

data class StopMobileStreamParamsBody(
    val componentid: Int,
    val authtoken: String
)
