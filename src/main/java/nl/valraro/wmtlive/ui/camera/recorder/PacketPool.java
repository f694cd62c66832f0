/*
 * Hands out packets sized for an encoded frame and takes back filled ones; the recorders drop a
 * frame on null.
 */
package nl.valraro.wmtlive.ui.camera.recorder;

public interface PacketPool {
    EncodedPacket obtainVideoPacket(final int size);
    EncodedPacket obtainAudioPacket(final int size);
    void submitVideoPacket(final EncodedPacket packet);
    void submitAudioPacket(final EncodedPacket packet);
}
