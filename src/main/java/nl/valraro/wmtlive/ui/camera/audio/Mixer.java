package nl.valraro.wmtlive.ui.camera.audio;

import android.content.Context;

/**
 * Audio mixer of the stream: applies the microphone level to each captured buffer (16-bit PCM,
 * in place) and keeps the headphone and audio-return (IFB) levels for the return stream at
 * returnUrl. Playing the return stream needs a player this app does not have, so it is not played.
 */
public class Mixer {
    public String returnUrl;
    private int headphoneLevel = 100;
    private int returnLevel = 100;
    private int micLevel = 100;
    private boolean running;

    public Mixer(Context context, int sampleRate, int channelConfig, int encoding, int bufferSize) {
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void setHeadphoneLevel(int headphoneLevel) {
        this.headphoneLevel = headphoneLevel;
    }

    public void setReturnLevel(int returnLevel) {
        this.returnLevel = returnLevel;
    }

    public void setMicLevel(int micLevel) {
        this.micLevel = micLevel;
    }

    public void mix(byte[] pcm) {
        if (!running || micLevel == 100) {
            return;
        }
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)) * micLevel / 100;
            sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
            pcm[i] = (byte) sample;
            pcm[i + 1] = (byte) (sample >> 8);
        }
    }
}
