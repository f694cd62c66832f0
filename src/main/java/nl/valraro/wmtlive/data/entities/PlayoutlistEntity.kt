/*
 * Wrapper object whose only field, playoutlist, holds the PlayoutEntity items.
 */
package nl.valraro.wmtlive.data.entities

data class PlayoutlistEntity(
    val playoutlist: List<PlayoutEntity>
)
