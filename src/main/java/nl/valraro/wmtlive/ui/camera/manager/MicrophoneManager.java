/*
 * Captures 48 kHz stereo 16-bit PCM from the camcorder source on its own thread. Each buffer
 * passes through optional software gain, level metering, smoothed timestamping and the Mixer
 * before it is queued for AudioRecorder. start must run before the other methods that use recorder
 * or mixer. It builds the AudioRecord and the Mixer, fills a pool of 100 reusable Frames and
 * launches RecordLoop. Frames move from freeFrames to a read, then to readyFrames. The consumer
 * takes them with pollFrame and hands them back with recycleFrame. stop clears running and then
 * waits until RecordLoop has released the audio objects and set finished.
 */
package nl.valraro.wmtlive.ui.camera.manager;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AutomaticGainControl;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

import nl.valraro.wmtlive.ui.camera.audio.Mixer;
import nl.valraro.wmtlive.ui.camera.frame.Frame;
import nl.valraro.wmtlive.ui.camera.recorder.AudioRecorder;
import nl.valraro.wmtlive.ui.camera.recorder.PacketPool;
import nl.valraro.wmtlive.ui.camera.recorder.TrackListener;
import util.log.AppLog;

public class MicrophoneManager {

    private final TrackListener listener;

    private final PacketPool frameSink;
    private long timeOffset;

    private long outputTime;

    private long[] frameDiffs;

    /**
     * Stays true until start clears it; RecordLoop sets it again as its final step, and stop polls
     * it.
     */
    volatile boolean finished = true;
    private int diffCount;
    private long baseTime;
    private ConcurrentLinkedQueue<Frame> readyFrames = new ConcurrentLinkedQueue<Frame>();
    private ConcurrentLinkedQueue<Frame> freeFrames = new ConcurrentLinkedQueue<Frame>();
    private long lastSampleTime = -1;
    private long lastTimestamp = 0;
    private long lastFrameTime;
    private AudioRecord audioRecord;
    private AutomaticGainControl agc;
    private long startTime = 0;
    private volatile boolean running;
    private Context context;
    private Mixer mixer;
    private AudioRecorder recorder;
    private int minBufferFloor;
    private boolean started = false;
    public String returnUrl;
    private Handler handler;
    private boolean gainEnabled;
    private long startNanos;
    private int frameCount;
    private int frameTimeUs;

    /**
     * Applied by the native addGain only when gainEnabled is false, that is, when the platform
     * gain control is switched off.
     */
    public double gain = 0;

    public MicrophoneManager(Context context, TrackListener listener, PacketPool frameSink, long startNanos, long timeOffset, boolean gainEnabled) {
        this.context = context;
        this.listener = listener;
        this.frameSink = frameSink;
        this.startNanos = startNanos;
        this.timeOffset = timeOffset;

        this.gainEnabled = gainEnabled;
    }

    /**
     * Called by start, so each run begins with lastFrameTime 0 and the first updateTimestamp takes
     * the seeding branch. Only 48 of the 50 slots are ever written, because diffCount is reset at
     * 48.
     */
    private void resetTimestamps() {
        frameDiffs = new long[50];
        diffCount = 0;
        baseTime = 0l;
        lastFrameTime = 0l;
        outputTime = 0l;
        frameCount = 0;
    }

    /**
     * Produces outputTime in microseconds: System.nanoTime()/1000, minus startNanos, plus
     * timeOffset. The first frame outputs its measured time and seeds baseTime one frame ahead.
     * Every later frame outputs the predicted baseTime and records how far the measured time lies
     * from that prediction. The output therefore advances by exactly frameTimeUs per frame, and
     * capture jitter only feeds the periodic correction below.
     */
    private void updateTimestamp() {
        long timeStamp = 0;

        timeStamp = (System.nanoTime() / 1000l) - startNanos + timeOffset;

        if (lastFrameTime == 0l) {
            baseTime = timeStamp + frameTimeUs;
            outputTime = timeStamp;
        } else {
            // compute difference compared to calculated time and rounded number of frames.
            frameDiffs[diffCount] = (timeStamp - baseTime);
            diffCount++;
            outputTime = baseTime;
            // every 48th frame evaluate the timing
            if (diffCount >= 48) {
                // The limits start 100 frames out in each direction, so any real difference
                // replaces them; with frameTimeUs 20000 they are +2000000 and -2000000.
                long min = frameTimeUs * 100;
                long max = (frameTimeUs * 100) * -1;
                for (int i = 0; i < 48; i++) {
                    if (frameDiffs[i] < min) {
                        min = frameDiffs[i];
                    }
                    if (frameDiffs[i] > max) {
                        max = frameDiffs[i];
                    }
                }
                AppLog.debug(baseTime + " audiodiffs " + min + " " + max + " mFrameCnt " + frameCount + " time  ");

                // A positive minimum means all 48 frames arrived later than predicted, so the
                // prediction jumps forward by the smallest lag, e.g. min 3000 moves baseTime 3000
                // µs later.
                if (min > 0) { // some sound is missing
                    baseTime = baseTime + min;

                } else {
                    // Here the prediction runs more than one frame ahead of the measured time. The
                    // first evaluation happens at frameCount 48, the only one below 72, and it
                    // snaps back by the full min. Every later evaluation pulls back only half a
                    // frame per window, which avoids a large step in the output.
                    if (min < 0 && min < -frameTimeUs) {
                        if (frameCount < 72) {
                            baseTime += min;
                            Log.v("MicrophoneManager", "RESET time " + min);
                        } else {
                            baseTime -= (frameTimeUs / 2);

                        }
                    }
                }
                diffCount = 0;
            }
            // Advances the prediction by one frame after each non-first frame, which yields the
            // next frame's outputTime.
            baseTime += frameTimeUs;
        }

        frameCount++;
        // Once outputTime is non-zero, later calls use the prediction branch instead of
        // re-seeding.
        lastFrameTime = outputTime;
    }

    public TrackListener getListener() {
        return listener;
    }

    public void setMixerParams(int headphoneLevel, int returnLevel, int micLevel) {
        if (mixer != null) {
            mixer.setHeadphoneLevel(headphoneLevel);
            mixer.setReturnLevel(returnLevel);
            mixer.setMicLevel(micLevel);
        }
    }

    public void addReadyFrame(Frame frame) {
        readyFrames.add(frame);
        // recorder exists only after start has run.
        recorder.wakeInput();
    }

    /**
     * Implemented in the wmtaudio native library, which the static block loads.
     */
    public native void addGain(byte[] data, int size, double gain);




    public PacketPool getFrameSink() {
        return frameSink;
    }

    /**
     * Frames must come back here, or the pool of 100 drains and RecordLoop only sleeps, which
     * stalls capture.
     */
    public void recycleFrame(Frame frame) {
        freeFrames.add(frame);
    }

    public void start() {
        AppLog.info("start");

        running = true;
        resetTimestamps();

        int sampleRate = 48000;
        int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding);

        if (minBufferSize < minBufferFloor) {
            minBufferSize = minBufferFloor;
        }

        // frame duration in microseconds: 2 channels of 16 bit samples
        frameTimeUs = (int) ((1000000l * minBufferSize) / (sampleRate * 2 * 2l));

        AppLog.info("AUDIO FRAME TIME " + frameTimeUs + " " + minBufferSize);

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, sampleRate, channelConfig, encoding, minBufferSize);

        // create returns null on devices without this effect, hence the check.
        agc = AutomaticGainControl.create(audioRecord.getAudioSessionId());
        if (agc != null) {
            if (gainEnabled) {
                agc.setEnabled(true);
            } else {
                agc.setEnabled(false);
            }
        }

        audioRecord.startRecording();

        mixer = new Mixer(context, sampleRate, channelConfig, encoding, minBufferSize);
        AppLog.debug("Mixer audioretoururl " + returnUrl + " " + mixer);
        if (returnUrl == null)
            returnUrl = "";
        mixer.returnUrl = returnUrl;
        mixer.start();

        // Binds to the calling thread's Looper, so start must be called from a thread that has
        // one.
        handler = new Handler(Looper.myLooper());
        freeFrames.clear();
        // Each frame holds exactly one read of minBufferSize bytes, which matches frameTimeUs.
        for (int i = 0; i < 100; i++) {
            Frame frame = new Frame();
            frame.data = new byte[minBufferSize];
            frame.keyFrame = false;
            freeFrames.add(frame);
        }
        recorder = new AudioRecorder(this);

        readyFrames.clear();
        // Cleared before the thread starts, so a stop issued straight after start still waits for
        // the loop.
        finished = false;
        startTime = System.nanoTime();
        handler.postDelayed(new Watchdog(), 9000l);
        new Thread(new RecordLoop()).start();
    }

    public native int getVolume(byte[] audioData, int length, int channel);

    /**
     * Blocks until RecordLoop has released the recorder. finished is cleared by start and set
     * again by RecordLoop, so without start this returns at once.
     */
    public void stop() {
        running = false;
        while (!finished) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
    }

    public Frame pollFrame() {
        return readyFrames.poll();
    }

    public boolean hasFrames() {
        return !readyFrames.isEmpty();
    }

    ////// VOLUME AND GAIN
    private LevelListener levelListener;

    static {
        // The native methods need the library loaded before any instance uses them.
        System.loadLibrary("wmtaudio");
    }

    private class RecordLoop implements Runnable {
        @Override
        public void run() {

            recorder.start();
            while (running) {
                Frame frame = freeFrames.poll();
                // When all frames are still with the consumer, the loop waits 10 ms and retries
                // instead of allocating more.
                if (frame == null) {
                    try {
                        Thread.sleep(10l);
                    } catch (Exception e) {
                    }
                } else if (frame != null) {
                    audioRecord.read(frame.data, 0, frame.data.length);
                    if (!gainEnabled) {
                        addGain(frame.data, frame.data.length, gain);
                    }
                    if (levelListener != null) {

                        int leftVolume = getVolume(frame.data, frame.data.length, 1);
                        int rightVolume = getVolume(frame.data, frame.data.length, 0);

                        // Volumes are clamped to at least 1, so the logarithm is never negative or
                        // undefined.
                        double logLeftVolume = Math.log10(Math.max(leftVolume, 1));
                        double logRightVolume = Math.log10(Math.max(rightVolume, 1));

                        // The int cast applies before the doubling, e.g. volume 1000 gives log 3,
                        // then (int)53, then 106, while silence gives 100. Left is read from
                        // channel 1 and right from channel 0.
                        int left = (int) Math.abs((float) (logLeftVolume + 50)) * 2;
                        int right = (int) Math.abs((float) (logRightVolume + 50)) * 2;
                        // Set Data
                        levelListener.onLevelsChanged(left, right);
                    }

                    updateTimestamp();

                    mixer.mix(frame.data);

                    // outputTime was set by updateTimestamp just above, so it is this frame's
                    // smoothed time.
                    frame.timestamp = outputTime;
                    lastTimestamp = frame.timestamp;

                    addReadyFrame(frame);
                }
            }
            // Runs once running is false: the recorder, the AudioRecord, AGC and the mixer are all
            // released before finished is set, so stop returns only after everything is released.
            recorder.stop();
            audioRecord.stop();
            if (agc != null) agc.release();
            audioRecord.release();
            audioRecord = null;

            mixer.stop();
            freeFrames.clear();
            finished = true;
        }

    }


    /**
     * While running, reposts itself to the start thread's handler, first after 9 s and then every
     * 2.25 s; once running is false it removes its callbacks.
     */
    private class Watchdog implements Runnable {
        boolean firstTick = true;

        @Override
        public void run() {
            try {
                if (running) {
                    if (firstTick) {
                        firstTick = false;
                        handler.postDelayed(this, 9000l);
                    } else {
                        handler.postDelayed(this, 2250l);
                    }
                } else {
                    handler.removeCallbacks(this);
                }
            } catch (Exception e) {
                AppLog.info("Dead Handler");
            }
        }
    }

}
