/*
 * Encodes raw microphone audio to AAC-LC with MediaCodec and passes each encoded frame, with an
 * ADTS header in front, to the microphone's packet pool. start() configures the codec and launches
 * the output thread. That thread starts the codec, spawns the input thread and reports the audio
 * track's start and stop to the listener. The two threads share the running, inputFinished and
 * outputFinished flags and a lock the input thread waits on. stop() clears running, wakes the
 * input thread and polls until the output thread has joined it and released the codec.
 */
package nl.valraro.wmtlive.ui.camera.recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

import nl.valraro.wmtlive.ui.camera.frame.Frame;
import nl.valraro.wmtlive.ui.camera.manager.MicrophoneManager;

public class AudioRecorder {
    /**
     * With the CRC off, the header sets the protection-absent bit to 1, carries no CRC bits and is
     * 7 bytes long; with it on, it adds 16 CRC bits and grows to 9 bytes.
     */
    private static final boolean withCrc = false;
    private static final String protectionAbsentBit = withCrc ? "0" : "1";
    /**
     * Only the length of this template is used, 13 in both cases, as the width of the frame length
     * field.
     */
    private static final String frameLengthTemplate = withCrc ? "0000000000111" : "0000000001001";
    private static final String crcBits = withCrc ? "0000000000000000" : "";
    /**
     * These sizes match the bit string built in OutputDrainer: 15+1+14+13+13 is 56 bits, or 7
     * bytes, and adding 16 CRC bits gives 72 bits, or 9 bytes.
     */
    private static final int headerSize = withCrc ? 9 : 7;

    private MediaCodec codec;
    /**
     * running ends both worker loops, and the finished flags let stop() and the output thread wait
     * for each loop to return; all three are volatile because they are written and read on
     * different threads.
     */
    private volatile boolean running;
    private volatile boolean inputFinished;
    private volatile boolean outputFinished;
    /**
     * The input thread waits on this monitor while no frame is ready; wakeInput() and the end of
     * the output thread notify it.
     */
    private Object lock = new Object();
    private MicrophoneManager microphone;
    private PacketPool packetPool;

    private TrackListener trackListener;

    /**
     * The listener is told when the audio track starts and stops, and the frame sink is the pool
     * that encoded packets come from and go to.
     */
    public AudioRecorder(final MicrophoneManager microphone) {
        this.microphone = microphone;
        this.trackListener = this.microphone.getListener();
        this.packetPool = this.microphone.getFrameSink();
    }

    /**
     * The codec is only configured here; codec.start() runs on the output thread.
     */
    public void start() {
        try {
            codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 48000);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // outputFinished is reset before the thread starts, so a later stop() cannot return early
        // on a flag left true by an earlier run.
        outputFinished = false;
        running = true;
        new Thread(new OutputDrainer()).start();

    }

    /**
     * Blocks the caller, checking every 100 ms, until the output thread has ended the input
     * thread, released the codec and reported the track stopped.
     */
    public void stop(){
        running = false;
        Log.d("AudioRecorder", "stopping");
        // Wakes an input thread parked in lock.wait() so it sees that running is false.
        wakeInput();
        while(!outputFinished){
            try {
                Thread.sleep(100);
            } catch (Exception ignored) {

            }
        }
        Log.d("AudioRecorder", "stopped");
    }

    /**
     * Wakes the input thread if it is waiting for frames; it then rechecks running and the
     * microphone's frames under the lock.
     */
    public void wakeInput(){
        synchronized (lock){
            lock.notifyAll();
        }
    }

    private class InputFeeder implements Runnable {

        @Override
        public void run() {
            // Reset at the start of the run, since the output thread waits for this flag after
            // joining the thread.
            inputFinished = false;
            // The buffer array is fetched after codec.start(), because the output thread calls
            // start before it launches this thread.
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            while (running) {

                // The wait has no timeout, so this thread resumes only after a notify. running and
                // the frames are checked again under the lock, so a notify just before it is not
                // missed, and running is rechecked after waking so stop() ends the loop.
                if (!(microphone.hasFrames())) {
                    synchronized (lock) {
                        try {
                            if (running && !microphone.hasFrames()) lock.wait();
                        } catch (Exception e) {
                            Log.d("AudioRecorder", "inputlock " + Log.getStackTraceString(e));
                        }
                    }
                    if (!running) break;
                }

                // The result can still be null, for example after a notify that brought no frame;
                // the else branch then sleeps 5 ms.
                Frame frame = microphone.pollFrame();
                if (frame != null) {
                    int nswritten = 0;
                    int nsleft = frame.data.length;
                    // time offset of the next chunk relative to the frame's timestamp
                    long ptsOffset = 0;
                    // A frame larger than one input buffer is split. Each chunk is stamped with
                    // the frame timestamp plus the duration of the bytes already queued. The loop
                    // retries every 20 ms until the whole frame is queued, or stop.
                    do {
                        // A timeout of 0 makes this non-blocking; a negative index means no buffer
                        // is free and leads to the 20 ms sleep.
                        int inputBufIndex = codec.dequeueInputBuffer(0);
                        if (inputBufIndex >= 0) {
                            try {
                                ByteBuffer dstBuf = inputBuffers[inputBufIndex];

                                dstBuf.clear();

                                // Each chunk holds at most one buffer's capacity: a 10000-byte
                                // frame with 4096-byte buffers goes out as 4096, 4096 and 1808
                                // bytes.
                                int tcopy = nsleft;
                                if (tcopy > dstBuf.capacity())
                                    tcopy = dstBuf.capacity();
                                dstBuf.put(frame.data, nswritten, tcopy);
                                nswritten += tcopy;
                                nsleft -= tcopy;

                                // The chunk size is the buffer position after put, which equals
                                // tcopy; flags are always 0, so no end-of-stream buffer is queued.
                                codec.queueInputBuffer(inputBufIndex, 0, dstBuf.position(), frame.timestamp + ptsOffset, 0);
                                // Gives the timestamp offset of the next chunk: after 4096 bytes,
                                // or 1024 samples, it is 21333 µs.
                                if (nsleft > 0)
                                    ptsOffset = uSecTimeStampInFrame(nswritten);
                            } catch (Exception e) {
                                Log.d("AudioRecorder", " encoderqueue " + Log.getStackTraceString(e));
                            }
                        } else {
                            try {
                                Thread.sleep(20);
                            } catch (Exception e) {
                            }
                        }
                    } while (nsleft > 0 && running);

                    // The frame goes back to the microphone once fully queued, or when running
                    // went false while part of it was still unqueued.
                    microphone.recycleFrame(frame);
                } else {
                    try {
                        Thread.sleep(5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Set only after the loop has exited; the output thread waits on it before stopping
            // the codec.
            inputFinished = true;
        }

        // 16-bit stereo at 48 kHz: 4 bytes per sample, rounded to microseconds
        private long uSecTimeStampInFrame(int nbrbytes) {
            // Example: 4096 bytes is 1024 samples, and (1,024,000,000 + 24000) / 48000 gives 21333
            // µs; adding half of 48000 rounds to the nearest value instead of down.
            return (nbrbytes * 1000000L / 4 + 24000) / 48000;
        }
    }

    private class OutputDrainer implements Runnable {
        @Override
        public void run() {

            // The codec starts here. running was set by start() before this thread, so a stop()
            // that comes first is not undone and both loops end at once.
            codec.start();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            // The input thread starts only after codec.start(), because input buffers can be
            // dequeued only from a started codec.
            Thread inputFeederThread = new Thread(new InputFeeder());
            inputFeederThread.start();

            // The track is reported as started before the first packet is submitted.
            trackListener.startTrack(TrackListener.TrackType.AUDIO);
            while (running) {
                // The wait lasts at most 1 ms, so a cleared running flag ends the loop promptly;
                // negative results, such as a format change, are skipped.
                int outputBufferIndex = codec.dequeueOutputBuffer(info, 1000);
                if (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    // The packet holds the header plus the encoded bytes: 300 encoded bytes give a
                    // 307-byte packet.
                    int datalen = info.size + headerSize;

                    // Codec configuration data is no audio frame: it is not sent.
                    EncodedPacket pkt = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 ? null : packetPool.obtainAudioPacket(datalen);
                    // A null packet, from the config check or an empty pool, skips the copy, but
                    // the codec buffer is still released below.
                    if (pkt != null) {
                        pkt.size = datalen;
                        byte[] packetData = pkt.data;

                        // 13-bit frame length field, left-padded with zeros
                        String lengthBits = Integer.toBinaryString(datalen);
                        StringBuffer reversed = new StringBuffer(lengthBits).reverse();
                        lengthBits = reversed.toString();
                        int rest = frameLengthTemplate.length() - lengthBits.length();
                        for (int i = 0; i < rest; i++)
                            lengthBits = lengthBits.concat("0");

                        reversed = new StringBuffer(lengthBits).reverse();
                        lengthBits = reversed.toString();
                        // ADTS header as a bit string, packed into bytes below
                        String adtshead = "111111111111000" + protectionAbsentBit + "01001100100000" + lengthBits + "1111111111100" + crcBits;
                        char[] headerBits = adtshead.toCharArray();
                        // Each group of 8 characters becomes one byte, with the first character as
                        // the high bit; there are 7 groups with the CRC off.
                        for (int i = 0; i < headerSize; i++) {
                            int t = 0;
                            if (headerBits[i * 8] == '1') t += 128;
                            if (headerBits[i * 8 + 1] == '1') t += 64;
                            if (headerBits[i * 8 + 2] == '1') t += 32;
                            if (headerBits[i * 8 + 3] == '1') t += 16;
                            if (headerBits[i * 8 + 4] == '1') t += 8;
                            if (headerBits[i * 8 + 5] == '1') t += 4;
                            if (headerBits[i * 8 + 6] == '1') t += 2;
                            if (headerBits[i * 8 + 7] == '1') t += 1;
                            packetData[i] = (byte) t;
                        }

                        // The copy starts at position 0 of the codec buffer and places info.size
                        // bytes right after the header.
                        outputBuffer.rewind();
                        outputBuffer.get(packetData, headerSize, info.size);
                        pkt.codec = EncodedPacket.CodecType.AAC_LC;
                        pkt.timestamp = info.presentationTimeUs;
                        packetPool.submitAudioPacket(pkt);
                    }

                    codec.releaseOutputBuffer(outputBufferIndex, false);
                }
            }

            // The notify wakes an input thread still parked on the lock, so the join below can
            // return.
            running = false;
            synchronized (lock) {
                lock.notifyAll();
            }
            try {
                inputFeederThread.join();
            } catch (Exception e) {
                Log.d("AudioRecorder", "join exception " + Log.getStackTraceString(e));
            }
            // The codec is not stopped until the feeder has set inputFinished, even when the join
            // ended with an exception.
            while (!inputFinished) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
            // The codec is stopped and released only after the feeder has ended, so no input call
            // reaches a released codec.
            codec.stop();
            codec.release();
            Log.d("AudioRecorder", "ENDED " + trackListener);
            trackListener.stopTrack(TrackListener.TrackType.AUDIO);
            // This is set last, after stopTrack, and it is what lets a waiting stop() return.
            outputFinished = true;
        }
    }
}
