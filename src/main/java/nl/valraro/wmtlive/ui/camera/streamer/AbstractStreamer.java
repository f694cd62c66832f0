/*
 * Base for streamers that also serve as the PacketPool for encoded output. allocateQueues fills
 * fixed pools of reusable EncodedPackets: 50 audio packets of 2000 bytes and 25 video packets of
 * 50000 bytes. obtainAudioPacket and obtainVideoPacket hand one out, enlarging its buffer when it
 * is too small. Subclasses implement starting, stopping and the bitrate listener, while setJitter
 * and setMaxBitRate store stream settings in fields.
 */
package nl.valraro.wmtlive.ui.camera.streamer;

import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

import nl.valraro.wmtlive.model.MobileStream;
import nl.valraro.wmtlive.ui.camera.recorder.EncodedPacket;
import nl.valraro.wmtlive.ui.camera.recorder.PacketPool;

public abstract class AbstractStreamer implements PacketPool {

    // Reusable buffers
    protected final int audioQueueSize = 50;
    protected final int audioFrameSize = 2000;
    protected final int videoQueueSize = 25;
    protected final int videoFrameSize = 50000;

    protected int maxBitRate;
    public int width;
    public int height;
    public int sampleRate = 44100;
    public int profile;
    public int delayLevel;
    public int jitter;
    protected String returnUrl;
    protected ConcurrentLinkedQueue<EncodedPacket> audioQueue;
    protected ConcurrentLinkedQueue<EncodedPacket> videoQueue;
    public String host;
    public String path;

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setJitter(int jitter, int delayLevel, int profile) {
        this.jitter = jitter;
        this.delayLevel = delayLevel;
        this.profile = profile;
        Log.v("AbstractStreamer", "setJitter " + jitter + " " + profile);
    }

    public abstract void startStream(int profile, MobileStream mobileStream);

    public abstract void setListener(BitrateListener listener);

    @Override
    public EncodedPacket obtainAudioPacket(int capacity) {
        // Before allocateQueues has run there is no pool, so callers get null.
        if (audioQueue == null)
            return null;
        // poll also returns null when every packet is currently handed out.
        EncodedPacket block = audioQueue.poll();
        if (block != null) {

            // A short buffer is replaced rather than copied, e.g. capacity 2500 against 2000 gives
            // a fresh 2500-byte array, and that larger size stays with the packet.
            if (block.data.length < capacity) {
                Log.v("AbstractStreamer", "AudioQueue Allocate new Frame Size! " + capacity);
                block.data = new byte[capacity];
            }
        }
        return block;
    }

    /**
     * Each call builds new queues, replacing any earlier pools entirely.
     */
    protected void allocateQueues() {
        audioQueue = new ConcurrentLinkedQueue<EncodedPacket>();
        for (int i = 0; i < audioQueueSize; i++) {
            byte[] data = new byte[audioFrameSize];
            EncodedPacket block = new EncodedPacket();
            block.data = data;
            audioQueue.add(block);
        }
        videoQueue = new ConcurrentLinkedQueue<EncodedPacket>();
        for (int i = 0; i < videoQueueSize; i++) {
            byte[] data = new byte[videoFrameSize];
            EncodedPacket block = new EncodedPacket();
            block.data = data;
            videoQueue.add(block);
        }
    }

    @Override
    public EncodedPacket obtainVideoPacket(int capacity) {
        if (videoQueue == null)
            return null;
        EncodedPacket block = videoQueue.poll();
        if (block != null) {
            // Same growth rule as for audio, against the 50000-byte default.
            if (block.data.length < capacity) {
                Log.v("AbstractStreamer", "VideoQueue Allocate new Frame Size! " + capacity);
                block.data = new byte[capacity];
            }
        }
        return block;
    }

    public abstract void stop();

    public void setMaxBitRate(int maxBitRate) {
        this.maxBitRate = maxBitRate;
    }
}
