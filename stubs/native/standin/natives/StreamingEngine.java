// A plain stand-in for the app's native streaming engine (libraries mycrypto, myssl, streaming),
// which is absent. The Robolectric shadows beside it (ShadowChannel, ShadowLink) route the native
// methods of bonding.Channel and bonding.Link here; System.loadLibrary is a no-op in Robolectric's
// sandbox for the instrumented camera classes. Written from what the Java side calls and expects:
// a link's state and bytes come from what really crosses its UDP socket.
//
// On the wire, before CONNECTED, only the Java side's messages (CONNECT, CHALLENGE, KEY_EXCHANGE,
// REDIRECT, PROXY) are used. What follows the key exchange is this stand-in's own plain format,
// shared with the bonding receiver stand-in (stubs/server/standin/server/BondingReceiver.java):
//   server -> app  KEY_ACK  0x10 0x00 version(2)      key exchange accepted; version 2 -> CONNECTED
//   server -> app  STATUS   0x11 streaming(1)         the server has the stream (the "streaming" output)
//   app -> server  MEDIA    0x20 kind(1) seq(4) timestampUs(8) frameSize(4) offset(4) bytes...
//                  kind 1 = H.264, 2 = AAC (ADTS), 3 = stream info (UTF-8 text); one frame is split
//                  over datagrams of at most 1400 bytes and sent on one connected link.
// Media go out in the clear: the per-link key and salt are kept, not applied.
package standin.natives;

import android.os.SystemClock;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class StreamingEngine {
    static final int MSG_REDIRECT = 2, MSG_CHALLENGE = 3, MSG_PROXY = 4, MSG_KEY_ACK = 0x10, MSG_STATUS = 0x11,
            MSG_MEDIA = 0x20;
    static final int PROTOCOL_VERSION = 2, EXCHANGE = 2, CONNECTED = 3;
    static final int KIND_H264 = 1, KIND_AAC = 2, KIND_INFO = 3;
    static final int MAX_DATAGRAM = 1400, MEDIA_HEADER = 22;
    /** What this stand-in credits each connected link with, as the channel's encoding rate. */
    static final int LINK_CAPACITY_BPS = 1_000_000;

    private static final AtomicLong handles = new AtomicLong(1);
    private static final AtomicLong ticks = new AtomicLong();
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    private static final Map<Integer, DatagramChannel> sockets = new ConcurrentHashMap<>();

    private StreamingEngine() {
    }

    static final class ChannelState {
        final List<LinkState> links = new CopyOnWriteArrayList<>();
        volatile boolean streaming;
        int seq;
        int nextLink;
        float delaySeconds;
        byte[] info;                // stream info not yet sent
    }

    static final class LinkState {
        final ChannelState channel;
        volatile int state;
        volatile int fd = -1;
        long bytes;
        long windowStart = -1;
        volatile int bytesPerSecond;

        LinkState(ChannelState channel) {
            this.channel = channel;
        }
    }

    static long register(Object object) {
        long handle = handles.getAndIncrement();
        objects.put(handle, object);
        return handle;
    }

    static void free(long handle) {
        Object object = objects.remove(handle);
        if (object instanceof ChannelState) {
            ((ChannelState) object).links.clear();
        }
    }

    static ChannelState channel(long handle) {
        Object object = objects.get(handle);
        return object instanceof ChannelState ? (ChannelState) object : null;
    }

    static LinkState link(long handle) {
        Object object = objects.get(handle);
        return object instanceof LinkState ? (LinkState) object : null;
    }

    static long addLink(long channelHandle) {
        ChannelState channel = channel(channelHandle);
        LinkState link = new LinkState(channel);
        if (channel != null) {
            channel.links.add(link);
        }
        return register(link);
    }

    static void setSocket(long linkHandle, int fd, DatagramChannel socket) {
        if (socket != null) {
            sockets.put(fd, socket);
        }
        LinkState link = link(linkHandle);
        if (link != null) {
            link.fd = fd;
        }
    }

    /** Writes what is left in the buffer (its position is kept) as one datagram; -1 on failure. */
    static int write(int fd, ByteBuffer buffer, int limit) {
        DatagramChannel socket = sockets.get(fd);
        if (socket == null || !socket.isOpen()) {
            return -1;
        }
        ByteBuffer copy = buffer.duplicate();
        copy.limit(limit);
        try {
            return socket.write(copy);
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /**
     * Reads one datagram. Messages for the Java side are copied into out and their length is
     * returned in the upper 16 bits; the lower bits are the link state, 0xffff for a wrong
     * protocol version. KEY_ACK and STATUS are handled here.
     */
    static int readData(long linkHandle, ByteBuffer out, int size, int javaState) {
        LinkState link = link(linkHandle);
        if (link == null) {
            return javaState;
        }
        if (javaState < CONNECTED) {
            link.state = javaState;
        }
        DatagramChannel socket = link.fd < 0 ? null : sockets.get(link.fd);
        ByteBuffer in = ByteBuffer.allocate(2048);
        int count;
        try {
            count = socket == null || !socket.isOpen() ? 0 : socket.read(in);
        } catch (IOException | RuntimeException e) {
            count = 0;          // nothing listens there (yet): no data
        }
        if (count <= 0) {
            return link.state;
        }
        byte[] bytes = in.array();
        int type = bytes[0] & 0xff;
        if (type == MSG_KEY_ACK && count >= 4) {
            if (link.state != EXCHANGE) {
                return link.state;
            }
            if ((((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff)) != PROTOCOL_VERSION) {
                return 0xffff;
            }
            link.state = CONNECTED;
            return link.state;
        }
        if (type == MSG_STATUS && count >= 2) {
            if (link.channel != null) {
                link.channel.streaming = bytes[1] != 0;
            }
            return link.state;
        }
        int copied = Math.min(count, Math.min(size, out.capacity()));
        out.clear();
        out.put(bytes, 0, copied);
        return (copied << 16) | link.state;
    }

    /** Drains what the socket holds; returns the number of bytes dropped. */
    static int drain(long linkHandle) {
        LinkState link = link(linkHandle);
        DatagramChannel socket = link == null || link.fd < 0 ? null : sockets.get(link.fd);
        int dropped = 0;
        try {
            ByteBuffer in = ByteBuffer.allocate(2048);
            for (int n; socket != null && socket.isOpen() && (n = socket.read(in)) > 0; in.clear()) {
                dropped += n;
            }
        } catch (IOException | RuntimeException e) {
            return dropped;
        }
        return dropped;
    }

    static void setDelay(long channelHandle, float delaySeconds) {
        ChannelState channel = channel(channelHandle);
        if (channel != null) {
            channel.delaySeconds = delaySeconds;
        }
    }

    /** The stream info, as text (url, network name, size, frame rate, delay), goes before the next frame sent. */
    static void setInfo(long channelHandle, String url, String network, int width, int height, int fps) {
        ChannelState channel = channel(channelHandle);
        if (channel != null) {
            channel.info = (url + " " + network + " " + width + "x" + height + " " + fps + "fps delay "
                    + channel.delaySeconds + "s").getBytes(StandardCharsets.UTF_8);
        }
    }

    /** Sends one frame on the next connected link, split into datagrams; 0, or -1 when no link is connected. */
    static int send(ChannelState channel, int kind, byte[] data, int size, long timestampUs) {
        if (channel == null) {
            return -1;
        }
        List<LinkState> connected = channel.links.stream().filter(l -> l.state >= CONNECTED && l.fd >= 0).toList();
        if (connected.isEmpty()) {
            return -1;
        }
        LinkState link = connected.get(channel.nextLink++ % connected.size());
        byte[] info = channel.info;
        channel.info = null;
        return info != null && send(link, channel, KIND_INFO, info, info.length, 0) < 0 ? -1
                : send(link, channel, kind, data, size, timestampUs);
    }

    private static int send(LinkState link, ChannelState channel, int kind, byte[] data, int size, long timestampUs) {
        ByteBuffer datagram = ByteBuffer.allocate(MAX_DATAGRAM);
        for (int offset = 0; offset < size || offset == 0; ) {
            int part = Math.min(size - offset, MAX_DATAGRAM - MEDIA_HEADER);
            datagram.clear();
            datagram.put((byte) MSG_MEDIA).put((byte) kind).putInt(channel.seq++).putLong(timestampUs)
                    .putInt(size).putInt(offset).put(data, offset, part).flip();
            int written = write(link.fd, datagram, datagram.limit());
            if (written < 0) {
                return -1;
            }
            link.bytes += written;
            offset += part;
            if (part == 0) {
                break;
            }
        }
        return 0;
    }

    /** How often a channel's timer has run (doTimer), over all channels. */
    public static long ticks() {
        return ticks.get();
    }

    /** Once a second, each link's byte count becomes its rate. */
    static void tick(long channelHandle) {
        ticks.incrementAndGet();
        ChannelState channel = channel(channelHandle);
        long now = SystemClock.elapsedRealtime();
        for (LinkState link : channel == null ? List.<LinkState>of() : channel.links) {
            if (link.windowStart < 0) {
                link.windowStart = now;
            } else if (now - link.windowStart >= 1000) {
                link.bytesPerSecond = (int) (link.bytes * 1000 / (now - link.windowStart));
                link.bytes = 0;
                link.windowStart = now;
            }
        }
    }

    static int encodingRate(long channelHandle) {
        ChannelState channel = channel(channelHandle);
        return channel == null ? 0
                : (int) channel.links.stream().filter(l -> l.state >= CONNECTED).count() * LINK_CAPACITY_BPS;
    }
}
