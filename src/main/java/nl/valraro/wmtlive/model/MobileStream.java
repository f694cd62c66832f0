/*
 * Fields are final and set once by the constructor, and the getters return them as stored. The
 * server's stream answer is carried through CameraNewViewModel, which publishes it and reads the
 * token flag to decide whether to start the live status loop.
 */
package nl.valraro.wmtlive.model;

import java.util.List;

/**
 * The stream the server set up for this phone: where to announce it and which bonding servers
 * take it.
 */
public final class MobileStream {
    private final String announceUrl;
    private final String audioRetourUrl;
    /**
     * The list is kept by reference, not copied, so changes the caller makes to it show through
     * getBondingServers.
     */
    private final List<String> bondingServers;
    private final String privateServerIp;
    private final String clientId;
    /**
     * getTokenExpired exposes this flag; CameraNewViewModel checks it before it calls goLive.
     */
    private final boolean tokenExpired;
    private final String componentName;
    private final String componentid;
    private final String youtubeStreamId;
    private final String youtubePlayUrl;
    private final String youtubeLiveEventId;

    /**
     * Arguments follow the field order and none is checked, so a null is stored and later returned
     * as given.
     */
    public MobileStream(String announceUrl, String audioRetourUrl, List<String> bondingServers, String privateServerIp,
                        String clientId, boolean tokenExpired, String componentName, String componentid,
                        String youtubeStreamId, String youtubePlayUrl, String youtubeLiveEventId) {
        this.announceUrl = announceUrl;
        this.audioRetourUrl = audioRetourUrl;
        this.bondingServers = bondingServers;
        this.privateServerIp = privateServerIp;
        this.clientId = clientId;
        this.tokenExpired = tokenExpired;
        this.componentName = componentName;
        this.componentid = componentid;
        this.youtubeStreamId = youtubeStreamId;
        this.youtubePlayUrl = youtubePlayUrl;
        this.youtubeLiveEventId = youtubeLiveEventId;
    }

    public String getAnnounceUrl() {
        return announceUrl;
    }

    public String getAudioRetourUrl() {
        return audioRetourUrl;
    }

    public List<String> getBondingServers() {
        return bondingServers;
    }

    public String getClientId() {
        return clientId;
    }

    public boolean getTokenExpired() {
        return tokenExpired;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getComponentid() {
        return componentid;
    }

    @Override
    public String toString() {
        // All eleven fields are listed in declaration order, those without getters too; a null
        // field prints as "null" and the server list prints through its own toString.
        return "MobileStream(announceUrl=" + announceUrl + ", audioRetourUrl=" + audioRetourUrl + ", bondingServers="
                + bondingServers + ", privateServerIp=" + privateServerIp + ", clientId=" + clientId + ", tokenExpired="
                + tokenExpired + ", componentName=" + componentName + ", componentid=" + componentid
                + ", youtubeStreamId=" + youtubeStreamId + ", youtubePlayUrl=" + youtubePlayUrl
                + ", youtubeLiveEventId=" + youtubeLiveEventId + ")";
    }
}
