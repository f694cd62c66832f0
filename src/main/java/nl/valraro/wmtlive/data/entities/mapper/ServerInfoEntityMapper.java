/*
 * Copies six ServerInfoEntity fields into a ServerInfo model in constructor order without
 * validating them, so unlike the auth token mapper a null message is passed through.
 */
package nl.valraro.wmtlive.data.entities.mapper;

import nl.valraro.wmtlive.data.entities.ServerInfoEntity;
import nl.valraro.wmtlive.model.ServerInfo;

public final class ServerInfoEntityMapper {

    public final ServerInfo transform(ServerInfoEntity entity) {
        return new ServerInfo(
            entity.getApiurl(),
            entity.getRegistrationurl(),
            entity.getSuccess(),
            entity.getAnonymousiphoneusername(),
            entity.getAnonymousiphonepassword(),
            entity.getMessage()
        );
    }
}
