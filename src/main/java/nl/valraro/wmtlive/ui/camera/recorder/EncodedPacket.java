/*
 * A mutable encoded audio or video packet; only the first size bytes of data are valid.
 */
package nl.valraro.wmtlive.ui.camera.recorder;

public class EncodedPacket {
    public byte[] data;
    public int size;
    public CodecType codec;
    public long timestamp;

    public enum CodecType {
        AVC, AAC_LC, AAC_LC_NO_DTS
    }
}
