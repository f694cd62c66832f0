/*
 * Builds the MobileStream model from an InitMobileStreamEntity by copying eleven entity getters
 * straight into the constructor, with no checks or defaults.
 */
package nl.valraro.wmtlive.data.entities.mapper;

import nl.valraro.wmtlive.data.entities.InitMobileStreamEntity;
import nl.valraro.wmtlive.model.MobileStream;

public final class InitMobileStreamMapper {

    public final MobileStream transform(InitMobileStreamEntity entity) {
        // Values are passed by position, so their order must follow the MobileStream constructor's
        // parameter order.
        return new MobileStream(
            entity.getAnnounceurl(),
            entity.getAudioretoururl(),
            entity.getBondingservers(),
            entity.getPrivateserverip(),
            entity.getClientid(),
            entity.getTokenexpired(),
            entity.getComponentname(),
            entity.getComponentid(),
            entity.getYoutubestreamid(),
            entity.getYoutubePlayUrl(),
            entity.getYoutubeliveeventid()
        );
    }
}
