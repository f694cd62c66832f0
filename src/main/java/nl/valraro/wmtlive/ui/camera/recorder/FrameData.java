package nl.valraro.wmtlive.ui.camera.recorder;

/**
 * One YUV 420 camera frame: the three planes, the chroma layout and size, and its time in
 * microseconds.
 */
public class FrameData {
    public byte[] yData;
    public byte[] uData;
    public byte[] vData;
    public int pixelStride;
    public int rowStride;
    public int width;
    public int height;
    public long timestamp;
}
