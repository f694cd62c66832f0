// Stand-in for the native methods of manager.MicrophoneManager (library "wmtaudio"), on 16-bit
// little-endian stereo PCM: a gain in dB applied in place, and a channel's peak level.
package standin.natives;

import nl.valraro.wmtlive.ui.camera.manager.MicrophoneManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MicrophoneManager.class, isInAndroidSdk = false)
public class ShadowMicrophoneManager {

    @Implementation
    protected void addGain(byte[] data, int size, double gain) {
        double factor = Math.pow(10, gain / 20);
        for (int i = 0; i + 1 < size; i += 2) {
            int sample = (int) (((short) ((data[i] & 0xff) | (data[i + 1] << 8))) * factor);
            sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
            data[i] = (byte) sample;
            data[i + 1] = (byte) (sample >> 8);
        }
    }

    /** Channel 1 is the left (first) sample of each pair, 0 the right. */
    @Implementation
    protected int getVolume(byte[] data, int length, int channel) {
        int peak = 0;
        for (int i = channel == 1 ? 0 : 2; i + 1 < length; i += 4) {
            peak = Math.max(peak, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
        }
        return peak;
    }
}
