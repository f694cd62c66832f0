package nl.valraro.wmtlive.data.entities.body

/**
 * Holds InitMobileStream params, with the same two fields as GetPlayoutListForClientParamsBody.
 */
data class InitMobileStreamParamsBody(
    val componentid: Int,
    val authtoken: String
)
