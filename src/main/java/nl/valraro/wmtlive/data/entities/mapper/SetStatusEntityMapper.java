/*
 * Copies six SetStatusEntity fields into a Status model by position, with no validation or
 * defaults applied to any of them.
 */
package nl.valraro.wmtlive.data.entities.mapper;

import nl.valraro.wmtlive.data.entities.SetStatusEntity;
import nl.valraro.wmtlive.model.Status;

public final class SetStatusEntityMapper {

    public final Status transform(SetStatusEntity entity) {
        return new Status(
            entity.getBondingservers(),
            entity.getAudioretoururl(),
            entity.getVideoreturnurl(),
            entity.getTokenexpired(),
            entity.getYoutubeStreamStatus(),
            entity.getYoutubeliveEventStatus()
        );
    }
}
