/*
 * setUp fills Robolectric's shadow state in one call: permissions, a secure setting, camera "0" in
 * CameraManager, Wi-Fi, a static audio source and two encoders registered by MIME type. setWifi
 * can be called again at any time to change what ConnectivityManager reports for Wi-Fi.
 * giveSurfaces walks a view tree and is called again after the screens change.
 */
package nl.valraro.wmtlive.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;


import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * The host's part for the camera screen under Robolectric: what a phone would have. Permissions
 * granted, a device id, one back camera, a connected Wi-Fi network, a microphone that delivers a
 * tone in real time, and plain encoders (the codecs are devices): the AAC one keeps one byte in
 * twelve, the H.264 one turns each frame into one small NAL unit.
 */
public final class CameraHost {
    private CameraHost() {
    }

    public static void setUp(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a11c0ffee42");

        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics characteristics = shadowOf(back);
        characteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        characteristics.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        characteristics.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        // A 4000x3000 active array with a sensor orientation of 90, so frames need a quarter turn
        // to show upright.
        characteristics.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        characteristics.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // Three output sizes: 1920x1080 is 16:9, while 1280x960 and 640x480 are 4:3.
        characteristics.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1920, 1080)).addOutputSize(new Size(1280, 960)).addOutputSize(new Size(640, 480)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);

        setWifi(app, true);

        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter carries over from one read to the next, so the tone's phase runs
            // on across buffers.
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each step writes one stereo frame of 4 bytes: the low byte and then the high
                // byte of the same 16-bit sample, to left and right. The tone is 1000 Hz at 48
                // kHz, so one cycle is 48 samples, and its amplitude is 8000. If fewer than 4
                // bytes remain at the end, they are left unwritten.
                for (int i = offset; i + 3 < offset + size; i += 4, sample++) {
                    short value = (short) (8000 * Math.sin(sample * 2 * Math.PI * 1000 / 48000));
                    data[i] = data[i + 2] = (byte) value;
                    data[i + 1] = data[i + 3] = (byte) (value >> 8);
                }
                // 48000 frames of 4 bytes each is 192000 bytes a second, or 192 per ms, so a
                // 3840-byte read sleeps 20 ms. Integer division makes reads under 192 bytes sleep
                // 0 ms.
                sleep(size / 192);              // 48 kHz, two channels of 16 bits
                return size;
            }
        });
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(65536, 65536,
                (in, out) -> {
                    // Takes one byte and skips eleven while at least 12 remain. A 4096-byte input
                    // gives 341 bytes out and leaves 4 bytes unread.
                    while (in.remaining() >= 12 && out.hasRemaining()) {
                        out.put(in.get());
                        in.position(in.position() + 11);
                    }
                }));
        // The input buffer holds one 1920x1080 YUV 4:2:0 frame, 3110400 bytes; the output buffer
        // holds 4096 bytes.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1920 * 1080 * 3 / 2, 4096,
                (in, out) -> {
                    // Writes a 4-byte start code and a one-byte NAL header, then copies one byte
                    // in every 1024. A full 1080p frame gives 5 + 3038 = 3043 bytes, within the
                    // 4096 output. Math.min keeps the last skip inside the limit.
                    out.put(new byte[] {0, 0, 0, 1, 0x65});
                    while (in.hasRemaining() && out.hasRemaining()) {
                        out.put(in.get());
                        in.position(Math.min(in.limit(), in.position() + 1023));
                    }
                }));
    }

    /** Wi-Fi as the connectivity service reports it: connected or not. */
    public static void setWifi(Context context, boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the TYPE_WIFI NetworkInfo changes; NetworkCapabilities set elsewhere are left as
        // they were.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** The display's part: each TextureView on the screen gets its surface, and its listener hears of it. */
    public static void giveSurfaces(View view) {
        // Only a TextureView without a surface gets one, so calling this again after each command
        // does not replace a surface the app is already using.
        if (view instanceof TextureView && !((TextureView) view).isAvailable()) {
            TextureView texture = (TextureView) view;
            SurfaceTexture surface = new SurfaceTexture(false);
            texture.setSurfaceTexture(surface);
            if (texture.getSurfaceTextureListener() != null) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
            }
        }
        // The loop condition checks for ViewGroup, so a leaf view ends the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            giveSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the reading thread's owner can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
