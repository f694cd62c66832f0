/*
 * One playout entry with a name, a serial, an integer online flag and its decoders.
 */
package nl.valraro.wmtlive.data.entities

data class PlayoutEntity(
    val Name: String,
    val Serial: String,
    val IsOnline: Int,
    val Decoders: List<DecoderEntity>
)
