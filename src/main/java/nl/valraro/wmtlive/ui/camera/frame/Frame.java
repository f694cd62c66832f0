/*
 * Mutable holder for one media buffer with its keyframe flag and timestamp.
 */
package nl.valraro.wmtlive.ui.camera.frame;

public class Frame {
    public byte[] data;
    public boolean keyFrame;
    public long timestamp;
}
