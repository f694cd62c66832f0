/*
 * Converts an AuthTokenEntity into the AuthToken model by copying each field in constructor order,
 * and rejects an entity whose message is null.
 */
package nl.valraro.wmtlive.data.entities.mapper;

import nl.valraro.wmtlive.data.entities.AuthTokenEntity;
import nl.valraro.wmtlive.model.AuthToken;

public final class AuthTokenEntityMapper {

    public final AuthToken transform(AuthTokenEntity entity) {
        String message = entity.getMessage();
        // A null message stops the mapping with IllegalArgumentException, while the other fields
        // are passed on without any check.
        if (message == null) {
            throw new IllegalArgumentException("message");
        }
        return new AuthToken(
            entity.getSuccess(),
            entity.getAuthtoken(),
            entity.getWebdavurl(),
            entity.getWebdavresourcename(),
            entity.getWebdavauthtoken(),
            entity.getComponent_id(),
            entity.getWmt_encoder_id(),
            entity.getWmt_decoder_id(),
            entity.getComponent_api_secret(),
            message
        );
    }
}
