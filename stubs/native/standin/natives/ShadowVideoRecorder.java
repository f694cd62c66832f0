// Stand-in for the native method of recorder.VideoRecorder (library "wmtvideo"): repacks the two
// chroma planes of a camera frame, read with its pixel and row stride, into the encoder's planes,
// one byte per sample.
package standin.natives;

import java.nio.ByteBuffer;

import nl.valraro.wmtlive.ui.camera.recorder.VideoRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = VideoRecorder.class, isInAndroidSdk = false)
public class ShadowVideoRecorder {

    @Implementation
    protected void conv(byte[] u, byte[] v, ByteBuffer dstU, ByteBuffer dstV, int width, int height,
                        int pixelStride, int rowStride) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int at = row * rowStride + col * pixelStride;
                if (at < u.length && at < v.length && dstU.hasRemaining() && dstV.hasRemaining()) {
                    dstU.put(u[at]);
                    dstV.put(v[at]);
                }
            }
        }
    }
}
