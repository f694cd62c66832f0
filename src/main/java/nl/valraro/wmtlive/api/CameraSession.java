package nl.valraro.wmtlive.api;

import nl.valraro.wmtlive.model.AuthToken;
import nl.valraro.wmtlive.model.ServerInfo;

public interface CameraSession {

    /**
     * Setters store the value for every later use case; a failed write throws.
     */
    void setSession(ServerInfo data);

    ServerInfo getSession();

    void setConfig(AuthToken data);

    AuthToken getConfig();

    String getCameraId();

}
