/*
 * Status parameters stating whether a component is streaming, with the mobile type defaulting to
 * android.
 */
package nl.valraro.wmtlive.data.entities.body

data class SetStatusParamsBody(
    val isstreaming: Boolean,
    val componentid: Int,
    val authtoken: String,
    val mobiletype: String = "android"
)
