package nl.valraro.wmtlive.api;

import nl.valraro.wmtlive.model.AuthToken;
import nl.valraro.wmtlive.model.ServerInfo;

public interface CameraSession {

    /**
     * Setters may throw any Throwable, so callers must catch broadly.
     */
    void setSession(ServerInfo data) throws Throwable;

    ServerInfo getSession();

    void setConfig(AuthToken data) throws Throwable;

    AuthToken getConfig();

    String getCameraId();

}
