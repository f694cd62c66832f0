/*
 * Encodes camera frames to H.264 with MediaCodec on two threads. enqueueFrame() fills a bounded
 * queue, and the input thread copies each frame into the codec's input image and applies bitrate
 * changes. The output thread copies each encoded buffer into an AVC packet from the pool. Chroma
 * data whose strides differ from the input image goes through the native conv routine from the
 * library loaded below. start() first calls stop(), which joins both threads, releases the codec,
 * empties the queue and resets the bitrate, so a restart begins from a fresh state.
 */
package nl.valraro.wmtlive.ui.camera.recorder;

import timber.log.Timber;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import nl.valraro.wmtlive.ui.camera.PhoneConfig;
import nl.valraro.wmtlive.ui.camera.encoder.FrameEncoder;
import nl.valraro.wmtlive.ui.camera.manager.CameraPreviewManager;
import nl.valraro.wmtlive.ui.camera.streamer.BitrateListener;

public class VideoRecorder implements FrameEncoder {
    static { System.loadLibrary("wmtvideo"); }

    /**
     * The target rate in bits per second; onDataRate() sets it and stop() resets it to 1024000.
     */
    private int bitrate;
    private MediaCodec codec;

    private final PacketPool packetPool;
    private final int width;
    private final int height;

    /**
     * A concurrent queue, because callers of enqueueFrame() add frames while the input thread
     * polls them.
     */
    private final Queue<FrameData> frameQueue = new ConcurrentLinkedQueue<>();
    /**
     * Set at construction, so the first bitrate update comes more than 5 s after the recorder was
     * created.
     */
    private long lastBitrateUpdate = System.currentTimeMillis();

    private Thread outputThread;
    private Thread inputThread;
    private volatile boolean running;


    public VideoRecorder(final CameraPreviewManager preview) {
        this.packetPool = preview.getPacketPool();
        this.width = preview.getPreviewWidth();
        this.height = preview.getPreviewHeight();
    }

    /**
     * A frame is dropped, never retried, if no input buffer frees up within 250 ms, if no input
     * image is returned, or if the Y plane is smaller than the frame's luma data. A dequeued buffer
     * goes back to the codec empty then.
     */
    private void handleInputFrame(final FrameData frameData) {
        Timber.d("handleInputFrame: " + frameData.timestamp);
        // Waits at most 250 ms for a free input buffer.
        int bufferIndex = codec.dequeueInputBuffer(250000);
        if (bufferIndex < 0) {
            return;
        }

        Image image = codec.getInputImage(bufferIndex);
        if(image == null){
            codec.queueInputBuffer(bufferIndex, 0, 0, frameData.timestamp, 0);
            return;
        }

        ByteBuffer yUnit = image.getPlanes()[0].getBuffer();
        ByteBuffer uUnit = image.getPlanes()[1].getBuffer();
        ByteBuffer vUnit = image.getPlanes()[2].getBuffer();

        if (yUnit.limit() < frameData.yData.length) {
            codec.queueInputBuffer(bufferIndex, 0, 0, frameData.timestamp, 0);
            return;
        }

        // The luma plane is copied whole; the size check above keeps put within the plane's limit.
        yUnit.put(frameData.yData, 0, frameData.yData.length);

        // Chroma planes can be copied as-is only when the strides match the encoder's layout
        if (image.getPlanes()[1].getPixelStride() == frameData.pixelStride && image.getPlanes()[1].getRowStride() == frameData.rowStride) {
            uUnit.put(frameData.uData, 0, frameData.uData.length);
            vUnit.put(frameData.vData, 0, frameData.vData.length);
        } else {
            // The native routine receives the source chroma arrays, the destination planes, the
            // frame size and the frame's own strides.
            conv(frameData.uData, frameData.vData, uUnit, vUnit, frameData.width, frameData.height, frameData.pixelStride, frameData.rowStride);
        }

        // The size is a 4:2:0 frame computed from the recorder's dimensions, not the frame's:
        // 1920x1080 gives 1920*1080*3/2 = 3,110,400 bytes.
        codec.queueInputBuffer(bufferIndex, 0, width * height * 3 / 2, frameData.timestamp, 0);
    }

    /**
     * Pushes the current bitrate to the codec at most once per 5 s, even if it did not change;
     * taking the absolute difference means a wall clock that jumped back by more than 5 s also
     * triggers an update.
     */
    private void updateBitrate() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastBitrateUpdate) > 5000) {
            Bundle parameters = new Bundle();
            parameters.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
            codec.setParameters(parameters);
            lastBitrateUpdate = now;
        }
    }

    private native void conv(byte[] u, byte[] v, ByteBuffer dstU, ByteBuffer dstV, int width, int height, int pixelStride, int rowStride);

    private void handleOutputFrame() {
        final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Waits up to 250 ms, so outputLoop rechecks running at least that often; negative
        // indexes, such as try-later or format-changed, return at once.
        int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 250000);
        Timber.d("handleOutputFrame outputBufferIndex: %s", outputBufferIndex);

        if (outputBufferIndex < 0) {
            return;
        }

        ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);
        Timber.d("handleOutputFrame outputBuffer: %s", outputBuffer);

        if (outputBuffer == null) {
            return;
        }

        Timber.d("handleOutputFrame: %s", bufferInfo.size);
        // If the pool gives no packet, the frame is dropped and the codec buffer is still released
        // below; codec-config buffers are not filtered here, so they go out as AVC packets too.
        EncodedPacket pkt = packetPool.obtainVideoPacket(bufferInfo.size);
        if (pkt != null) {
            outputBuffer.rewind();
            outputBuffer.get(pkt.data, 0, bufferInfo.size);
            pkt.size = bufferInfo.size;
            pkt.codec = EncodedPacket.CodecType.AVC;
            pkt.timestamp = bufferInfo.presentationTimeUs;
            packetPool.submitVideoPacket(pkt);
        }

        codec.releaseOutputBuffer(outputBufferIndex, false);
    }

    private void outputLoop() {
        while (running) {
            handleOutputFrame();
        }
    }

    private void inputLoop() {
        while (running) {
            updateBitrate();

            FrameData fd = frameQueue.poll();
            if (fd != null) {
                handleInputFrame(fd);
            }
        }
    }

    /**
     * Calling stop() first releases any previous codec and resets bitrate to 1024000, so a rate
     * set by onDataRate() before start() is replaced by that value.
     */
    public void start() {
        stop();

        try {
            codec = MediaCodec.createEncoderByType("video/avc");

            final MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 50);

            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // running is set before the threads start so their loops do not exit at once; an
            // exception from configure or start leaves both threads unstarted.
            running = true;
            codec.start();

            inputThread = new Thread(this::inputLoop);
            inputThread.start();

            outputThread = new Thread(this::outputLoop);
            outputThread.start();
        } catch (final IOException | MediaCodec.CodecException ex) {
            Log.w(VideoRecorder.class.getSimpleName(), "unable to start", ex);
        }
    }

    @Override
    public void onDataRate(int dataRate) {
        int maxBitrate = RecorderConfig.bitrates[RecorderConfig.bitrates.length - 1];
        bitrate = dataRate > maxBitrate ? PhoneConfig.getInstance().applyScale(maxBitrate) : dataRate;
    }

    /**
     * Once 35 frames are waiting, the oldest is dropped before the new one is added, so a slow
     * encoder loses old frames instead of letting the queue grow.
     */
    public void enqueueFrame(final FrameData frameData) {
        if (frameQueue.size() >= 35) {
            frameQueue.poll();
        }

        frameQueue.add(frameData);
    }

    /**
     * Joins the input thread, then the output thread; each can block up to 250 ms in a dequeue
     * call before it sees running is false, and the codec is stopped only after both have ended.
     */
    public void stop() {
        running = false;

        if (inputThread != null) {
            try {
                inputThread.join();
            } catch (InterruptedException e) {
                Log.w(VideoRecorder.class.getSimpleName(), "unable to stop input encoder thread", e);
            }
            inputThread = null;
        }

        if (outputThread != null) {
            try {
                outputThread.join();
            } catch (InterruptedException e) {
                Log.w(VideoRecorder.class.getSimpleName(), "unable to stop output encode thread", e);
            }
            outputThread = null;
        }

        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }

        // Cleared so that frames queued before a stop are not encoded after the next start.
        frameQueue.clear();

        bitrate = RecorderConfig.bitrates[0];
    }
}
