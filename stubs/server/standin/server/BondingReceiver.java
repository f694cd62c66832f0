// Part of the server stand-in: the bonding server's UDP receiver, for runs and tests on this
// machine only. Written from the app's bonding.Link (CONNECT, CHALLENGE, KEY_EXCHANGE, REDIRECT) and,
// for what follows the key exchange, from the native engine stand-in's plain format
// (stubs/native/standin/natives/StreamingEngine.java): KEY_ACK, STATUS and MEDIA.
// The key exchange is decrypted with the server's private key (wmtserver_private.der beside this
// file; the app holds the public half as res/raw/wmtserver.der) and the answer to the challenge is
// checked. Keeps the links it accepted and the media bytes it got.
package standin.server;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLongArray;

import javax.crypto.Cipher;

public final class BondingReceiver implements Closeable, StandInServer.StreamListener {
    public static final Path DEFAULT_KEY = Path.of("stubs/server/standin/server/wmtserver_private.der");
    public static final int KIND_H264 = 1, KIND_AAC = 2, KIND_INFO = 3;

    /** A link whose key exchange was accepted: the stream name (client id), device id and link id. */
    public record ConnectedLink(String name, String androidId, int linkId, long channelId, int port) { }

    private static final int MSG_CONNECT = 1, MSG_REDIRECT = 2, MSG_CHALLENGE = 3, MSG_PROXY = 4,
            MSG_KEY_EXCHANGE = 6, MSG_KEY_ACK = 0x10, MSG_STATUS = 0x11, MSG_MEDIA = 0x20;
    private static final int PROTOCOL_VERSION = 2, MEDIA_HEADER = 22;

    private final PrivateKey key;
    private final String host;
    private final DatagramChannel main;
    private volatile DatagramChannel redirect;
    private final Map<SocketAddress, byte[]> challenges = new ConcurrentHashMap<>();
    private final Map<SocketAddress, ConnectedLink> accepted = new ConcurrentHashMap<>();
    private final Map<Integer, String> streams = new ConcurrentHashMap<>();     // component id -> client id
    private final List<ConnectedLink> links = new CopyOnWriteArrayList<>();
    private final AtomicLongArray mediaBytes = new AtomicLongArray(4);
    private final AtomicInteger connects = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean silent;
    private volatile boolean tamper;
    private volatile String streamInfo;

    /** Listens on host:port (UDP); the private key is read from keyFile (PKCS#8, DER). */
    public BondingReceiver(String host, int port, Path keyFile) throws Exception {
        this.host = host;
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(keyFile)));
        main = listen(port);
    }

    /** Answers later CONNECTs on the main port with a REDIRECT to this port, where it also listens. */
    public void redirectTo(int port) throws IOException {
        redirect = listen(port);
    }

    /** While silent, datagrams are counted but not answered, as if no server were there. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Alters each challenge on its way out, as a fault in transit; the check uses the one issued. */
    public void tamperChallenges(boolean tamper) {
        this.tamper = tamper;
    }

    /** Links are taken only for a stream that InitMobileStream set up: their name is its client id. */
    @Override
    public void streamStarted(int componentId, String componentName, String clientId, String streamKey) {
        streams.put(componentId, clientId);
    }

    @Override
    public void streamStopped(int componentId) {
        streams.remove(componentId);
    }

    public List<ConnectedLink> connectedLinks() {
        return List.copyOf(links);
    }

    /** Media bytes received of one kind (KIND_H264, KIND_AAC, KIND_INFO). */
    public long mediaBytes(int kind) {
        return mediaBytes.get(kind);
    }

    public int connects() {
        return connects.get();
    }

    public String streamInfo() {
        return streamInfo;
    }

    @Override
    public void close() throws IOException {
        main.close();
        if (redirect != null) {
            redirect.close();
        }
    }

    private DatagramChannel listen(int port) throws IOException {
        DatagramChannel socket = DatagramChannel.open().bind(new InetSocketAddress(host, port));
        Thread thread = new Thread(() -> receive(socket), "bonding-receiver-" + port);
        thread.setDaemon(true);
        thread.start();
        return socket;
    }

    private void receive(DatagramChannel socket) {
        ByteBuffer in = ByteBuffer.allocate(2048);
        while (socket.isOpen()) {
            try {
                in.clear();
                SocketAddress from = socket.receive(in);
                in.flip();
                handle(socket, from, in);
            } catch (IOException e) {
                return;                 // closed
            } catch (RuntimeException e) {
                System.err.println("bonding receiver: bad datagram: " + e);
            }
        }
    }

    private void handle(DatagramChannel socket, SocketAddress from, ByteBuffer in) throws IOException {
        if ((in.get(0) & 0xff) == MSG_PROXY) {          // proxy header: type, 2, length, address, port
            in.position(3 + (in.get(2) & 0xff));
        }
        int type = in.get(in.position()) & 0xff;
        if (type == MSG_CONNECT) {
            connects.incrementAndGet();
        }
        if (silent || type == MSG_CONNECT && !streams.containsValue(connectName(in))) {
            return;
        }
        if (type == MSG_CONNECT && redirect != null && socket == main) {
            int port = ((InetSocketAddress) redirect.getLocalAddress()).getPort();
            socket.send(ByteBuffer.wrap(new byte[] {MSG_REDIRECT, 0, 0, 0, 0, 0, (byte) (port >> 8), (byte) port}), from);
        } else if (type == MSG_CONNECT) {
            byte[] challenge = new byte[8];
            random.nextBytes(challenge);
            challenges.put(from, challenge);
            ByteBuffer out = ByteBuffer.allocate(10).put((byte) MSG_CHALLENGE).put((byte) 0).put(challenge);
            if (tamper) {
                out.put(2, (byte) ~challenge[0]);
            }
            socket.send(out.flip(), from);
        } else if (type == MSG_KEY_EXCHANGE) {
            ConnectedLink link = keyExchange(in, challenges.get(from), socket);
            if (link != null) {
                accepted.put(from, link);
                links.add(link);
                System.out.println("bonding receiver: link " + link.linkId() + " of " + link.name() + " connected");
                socket.send(ByteBuffer.wrap(new byte[] {MSG_KEY_ACK, 0, 0, PROTOCOL_VERSION}), from);
            }
        } else if (type == MSG_MEDIA && accepted.containsKey(from) && in.remaining() >= MEDIA_HEADER) {
            int kind = in.get(1) & 0xff;
            if (kind == KIND_INFO) {
                streamInfo = StandardCharsets.UTF_8.decode(in.position(MEDIA_HEADER)).toString();
            }
            if (kind < mediaBytes.length() && mediaBytes.getAndAdd(kind, in.limit() - MEDIA_HEADER) == 0 && kind != KIND_INFO) {
                System.out.println("bonding receiver: media arriving from " + accepted.get(from).name());
            }
            socket.send(ByteBuffer.wrap(new byte[] {MSG_STATUS, 1}), from);
        }
    }

    /** CONNECT: type, 0, 2, names block (length, name length, name, device id, time). */
    private static String connectName(ByteBuffer in) {
        int at = in.position() + 5, length = in.get(at - 1) & 0xff;
        return new String(in.array(), at, length, StandardCharsets.UTF_8);
    }

    /**
     * KEY_EXCHANGE: type, 0, RSA block, then the challenge XOR the block's first 8 bytes. The block
     * holds link id, channel id, session id, the link's key, its names and the challenge again.
     */
    private ConnectedLink keyExchange(ByteBuffer in, byte[] challenge, DatagramChannel socket) {
        int start = in.position() + 2, end = in.limit() - 8;
        if (challenge == null || end - start < 8) {
            return null;
        }
        for (int i = 0; i < 8; i++) {
            if (in.get(end + i) != (byte) (challenge[i] ^ in.get(start + i))) {
                System.out.println("bonding receiver: wrong answer to the challenge");
                return null;
            }
        }
        ByteBuffer plain;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            plain = ByteBuffer.wrap(cipher.doFinal(in.array(), start, end - start));
        } catch (Exception e) {
            System.out.println("bonding receiver: key exchange not readable: " + e);
            return null;
        }
        int linkId = plain.get();
        long channelId = plain.getLong();
        plain.getLong();                                       // session id
        if (plain.get() != (byte) 0x99 || plain.get() != 30) {
            return null;
        }
        plain.position(plain.position() + 30);                 // key (16) and salt (14) of the link
        if (plain.get() != 2) {
            return null;
        }
        int total = plain.get() & 0xff, nameLength = plain.get() & 0xff;
        String name = new String(plain.array(), plain.position(), nameLength, StandardCharsets.UTF_8);
        String androidId = new String(plain.array(), plain.position() + nameLength, total - 9 - nameLength,
                StandardCharsets.UTF_8);
        plain.position(plain.position() + total - 1);
        byte[] echoed = new byte[8];
        if (plain.get() != 3 || plain.get(plain.position() + 3) != 8) {
            return null;
        }
        plain.position(plain.position() + 4).get(echoed);
        if (!Arrays.equals(echoed, challenge)) {
            return null;
        }
        int port = ((InetSocketAddress) socket.socket().getLocalSocketAddress()).getPort();
        return new ConnectedLink(name, androidId, linkId, channelId, port);
    }
}
