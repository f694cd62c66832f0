/*
 * Receives start and stop notices for an audio or video track.
 */
package nl.valraro.wmtlive.ui.camera.recorder;

public interface TrackListener {
    enum TrackType {
        VIDEO, AUDIO
    }

    void startTrack(TrackType track);
    void stopTrack(TrackType track);
}
