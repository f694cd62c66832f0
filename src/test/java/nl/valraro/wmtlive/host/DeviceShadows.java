/*
 * Robolectric applies these three shadows through @Implements. CaptureSession runs a daemon thread
 * per repeating request that posts an empty canvas to each ImageReader surface among the targets,
 * which gives the reader a frame. CameraImage builds that frame's planes lazily, and Codec wraps
 * an encoder's input buffer in an Image. Both go through planes, so camera frames and encoder
 * input share one tight layout: Y, then U, then V, each with a pixel stride of 1.
 */
package nl.valraro.wmtlive.host;

import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The host's camera where Robolectric's shadows stop: a repeating capture request sends a frame to
 * each ImageReader among its targets thirty times a second (the 30 fps the app's request asks for),
 * each image has YUV 4:2:0 planes (a moving grey ramp), and an encoder's input buffer is handed out
 * as an image of the same layout.
 */
public final class DeviceShadows {
    private DeviceShadows() {
    }

    /** Planes over one buffer: Y (width x height), then U and V (a quarter each), one byte per sample. */
    static Image.Plane[] planes(ByteBuffer all, int width, int height) {
        // For 640x480, luma is 307200 and each chroma plane is 76800, 460800 bytes in all, which
        // is width x height x 3 / 2. Width and height are expected to be even.
        int luma = width * height, chroma = luma / 4;
        return new Image.Plane[] {plane(all, 0, luma, width), plane(all, luma, chroma, width / 2),
                plane(all, luma + chroma, chroma, width / 2)};
    }

    private static Image.Plane plane(ByteBuffer all, int offset, int size, int rowStride) {
        // duplicate leaves the caller's buffer position untouched. slice starts each plane at 0
        // while sharing the same contents, so writes through a plane land in the whole buffer.
        ByteBuffer buffer = all.duplicate().position(offset).limit(offset + size).slice();
        return new Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return 1;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
    }

    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class CaptureSession extends ShadowCameraCaptureSessionImpl {
        /**
         * The frame thread of this session's current repeating request.
         */
        private Thread frames;

        @Override
        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback listener,
                                          Handler handler) throws CameraAccessException {
            // Stops the previous request's thread first, so each session has at most one thread
            // posting frames.
            close();
            // Only targets whose class is named FakeSurface get frames; all other targets are
            // skipped.
            List<Surface> readers = request.getTargets().stream()
                    .filter(s -> s.getClass().getSimpleName().equals("FakeSurface")).toList();
            frames = new Thread(() -> {
                while (!Thread.currentThread().isInterrupted()) {
                    for (Surface reader : readers) {
                        Canvas canvas = reader.lockCanvas(null);
                        reader.unlockCanvasAndPost(canvas);
                    }
                    try {
                        // A 33 ms sleep gives about 30 frames a second; the time spent posting
                        // makes the real rate a little lower.
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "camera-frames");
            // As a daemon thread it does not keep the JVM alive once the tests end.
            frames.setDaemon(true);
            frames.start();
            return super.setRepeatingRequest(request, listener, handler);
        }

        @Override
        @Implementation
        protected void close() {
            if (frames != null) {
                // The interrupt ends the thread at its next loop check or during its sleep.
                frames.interrupt();
            }
        }
    }

    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class CameraImage extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * A static counter shared by every image, so each new image's ramp is shifted one step
         * further. Frame n's luma at column x is the byte value of x + n.
         */
        private static int frameCount;
        private Image.Plane[] planes;

        @Implementation
        protected Image.Plane[] getPlanes() {
            // Planes are built once per image, so repeated getPlanes calls return the same buffer.
            if (planes == null) {
                int width = getWidth(), height = getHeight(), shift = frameCount++;
                ByteBuffer all = ByteBuffer.allocate(width * height * 3 / 2);
                for (int i = 0; i < width * height; i++) {
                    // With width 640 on frame 3, pixel 645 is column 5 and gets 8. Both chroma
                    // planes are filled with 128, the neutral value, so the image is grey.
                    all.put((byte) (i % width + shift));
                }
                while (all.hasRemaining()) {
                    all.put((byte) 128);
                }
                planes = planes(all, width, height);
            }
            return planes;
        }
    }

    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @Implementation
        protected Image getImage(boolean input, int index) {
            // Expects the codec's input format to carry a width and a height.
            MediaFormat format = getInputFormat();
            int width = format.getInteger(MediaFormat.KEY_WIDTH), height = format.getInteger(MediaFormat.KEY_HEIGHT);
            // The planes lie over the codec's own input buffer, so whatever the app writes into
            // the image is what the codec encodes.
            Image.Plane[] planes = planes(getBuffer(input, index), width, height);
            // The format is always YUV_420_888, and the timestamp, transform and scaling mode are
            // all 0. close does nothing, leaving the buffer to the codec.
            return new Image() {
                @Override
                public int getFormat() {
                    return ImageFormat.YUV_420_888;
                }

                @Override
                public int getWidth() {
                    return width;
                }

                @Override
                public int getHeight() {
                    return height;
                }

                @Override
                public long getTimestamp() {
                    return 0;
                }

                @Override
                public int getTransform() {
                    return 0;
                }

                @Override
                public int getScalingMode() {
                    return 0;
                }

                @Override
                public Image.Plane[] getPlanes() {
                    return planes;
                }

                @Override
                public void close() {
                }
            };
        }
    }
}
