package nl.valraro.wmtlive.api;

import nl.valraro.wmtlive.model.AuthToken;
import nl.valraro.wmtlive.model.ServerInfo;

public interface ServerInfoRepository {

    /**
     * Setters store the value for every later use case; a failed write throws.
     */
    void setServerInfo(ServerInfo serverInfo);

    ServerInfo getServerInfo();

    void setAuthToken(AuthToken authToken);

    AuthToken getAuthToken();

    String getVideoUploadUrl();

}
