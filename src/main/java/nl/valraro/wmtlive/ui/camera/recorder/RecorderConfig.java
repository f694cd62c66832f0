package nl.valraro.wmtlive.ui.camera.recorder;

/**
 * VideoRecorder resets to the first bitrate on stop and caps at the last.
 */
public class RecorderConfig {
    // width and height pairs
    public final static int[][] resolutions = new int[][]{{1920, 1080}, {1920, 1080}, {1920, 1080}};
    // video bitrates in bits per second, lowest first
    public final static int[] bitrates = new int[]{1024000, 2048000, 3072000, 4096000, 5120000};
}
