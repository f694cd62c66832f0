package nl.valraro.wmtlive.ui.camera.encoder;

import nl.valraro.wmtlive.ui.camera.recorder.FrameData;
import nl.valraro.wmtlive.ui.camera.streamer.BitrateListener;

/**
 * Takes camera frames and encodes them; its bitrate follows the channel.
 */
public interface FrameEncoder extends BitrateListener {
    void enqueueFrame(FrameData frameData);
}
