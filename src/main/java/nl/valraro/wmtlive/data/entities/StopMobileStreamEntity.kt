/*
 * Immutable holder for one non-null success flag; as a data class, two instances are equal when
 * their flags match.
 */
package nl.valraro.wmtlive.data.entities

data class StopMobileStreamEntity (
    val success: Boolean
)
