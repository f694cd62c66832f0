// Stand-in for the native methods of bonding.Channel (library "streaming"): a Robolectric shadow
// that routes them to StreamingEngine.
package standin.natives;

import nl.valraro.wmtlive.ui.camera.bonding.Channel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Routes Channel's native calls to StreamingEngine: nInit ignores its ids and link limit,
 * registers a fresh ChannelState and returns its handle, which later calls pass back as their
 * pointer; frames, timer ticks and rate queries then act on that state.
 */
@Implements(value = Channel.class, isInAndroidSdk = false)
public class ShadowChannel {

    @Implementation
    protected long nInit(long channelId, long sessionId, int maxLinks) {
        return StreamingEngine.register(new StreamingEngine.ChannelState());
    }

    @Implementation
    protected void nFree(long channelPtr) {
        StreamingEngine.free(channelPtr);
    }

    /** Byte 0 is the streaming flag: set once the server has reported that it has the stream. */
    @Implementation
    protected int readOutput(long channelPtr, byte[] outBytes, int maxsize) {
        StreamingEngine.ChannelState channel = StreamingEngine.channel(channelPtr);
        if (channel == null || maxsize < 1) {
            return 0;
        }
        outBytes[0] = (byte) (channel.streaming ? 1 : 0);
        return 1;
    }

    @Implementation
    protected int add264(long channelPtr, byte[] data, int size, long timeStamp) {
        return StreamingEngine.send(StreamingEngine.channel(channelPtr), StreamingEngine.KIND_H264, data, size, timeStamp);
    }

    @Implementation
    protected int addaac(long channelPtr, byte[] data, int size, long timeStamp) {
        return StreamingEngine.send(StreamingEngine.channel(channelPtr), StreamingEngine.KIND_AAC, data, size, timeStamp);
    }

    @Implementation
    protected int nSetCrypting128(long ptr, byte[] key, byte[] salt) {
        return 0;
    }

    @Implementation
    protected int setNativeVideoInfo(long ptr, String url, String network, int width, int height, int fps) {
        StreamingEngine.setInfo(ptr, url, network, width, height, fps);
        return 0;
    }

    @Implementation
    protected int setNativeChannelInfo(long ptr, float delay, float rttMax) {
        StreamingEngine.setDelay(ptr, delay);
        return 0;
    }

    @Implementation
    protected long doTimer(long channelPtr) {
        StreamingEngine.tick(channelPtr);
        return 0;
    }

    @Implementation
    protected int getEncodingRate(long ptr) {
        return StreamingEngine.encodingRate(ptr);
    }

    @Implementation
    protected long nAddLink(long channelPtr, int linkId) {
        return StreamingEngine.addLink(channelPtr);
    }

    @Implementation
    protected long test() {
        return 0;
    }
}
