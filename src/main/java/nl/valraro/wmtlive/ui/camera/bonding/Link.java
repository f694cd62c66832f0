/*
 * Runs the client side of one UDP path: it binds a datagram channel for its network type, connects
 * it either straight to the server or to a proxy, and hands the socket descriptor to a native
 * peer. sendConnect opens the handshake; a server challenge, routed by handleLinkData, is answered
 * by doChallange with a fresh session key and channel ids encrypted under the shared CryptKey.
 * mState is shared with native code: each native read reports it and setState pushes it back.
 * timer retries on timeouts, and redirects move the server port via the Channel and updatePort.
 * Names must be set before connect, and the key and channel info before a challenge arrives.
 */
package nl.valraro.wmtlive.ui.camera.bonding;

import timber.log.Timber;
import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import nl.valraro.wmtlive.ui.camera.crypto.CryptKey;
import nl.valraro.wmtlive.ui.camera.crypto.NetworkHelper;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.security.SecureRandom;
import java.util.Enumeration;

/**
 * Performs client side signaling for a UDP link in a bonding connection.
 *
 * Handles the key exchange and the signaling for the link.
 */
public class Link {

    /**
     * Log tag made of TAG plus the per-link tag given to the constructor.
     */
    public String myTag;

    public final static String WIFI_INTERFACE = "wlan0";
    public final static String MOBILE_INTERFACE = "rmnet0";
    public final static String ETHERNET_INTERFACE = "eth0";
    /**
     * Size of the direct read and send buffers, the scratch buffer and mCryptedBytes; mBytes is
     * 100 bytes smaller.
     */
    private final static int kBufferSize = 1600;

    /**
     * Message type codes, written as the first byte of a sent message and matched against the
     * first byte of each received one; in proxy mode the proxy header comes before MSG_CONNECT.
     */
    private static final byte MSG_CONNECT = 1;
    private static final byte MSG_REDIRECT = 2;
    private static final byte MSG_CHALLENGE = 3;
    public static final byte MSG_PROXY = 4;
    private static final byte MSG_KEY_EXCHANGE = 6;
    private static final byte MSG_KEY_ACK = 16;

    /**
     * Sub-type codes for MSG_PROXY messages; of these only PROXY_ADDR is written here, by
     * updateProxy.
     */
    public final static byte PROXY_ALIVE = 1;
    public final static byte PROXY_ADDR = 2;
    public final static byte PROXY_MOBILE = 4;
    public final static byte PROXY_SHUTDOWN = 98;

    /**
     * Link states held in mState and passed to native code; mState can also hold WRONG_VERSION or
     * whatever state value a native read reports.
     */
    public final static int IDLE = 0;
    public final static int CONNECTING = 1;
    public final static int EXCHANGE = 2;
    public final static int CONNECTED = 3;

    private final static byte NULL_BYTE = 0;

    /**
     * Tags for the records in connect and key exchange payloads; EXCHANGE_KEY_16 marks the 16-byte
     * session key followed by its 14 extra random bytes.
     */
    public final static byte EXCHANGE_END = 0;
    public final static byte EXCHANGE_URL = 1;
    public final static byte EXCHANGE_ID = 2;
    public final static byte EXCHANGE_INFO = 3;
    public final static byte EXCHANGE_KEY_16 = (byte) 0x99;

    public final static byte PROTOCOL_VERSION = 2;


    private String mAndroidId;
    private String mName;

    /**
     * Its connected flag selects direct mode, which connects to the server, or proxy mode, which
     * connects to the link's own address and port and prefixes each connect with mProxyBytes.
     */
    public LinkInfo mLinkInfo;

    /**
     * Shared work buffer for the proxy header and the key exchange plaintext; each use clears it
     * first.
     */
    private ByteBuffer mScratchBuffer;
    private android.net.wifi.WifiManager mWifi;
    private int mNetworkType;
    private String mInterfaceName;
    /**
     * Crypting mode sent in each key exchange payload after EXCHANGE_INFO, and passed to native
     * code by setCrypting.
     */
    private int mCrypting;
    /**
     * Connect attempts since the link last reached EXCHANGE or gave up; timer drops to IDLE once
     * it passes 10.
     */
    private int mConnectCounter;
    public boolean mEnabled;
    public boolean mIsIp6;
    public boolean mIsConnected;
    private int mState;
    private ByteBuffer mReadByteBuffer;
    private ByteBuffer mSendByteBuffer;
    /**
     * Proxy address header from updateProxy, put before every connect message in proxy mode.
     */
    public byte[] mProxyBytes;
    private Selector mSelector;

    private DatagramChannel mDataChannel;    // Link channel
    private ParcelFileDescriptor mParcelFd;

    private CryptKey mWMTKey;
    private byte[] mCryptedBytes;
    private SecureRandom mSecureRandom;

    public byte mLinkId;
    /**
     * Last 8-byte challenge from the server, copied from bytes 2 to 9 of a MSG_CHALLENGE message.
     */
    private byte[] mChallange;
    private byte[] mBytes;
    private long mChannelCooky;
    private long mChannelId;
    private Channel mChannel;
    private android.net.ConnectivityManager mConnectivityManager;
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    private NetworkInterface mInterface;
    private int mNativeSocket;

    /**
     * Handle of the native peer passed to every native call; it stays zero until setLinkNativePtr,
     * and setState skips the native update while it is zero.
     */
    private long mLinkNativePtr;

    /**
     * mRemoteSocket is the server; mConnectSocket is where the channel actually sends, which is
     * the server in direct mode and the proxy in proxy mode.
     */
    public InetSocketAddress mRemoteSocket;
    public InetSocketAddress mConnectSocket;
    /**
     * Time of the last connect message; timer uses it for the 500 ms connect retry and the 10 s
     * exchange timeout.
     */
    private long mLastSendTime;
    private long mLastExchangeSendTime;
    private long mChannelTime;
    public final static String TAG = "Link";
    public static final int WRONG_VERSION = -1;
    private final long SECOND_IN_MS = 1000;


    private static final int MAX_PORT = 65535;

    /**
     * Only sets up addresses, buffers and counters; no socket is opened until connect.
     */
    public Link(android.net.wifi.WifiManager wifi, int connectivityType, String interfaceName, String tag, boolean isIp6, InetAddress server, int port, LinkInfo linkInfo) {
        mLinkInfo = linkInfo;
        // Allocated before the address branch because updateProxy writes into it.
        mScratchBuffer = ByteBuffer.allocate(kBufferSize);

        // Receives each message copied out of mReadByteBuffer; 1500 bytes.
        mBytes = new byte[kBufferSize - 100];
        if (mLinkInfo.connected) {
            mRemoteSocket = new InetSocketAddress(server, port);
            mConnectSocket = mRemoteSocket;
        } else {
            mConnectSocket = new InetSocketAddress(mLinkInfo.getAddress(), mLinkInfo.getPort());
            mRemoteSocket = new InetSocketAddress(server, port);
            Log.d(TAG, "connect to: " + mConnectSocket);
            Log.d(TAG, "remote to: " + mRemoteSocket);
            updateProxy();
        }

        mWifi = wifi;
        mNetworkType = connectivityType;
        mInterfaceName = interfaceName;
        Log.d(TAG, "interface " + interfaceName + " " + tag);
        mCrypting = 0;
        mConnectCounter = 0;
        mIsIp6 = isIp6;
        mIsConnected = false;
        myTag = TAG + tag;
        mState = Link.IDLE;

        mReadByteBuffer = ByteBuffer.allocateDirect(kBufferSize);
        mSendByteBuffer = ByteBuffer.allocateDirect(kBufferSize);
        mCryptedBytes = new byte[kBufferSize];
        mSecureRandom = new SecureRandom();
        mLinkInfo = linkInfo;
        mLinkId = linkInfo.linkId;

        mChallange = new byte[8];
        mNativeSocket = -1;
        Log.d(TAG, "link-inited");
    }

    void setLinkNativePtr(long ptr) {
        Log.d(myTag, "setLinkNativePtr " + ptr);
        mLinkNativePtr = ptr;
    }

    private native int getNativeRate(long ptr);

    private native int socketRead(long ptr);

    private native int socketReadData(long ptr, ByteBuffer buffer, int bufferSize, int state);

    private native int setNativeState(long ptr, int state);

    private native int nSetSocket(long linkNative, int nativeSocket, byte[] bytes, int port);

    private native int nSetCrypting128(long linkNative, byte[] key, byte[] imv);

    private native int setDataCrypting(long ptr, int crypting);

    private native int prepareState(long ptr);

    private native int releaseState(long ptr);

    private native int socketWriteData(int socket, ByteBuffer buffer, int limit);

    /**
     * Called repeatedly; in CONNECTING it resends the connect once 500 ms have passed, and in
     * EXCHANGE it either restarts with a connect or repeats the key exchange. Every other state
     * does nothing here.
     */
    public void timer() {
        switch (mState) {
            case Link.CONNECTING:
                if (SystemClock.elapsedRealtime() - mLastSendTime > 500) {
                    // Each sendConnect adds one to the counter, so eleven connects go out before
                    // the link falls back to IDLE.
                    if (mConnectCounter > 10) {
                        mConnectCounter = 0;
                        mState = Link.IDLE;
                    } else {
                        sendConnect();
                    }
                }
                break;
            case Link.EXCHANGE:
                // Reaching EXCHANGE counts as progress, so the connect retry budget starts afresh.
                mConnectCounter = 0;
                long currentTime = SystemClock.elapsedRealtime();
                // mLastSendTime is only set by sendConnect, so this restarts the handshake 10 s
                // after the last connect even while exchanges go on.
                if (currentTime - mLastSendTime > 10 * SECOND_IN_MS) {
                    Log.d(myTag, "EXCHANGE_RECONNECT");
                    sendConnect();
                } else {
                    // Otherwise the key exchange is repeated once the last one is more than 10 s
                    // old.
                    long delta = currentTime - mLastExchangeSendTime;
                    if (delta > 10 * SECOND_IN_MS) {
                        doChallange();
                    }
                }
                break;
        }
    }

    private String getInterface() {
        return mInterfaceName;
    }

    /**
     * Stores the ConnectivityManager that connect later uses for cellular network requests, and
     * the channel time that addNames sends; the NetworkInfo lookup is only logged.
     */
    public void enable(boolean enable, android.net.ConnectivityManager conman, long channelTime) {
        Log.d(TAG, "Enable");
        mConnectivityManager = conman;
        NetworkInfo info = mConnectivityManager.getNetworkInfo(mNetworkType);
        Log.d(TAG, "Inf " + info);
        mEnabled = enable;
        mChannelTime = channelTime;
    }

    /**
     * Chooses the local bind address with the base port 40000 + mLinkId (link id 3 gives 40003).
     * It takes the Wi-Fi interface for TYPE_WIFI, NetworkHelper's local address for type -13, and
     * the wildcard address for any other type.
     */
    private InetSocketAddress getSocketAddress() {
        int port = 40000 + mLinkId;
        Log.d(myTag, "checka interface " + mInterfaceName);
        Log.d(TAG, "mNetworkType! " + mNetworkType);
        if (mNetworkType == android.net.ConnectivityManager.TYPE_WIFI) {
            mInterface = NetworkHelper.getWifiInterface(mWifi);
        } else if (mNetworkType == -13) {
            InetAddress addr = NetworkHelper.getLocalAddress();
            return new InetSocketAddress(addr, port);
        } else {
            try {
                mInterface = null;
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        Log.d(myTag, "checkb interface " + mInterfaceName + " " + mInterface);
        // From the interface, the last address of the wanted family is kept: IPv6 if mIsIp6, else
        // IPv4.
        if (mInterface != null) {
            Enumeration<InetAddress> e = mInterface.getInetAddresses();
            InetAddress addr = null;
            while (e.hasMoreElements()) {
                InetAddress next = e.nextElement();
                if (next instanceof Inet4Address) {
                    Log.d(myTag, " ip4 addr " + next.getHostAddress());
                    if (mIsIp6) {
                        continue;
                    }
                } else if (next instanceof Inet6Address) {
                    Log.d(myTag, " ip6 addr " + next.getHostAddress());
                    if (!mIsIp6) {
                        continue;
                    }
                } else {
                    continue;
                }
                addr = next;
            }
            // If no address of that family exists, addr stays null, which InetSocketAddress turns
            // into the wildcard address.
            return new InetSocketAddress(addr, port);
        }
        return new InetSocketAddress(port);
    }

    public int getState() {
        return mState;
    }

    void setWMTKey(CryptKey key) {
        mWMTKey = key;
    }

    @Deprecated
    void setChannelInfo(Channel channel, long channelId, long channelCooky, long channelNetworkTime) {
        mChannel = channel;
        mChannelId = channelId;
        mChannelCooky = channelCooky;
    }

    /**
     * The channel receives redirect port updates; the id and cooky go into every key exchange
     * payload.
     */
    void setChannelInfo(Channel channel, long channelId, long channelCooky) {
        mChannel = channel;
        mChannelId = channelId;
        mChannelCooky = channelCooky;
    }


    public boolean isConnected() {
        return mIsConnected;
    }

    public void setConnected(boolean connected) {
        mIsConnected = connected;
    }

    /**
     * Marks the link CONNECTED; the message bytes are not inspected.
     */
    private void handleConnected(byte[] bytes, int numread) {
        mState = CONNECTED;
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first: 0x9A gives v 154, 154 / 16 =
     * 9 and 154 % 16 = 10, so "9A".
     */
    private static String toHexString(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v / 16];
            hexChars[j * 2 + 1] = hexArray[v % 16];
        }
        return new String(hexChars);
    }

    /**
     * Answers the stored server challenge with MSG_KEY_EXCHANGE, a zero byte, the encrypted
     * payload, then the challenge XORed with the first 8 encrypted bytes. It also creates a new
     * session key, moves to EXCHANGE and registers the channel for reads again. It uses the key,
     * names and channel info set earlier.
     */
    private void doChallange() {
        byte[] challenge = new byte[8];
        ((Buffer) mSendByteBuffer).clear();
        // Write message
        mSendByteBuffer.put(MSG_KEY_EXCHANGE);
        mSendByteBuffer.put(NULL_BYTE);
        // Crypted part
        System.arraycopy(mChallange, 0, challenge, 0, 8);
        // challenge is a copy to be masked; mChallange itself goes unmasked inside the encrypted
        // payload.
        Log.d(myTag, "ChallangeOrg1 " + toHexString(challenge) + " " + Long.toHexString(mChannelId));
        ((Buffer) mScratchBuffer).clear();
        // Plaintext layout: link id, 8-byte channel id, 8-byte cooky, key record, EXCHANGE_ID with
        // the names record, then EXCHANGE_INFO, the byte 1, the crypting mode, a zero byte, the
        // byte 8 and the 8 challenge bytes.
        mScratchBuffer.put(mLinkId);
        mScratchBuffer.putLong(mChannelId);
        mScratchBuffer.putLong(mChannelCooky);
        addKeys(mScratchBuffer);
        mScratchBuffer.put(EXCHANGE_ID);
        addNames(mScratchBuffer);
        mScratchBuffer.put(EXCHANGE_INFO);
        mScratchBuffer.put((byte) 1);
        mScratchBuffer.put((byte) mCrypting);
        mScratchBuffer.put(NULL_BYTE);
        mScratchBuffer.put((byte) 8);
        mScratchBuffer.put(mChallange);
        Log.d(myTag, "ChallangeOrg ");

        byte[] bytes = mScratchBuffer.array();
        long start = SystemClock.elapsedRealtime();
        // Encrypts the bytes up to the scratch position into mCryptedBytes; count is the encrypted
        // length copied into the message.
        int count = mWMTKey.encrypt(bytes, 0, mScratchBuffer.position(), mCryptedBytes);
        long msecs = SystemClock.elapsedRealtime() - start;
        Log.d(myTag, "encoded " + count + " " + mScratchBuffer.position() + " millis " + msecs);

        mSendByteBuffer.put(mCryptedBytes, 0, count);
        byte[] secondPart = new byte[8];
        // Masking uses the first 8 ciphertext bytes, which are also in the message: a challenge
        // byte 0x5A with ciphertext byte 0x0F is sent as 0x55.
        for (int counter = 0; counter < 8; counter++) {
            secondPart[counter] = mCryptedBytes[counter];
            challenge[counter] = (byte) (challenge[counter] ^ mCryptedBytes[counter]);
        }
        Log.d(myTag, "Challange " + toHexString(challenge) + " secondpart " + toHexString(secondPart));
        mSendByteBuffer.put(challenge);
        ((Buffer) mSendByteBuffer).flip();
        // sendData sends up to the limit; the position is put back afterwards so the buffer reads
        // from its start again.
        int startPosition = mSendByteBuffer.position();
        sendData(mSendByteBuffer);
        ((Buffer) mSendByteBuffer).position(startPosition);
        Log.d(myTag, "Exchange");
        mState = Link.EXCHANGE;
        // timer repeats the exchange once this is more than 10 s old.
        mLastExchangeSendTime = SystemClock.elapsedRealtime();
        try {
            // The registration attaches this link to the selection key of the stored selector.
            mDataChannel.register(mSelector, SelectionKey.OP_READ, this);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Creates a random 16-byte key and 14 extra random bytes, hands both to the native peer for
     * 128-bit crypting, then writes them as one record: tag, length 30, key, extra bytes. Each key
     * exchange therefore gives native code a new key.
     */
    private void addKeys(ByteBuffer buffer) {
        byte[] keys = new byte[16];
        byte[] imv = new byte[16 - 2];
        mSecureRandom.nextBytes(keys);
        mSecureRandom.nextBytes(imv);
        nSetCrypting128(mLinkNativePtr, keys, imv);
        buffer.put(EXCHANGE_KEY_16);
        buffer.put((byte) (16 + 14));
        buffer.put(keys);
        buffer.put(imv);
    }

    /**
     * Writes the names record: total length, the name length, up to 52 chars of mName, up to 52 of
     * mAndroidId, then mChannelTime as 8 bytes. A 5-char name and a 16-char id give 1 + 5 + 16 + 8
     * = 30; the most is 113, which fits in one byte.
     */
    private void addNames(ByteBuffer buffer) {
        int length1 = mName.length();
        if (length1 > 52) {
            length1 = 52;
        }
        int length2 = mAndroidId.length();
        if (length2 > 52) {
            length2 = 52;
        }
        // Add names
        buffer.put((byte) (1 + length1 + length2 + 8));  // Total length
        // Only the name length is stored; the id length is what remains of the total.
        buffer.put((byte) length1);
        buffer.put(mName.getBytes(), 0, length1);
        buffer.put(mAndroidId.getBytes(), 0, length2);
        buffer.putLong(mChannelTime);
        Log.d(myTag, "channelType " + Long.toHexString(mChannelTime));
    }


    /**
     * Rebuilds the channel after a read failure, using the base port and the stored selector
     * without the port search of connect, and hands the new descriptor to native code. Does
     * nothing before the first connect.
     */
    private void reopen() {
        Log.d(myTag, "REOPEN");
        if (mDataChannel == null) {
            return;
        }
        socketRead(mLinkNativePtr);
        InetSocketAddress bindTo = getSocketAddress();
        int port = 40000 + mLinkId;
        this.close();
        try {
            mDataChannel = DatagramChannel.open();
            mDataChannel.socket().bind(bindTo);
            mDataChannel.configureBlocking(false);
            mDataChannel.connect(mConnectSocket);
            mParcelFd = ParcelFileDescriptor.fromDatagramSocket(mDataChannel.socket());

            byte[] bytes = mConnectSocket.getAddress().getHostAddress().getBytes();
            if (mParcelFd != null) {
                mNativeSocket = mParcelFd.getFd();
            }
            nSetSocket(mLinkNativePtr, mNativeSocket, bytes, mConnectSocket.getPort());

            Log.d(myTag, "bind to " + bindTo.getAddress() + ":" + port);
            Log.d(myTag, "Connect to " + mConnectSocket.getAddress().getHostAddress() + " " + mConnectSocket.getPort());
            mDataChannel.register(mSelector, SelectionKey.OP_READ, this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        if (mDataChannel != null) {
            try {
                if (mParcelFd != null) {
                    mParcelFd.close();
                    Log.d(myTag, "closed descriptor !");
                }
                mDataChannel.close();
                Log.d(myTag, "closed linkChannel!");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void prepareNativeStateCB() {
        prepareState(mLinkNativePtr);
    }

    void releaseNativeStateCB() {
        releaseState(mLinkNativePtr);
    }

    /**
     * Moves the link to a new server port, and does nothing if the port is the same. In proxy mode
     * the channel stays on the proxy: only the proxy header is rebuilt and a connect sent. In
     * direct mode the connect target follows the new port, so the link goes IDLE, closes and
     * reconnects through connect with the stored selector.
     */
    void updatePort(long connectMsgTime, int port) {
        if (port == mRemoteSocket.getPort()) {
            Log.d(myTag, "Already on this port");
            return;
        }

        Log.d(myTag, "Start Reconnect!! " + port + " " + mRemoteSocket.getPort());
        try {
            mRemoteSocket = new InetSocketAddress(mRemoteSocket.getAddress(), port);
            if (!mLinkInfo.connected) {
                Log.d(TAG, "update-proxy");
                updateProxy();
                sendConnect();
                return;
            } else {
                mConnectSocket = mRemoteSocket;
            }
        } catch(Exception e) {
            Log.d(TAG, "updateport socket exception");
        }
        if (mState != Link.IDLE) {
            setState(Link.IDLE);
        }

        try {
            mRemoteSocket = new InetSocketAddress(mRemoteSocket.getAddress(), port);

            if (mDataChannel != null) {
                this.close();
                Log.d(myTag, "UPDATE PORT " + port);
            }

            this.connect(mSelector);
        } catch (Exception e) {
            Log.d(myTag, " exception " + e);
        }
    }

    /**
     * Opens a new channel and binds it at port 40000 + mLinkId; when setup throws, the port moves
     * up by 20 and it tries again, so link 2 tries 40002, 40022, 40042. A successful attempt
     * connects, registers with selector, passes the descriptor to native code and sends a connect,
     * whose CONNECTING state ends the loop. Gives up after 20 tries or above port 65535.
     */
    public void connect(Selector selector) {
        InetSocketAddress bindTo = getSocketAddress();
        Log.d(myTag, "connect " + bindTo.getAddress());
        try {
            if (mDataChannel != null) {
                mDataChannel.close();
                mDataChannel = null;
            }
            mDataChannel = DatagramChannel.open();

            int port = 40000 + mLinkId;
            // find an sort of free port
            int counter = 0;
            do {
                try {
                    if (port > MAX_PORT) {
                        Log.e(TAG, "Could not create route max port 65535 Reached");
                        return;
                    }

                    if( mNetworkType == ConnectivityManager.TYPE_MOBILE_HIPRI) {
                        Log.d(TAG, "Request Route!");
                        // On API 23 and later, asks for a cellular network and, once one is
                        // available, binds the whole process to it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            NetworkRequest networkRequest = new NetworkRequest.Builder()
                                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();
                            // The request of an earlier attempt is given back before a new one is made.
                            if (mNetworkCallback != null) {
                                mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
                            }
                            mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                                @TargetApi(Build.VERSION_CODES.M)
                                @Override
                                public void onAvailable(Network network) {
                                    mConnectivityManager.bindProcessToNetwork(network);
                                }
                            };
                            mConnectivityManager.requestNetwork(networkRequest, mNetworkCallback);
                        }
                    }

                    Log.d(myTag, "bind "+ bindTo.getAddress() + " connect " + mConnectSocket.getAddress() + ":" + mConnectSocket.getPort() );

                    mDataChannel.socket().bind(new InetSocketAddress(bindTo.getAddress(), port));
                    if( mParcelFd != null ) {
                        mParcelFd.close();
                    }
                    // The descriptor of the previous attempt is closed first; the new descriptor
                    // number is the one sendData's native write uses.
                    mParcelFd = ParcelFileDescriptor.fromDatagramSocket(mDataChannel.socket());
                    mNativeSocket = mParcelFd.getFd();
                    byte[] bytes = mConnectSocket.getAddress().getHostAddress().getBytes();

                    Log.d(myTag, "bind to " + bindTo.getAddress() + ":" + port + " nativeSocket " + mNativeSocket);
                    Log.d(myTag, "Connect to " + mConnectSocket.getAddress().getHostAddress() + " " + mConnectSocket.getPort());
                    mDataChannel.configureBlocking(false);
                    mDataChannel.connect(mConnectSocket);
                    mDataChannel.register(selector, SelectionKey.OP_READ, this);

                    // Stored for reopen, doChallange and updatePort, which register or reconnect
                    // without being given a selector.
                    mSelector = selector;
                    // Gives native code the socket descriptor plus the target's address text and
                    // port.
                    nSetSocket(mLinkNativePtr, mNativeSocket, bytes, mConnectSocket.getPort());

                    sendConnect();
                } catch (SocketException | IllegalStateException exp) {
                    // The next attempt uses a port 20 higher.
                    port += 20;
                    exp.printStackTrace();
                }
                counter += 1;
            } while (mState != Link.CONNECTING && counter < 20);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and sends the connect message: the proxy header in proxy mode, then MSG_CONNECT, a
     * zero byte, EXCHANGE_ID and the names record. It sets CONNECTING and counts the attempt
     * before sending; a negative write result in sendData turns the state back into IDLE.
     */
    private void sendConnect() {
        ((Buffer) mSendByteBuffer).clear();
        // Write message
        if (!mLinkInfo.connected) {
            mSendByteBuffer.put(mProxyBytes);
        }
        mSendByteBuffer.put(MSG_CONNECT);
        mSendByteBuffer.put(NULL_BYTE);
        mSendByteBuffer.put(EXCHANGE_ID);
        addNames(mSendByteBuffer);
        ((Buffer) mSendByteBuffer).flip();
        mState = Link.CONNECTING;
        mConnectCounter++;
        mLastSendTime = SystemClock.elapsedRealtime();
        Log.d(myTag, "Connect sent!");
        sendData(mSendByteBuffer);
    }


    /**
     * Drains received messages from the native peer until a read returns no bytes, taking the link
     * state from each read and dispatching on the first message byte. A challenge is answered only
     * while CONNECTING and a redirect only while CONNECTING or EXCHANGE; proxy messages are only
     * logged.
     */
    void handleLinkData() {
        if (mDataChannel == null) {
            return;
        }

        int numRead;

        doNative:
        do {
            ((Buffer) mReadByteBuffer).clear();

            // Upper 16 bits hold the number of bytes read, lower bits the link state
            int copiedAndState = socketReadData(mLinkNativePtr, mReadByteBuffer, kBufferSize, mState);
            // All 16 low bits set is the native signal for a version mismatch; the link state
            // becomes WRONG_VERSION and draining stops.
            if ((copiedAndState & 0xffff) == 0xffff) {
                Timber.d("WRONG VERSION");
                mState = WRONG_VERSION;
                break doNative;
            } else {
                mState = copiedAndState & 0xff;
            }

            // For example 0x00400003 gives numRead 0x40 = 64 and state 3, which is CONNECTED.
            numRead = copiedAndState >> 16;

            if (mState == -9) {
                Timber.d("mState == -9  numRead %s", numRead);
            }

            // Setting the position to numRead and then flipping makes the buffer readable from 0
            // to numRead.
            if (numRead > 0) {
                ((Buffer) mReadByteBuffer).position(numRead);
                ((Buffer) mReadByteBuffer).flip();

                mReadByteBuffer.get(mBytes, 0, numRead);
                byte msgType = mBytes[0];
                if (msgType == MSG_CHALLENGE) {
                    if (mState == CONNECTING) {
                        handleChallenge(mBytes, numRead);
                    }
                } else if (msgType == MSG_REDIRECT) {
                    if (mState == CONNECTING || mState == EXCHANGE) {
                        Timber.d("redirect done");
                        handleRedirect(mBytes, numRead);
                    }
                } else if (msgType == MSG_PROXY) {
                    Timber.d("MSG_PROXY");
                }
            }
        } while (numRead > 0);
    }

    /**
     * The challenge is bytes 2 to 9 of the message, after the type and one more byte; it is
     * answered at once.
     */
    private void handleChallenge(byte[] bytes, int numRead) {
        System.arraycopy(bytes, 2, mChallange, 0, 8);
        doChallange();
    }

    /**
     * Accepts only 8-byte messages and reads the new port big-endian from bytes 6 and 7; a port
     * that differs from the current one is passed to the Channel.
     */
    private void handleRedirect(byte[] bytes, int numRead) {
        Log.d(myTag, "Redirect! " + numRead);
        if (numRead != 8) {
            Log.d(myTag, "Strange redirect msg");
            return;
        }
        // Parse data
        int portA = bytes[6] & 0xff;
        int portB = bytes[7] & 0xff;
        // For example, bytes 0x9C and 0x40 give 156 * 256 + 64 = 40000.
        int port = (portA << 8) + portB;
        Log.d(myTag, "Port = " + port + " " + portA + " " + portB);
        if (port != mRemoteSocket.getPort()) {
            mChannel.updatePort(SystemClock.elapsedRealtime(), port);
        }
    }

    /**
     * Builds the header that proxy mode puts before each connect: MSG_PROXY, PROXY_ADDR, the
     * address size plus 2, the server address bytes and its port big-endian. IPv4 gives 9 bytes
     * with length 6, and IPv6 gives 21 bytes with length 18. It has to be rebuilt whenever
     * mRemoteSocket changes, as updatePort does.
     */
    void updateProxy() {
        byte[] ipaddr = mRemoteSocket.getAddress().getAddress();
        int port = mRemoteSocket.getPort();
        ((Buffer) mScratchBuffer).clear();
        mScratchBuffer.put(MSG_PROXY);
        mScratchBuffer.put(PROXY_ADDR);
        mScratchBuffer.put((byte) (2 + ipaddr.length));
        mScratchBuffer.put(ipaddr);
        mScratchBuffer.put((byte) ((port >> 8) & 0xff));
        mScratchBuffer.put((byte) (port & 0xff));
        ((Buffer) mScratchBuffer).flip();
        mProxyBytes = new byte[mScratchBuffer.limit()];
        mScratchBuffer.get(mProxyBytes);
        Log.d(TAG, "proxybytes " + toHexString(mProxyBytes) + " " + this.mRemoteSocket);
    }

    /**
     * Reads one datagram from the channel into buffer. On an IOException the channel is reopened
     * and the read is tried once more; -1 is returned if both tries fail.
     */
    public int readData(ByteBuffer buffer) {
        int counter = 0;
        do {
            try {
                return this.mDataChannel.read(buffer);
            } catch (IOException e) {
                Log.d(myTag, "DATACHANNEL EXCEPTION");
                reopen();
            }
            counter++;
        } while (counter < 2);

        return -1;
    }

    /**
     * Applies at once in native code; the stored value goes out with the next key exchange.
     */
    void setCrypting(int crypting) {
        mCrypting = crypting;
        setDataCrypting(mLinkNativePtr, crypting);
    }

    void setNames(String androidId, String name) {
        mAndroidId = androidId;
        mName = name;
    }

    /**
     * Native state is updated only once the native handle is set; the Java field is updated
     * always.
     */
    public void setState(int state) {
        if( mLinkNativePtr != 0 ) {
            setNativeState(mLinkNativePtr, state);
        }
        mState = state;
    }

    int getNetworkType() {
        return mNetworkType;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Sends the buffer up to its limit on the native socket; a short write is logged and a
     * negative result drops the link to IDLE.
     */
    private void sendData(ByteBuffer buffer) {
        Log.d(myTag, "write "+buffer.limit());
        int limit = buffer.limit();
        int written = socketWriteData(mNativeSocket, buffer, limit);
        if( written != limit ) {
            Log.d(myTag, "RESULT WRITE " + written + " " + limit);
            if( written < 0 ) {
                setState(Link.IDLE);
            }
        }
    }

    /**
     * Rate as reported by the native peer for this link.
     */
    int getRate() {
        return getNativeRate(mLinkNativePtr);
    }


}
