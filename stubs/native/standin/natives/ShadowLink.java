// Stand-in for the native methods of bonding.Link (library "streaming"): a Robolectric shadow that
// routes them to StreamingEngine, over the link's own DatagramChannel.
package standin.natives;

import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

import nl.valraro.wmtlive.ui.camera.bonding.Link;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = Link.class, isInAndroidSdk = false)
public class ShadowLink {
    @RealObject
    private Link link;

    /** Bytes per second sent on the link in the last full second. */
    @Implementation
    protected int getNativeRate(long ptr) {
        StreamingEngine.LinkState state = StreamingEngine.link(ptr);
        return state == null ? 0 : state.bytesPerSecond;
    }

    @Implementation
    protected int socketRead(long ptr) {
        return StreamingEngine.drain(ptr);
    }

    @Implementation
    protected int socketReadData(long ptr, ByteBuffer buffer, int bufferSize, int state) {
        return StreamingEngine.readData(ptr, buffer, bufferSize, state);
    }

    @Implementation
    protected int setNativeState(long ptr, int state) {
        StreamingEngine.LinkState link = StreamingEngine.link(ptr);
        if (link != null) {
            link.state = state;
        }
        return 0;
    }

    /** The descriptor is the link's DatagramChannel: native code would write through it. */
    @Implementation
    protected int nSetSocket(long linkNative, int nativeSocket, byte[] host, int port) {
        DatagramChannel socket = ReflectionHelpers.getField(link, "mDataChannel");
        StreamingEngine.setSocket(linkNative, nativeSocket, socket);
        return 0;
    }

    @Implementation
    protected int nSetCrypting128(long linkNative, byte[] key, byte[] imv) {
        return 0;
    }

    @Implementation
    protected int setDataCrypting(long ptr, int crypting) {
        return 0;
    }

    @Implementation
    protected int prepareState(long ptr) {
        return 0;
    }

    @Implementation
    protected int releaseState(long ptr) {
        return 0;
    }

    @Implementation
    protected int socketWriteData(int socket, ByteBuffer buffer, int limit) {
        return StreamingEngine.write(socket, buffer, limit);
    }
}
