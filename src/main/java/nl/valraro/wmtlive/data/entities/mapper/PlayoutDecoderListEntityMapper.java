/*
 * Turns a PlayoutResultEntity into one flat list of PlayoutDecoderFull rows, one for each decoder
 * across all playouts. transform unwraps the result's playout list, and transformAndFlatten walks
 * each playout and its decoders in order. For each decoder, transformDecoderFlat merges the parent
 * playout's name, serial and online state into the row. Integer flags become booleans by comparing
 * with 1, and a null encoder number or description becomes an empty string.
 */
package nl.valraro.wmtlive.data.entities.mapper;

import java.util.ArrayList;
import java.util.List;

import nl.valraro.wmtlive.data.entities.DecoderEntity;
import nl.valraro.wmtlive.data.entities.PlayoutEntity;
import nl.valraro.wmtlive.data.entities.PlayoutResultEntity;
import nl.valraro.wmtlive.model.PlayoutDecoderFull;

public final class PlayoutDecoderListEntityMapper {

    // Flattens the decoders of every playout into one list.
    private final List<PlayoutDecoderFull> transformAndFlatten(List<PlayoutEntity> playoutList) {

        // Playouts keep their order and each playout's decoders stay together; a playout with no
        // decoders adds nothing, so playouts with 2 and 3 decoders give 5 rows.
        List<PlayoutDecoderFull> result = new ArrayList<>();
        for (PlayoutEntity playout : playoutList) {

            List<PlayoutDecoderFull> decoders = new ArrayList<>();
            for (DecoderEntity decoder : playout.getDecoders()) {
                decoders.add(transformDecoderFlat(playout, decoder));
            }
            result.addAll(decoders);

        }
        return result;

    }

    private final PlayoutDecoderFull transformDecoderFlat(PlayoutEntity parentPlayout, DecoderEntity decoder) {

        String encoderNumber = decoder.getEncoderNumber();
        String encoderDescription = decoder.getEncoderDescription();
        // Only the exact value 1 counts as true, so 0, 2 or -1 all map to false.
        return new PlayoutDecoderFull(
            parentPlayout.getName(),
            parentPlayout.getSerial(),
            (parentPlayout.getIsOnline() == 1),
            (decoder.getIfbEnabled() == 1),
            decoder.getPlayoutEncoderId(),
            (decoder.getIsIfbEnabledForThisClient() == 1),
            (decoder.getIsConnectedToThisClient() == 1),
            encoderNumber == null ? "" : encoderNumber,
            (decoder.getIsConnectedToAClient() == 1),
            decoder.getPlayoutDecoderId(),
            encoderDescription == null ? "" : encoderDescription,
            decoder.getPlayoutOutputName(),
            decoder.getPlayoutOutputNo(),
            decoder.getAssociatedEncoderNo(),
            decoder.getSelectedModusConnectedClient(),
            decoder.getIsLive(),
            decoder.getFollowServer()

        );
    }

    public final List<PlayoutDecoderFull> transform(PlayoutResultEntity entity) {
        return transformAndFlatten(entity.getResult().getPlayoutlist());
    }
}
