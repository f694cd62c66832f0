/*
 * Bonds several Link objects into one channel backed by a native channel handle, which takes
 * encoded H.264 video and AAC audio and drives the links. start() builds the native channel with a
 * fresh session id, key and salt, and registers every link with it. It then starts a thread that
 * runs a Looper, a Selector and a connectivity receiver. On that thread ScheduleRunnable ticks
 * every mAddScheduleTime ms: it serves socket readiness, runs link timers, checks link states and
 * the idle timeout, recomputes the bitrate and calls the native timer. stop() asks the thread to
 * quit its looper and then waits; the thread closes the links and selector and frees the native
 * handle. Audio frames wait in a queue until a video frame with a later timestamp has been added,
 * unless the channel is audio-only.
 */
package nl.valraro.wmtlive.ui.camera.bonding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import util.log.AppLog;
import nl.valraro.wmtlive.ui.camera.crypto.CryptKey;
import nl.valraro.wmtlive.ui.camera.crypto.WifiApState;
import nl.valraro.wmtlive.ui.camera.recorder.EncodedPacket;
import nl.valraro.wmtlive.ui.camera.streamer.BitrateListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Channel {
    private static final String TAG = "Channel";

    /**
     * Size of mOutdata, the buffer that checkLinks fills through readOutput; only its first byte
     * is inspected.
     */
    private static int kMaxOutDataSize = 2048;

    /**
     * Crypting mode given to every link in start().
     */
    private static final int LINK_CRYPT = 1;

    private Context mContext;
    private String mAndroidId;

    private ConnectivityManager mConnectivity;
    private ArrayList<Link> mLinks;
    private BroadcastReceiver mBroadcastReceiver;
    private ValueListener mChannelStatusCB;

    private CryptKey mPubPrivKey;

    /**
     * One second in milliseconds; checkLinks refreshes each connected link's rate display at most
     * once per this interval.
     */
    private final int MY_SECOND = 1000;

    private long mChannelId;
    private long mChannelTime;

    /**
     * Native channel handle, where 0 means none exists; it is freed by start() before a new nInit,
     * by the channel thread on exit, or by close().
     */
    private long mNativeChannelPtr;
    /**
     * Set by the channel thread when it begins; the first tick turns it into mRunning.
     */
    boolean mStarted = false;
    /**
     * True from start() until the channel thread has finished its cleanup; stop() polls this flag.
     */
    boolean mThreadStarted = false;
    private int mMaxBitRate;
    /**
     * Cap used instead of mMaxBitRate when mBMMax is set, though getMaxBitRate still clamps it to
     * mMaxBitRate.
     */
    private int mSpecialMax;
    float mDelay;
    private boolean mBMMax;
    float mRTTMax;
    private String mName;
    private String mComponentName;
    private Looper mLooper;
    private Handler mBroadcastHandler;
    private Handler mRemoteHandler;
    private Thread mThread;
    private long mLastDisplayTime = 0;
    private long mLastbitRateTime = 0;
    private long mIdleTime;
    private long mLastRebase;
    private WifiApState mWifiAP;

    /**
     * Uptime in ms at which the next tick is due; it advances by mAddScheduleTime per tick.
     */
    private long mLastScheduleTime;
    private ScheduleRunnable mChannelRunnable;
    private boolean mRunning;
    /**
     * Set by stop(), by a WRONG_VERSION link or by the idle timeout; the end of each tick checks
     * it to call doStop().
     */
    private boolean prepareStop;
    Selector mSelector; 
    private byte[] mKeyBytes;
    private byte[] mSaltBytes;
    private SecureRandom mSrand;
    private byte[] mOutdata;
    private BitrateListener mSenderCB;
    /**
     * Tick period in ms (100).
     */
    private long mAddScheduleTime;
    private long mLastbitRateChangeTime;
    /**
     * Last video bitrate handed to the sender listener; updateBiteRate compares new values against
     * it.
     */
    private int mLastbitRate;
    boolean mAudioOnly;
    /**
     * Timestamp of the latest video frame, guarded by synchronized(this) because addAudioFrame
     * reads it to decide which audio may pass.
     */
    long mVideoTime = 0;
    long mHiPriTime = 0;
    /**
     * Last status posted to the listener; setChannelStatus uses it to drop repeats.
     */
    private int mStatus = 0;
    private boolean mStreaming;
    /**
     * Audio share subtracted from the total rate to get the video bitrate sent to the listener.
     */
    private int mAudioBitRate = 128000;
    private int mBitRate;
    /**
     * Audio frames held back until video has reached their timestamp.
     */
    private ConcurrentLinkedQueue<EncodedPacket> mAudioPackets = new ConcurrentLinkedQueue<EncodedPacket>();
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    int mBasePort;

    protected native long nInit(long channelId,long sessionId,int maxLinks);
    protected native void nFree(long channelPtr);
    private native int readOutput(long channelPtr,byte[] outBytes, int maxsize);
    private native int add264(long channelPtr,
            byte[] data, int size,
            long timeStamp);
    private native int addaac(long channelPtr,
            byte[] data, int size,
            long timeStamp);

    protected native int nSetCrypting128(long ptr, byte[] key, byte[] salt);

    public native int setNativeVideoInfo(long ptr, String url, String network, int width, int height, int fps);
    
    public native int setNativeChannelInfo(long ptr, float delay, float rttMax);

    protected native long doTimer(long channelPtr);

    protected native int      getEncodingRate(long ptr);

    protected native long nAddLink(long channelPtr, int linkId);

    public native long test();

    /**
     * On a new object close() finds mRunning and mThreadStarted false and no native handle, so it
     * returns at once; the constructor only sets defaults, and the native channel is created later
     * in start().
     */
    public Channel(Context context, int baseport, boolean audioOnly, String androidId, 
            ValueListener statusCB ) 
    {
        close();
        mContext = context;
        mBasePort = baseport;
        mAudioOnly = audioOnly;
        mChannelStatusCB = statusCB; 
        mAndroidId = androidId;

        WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mWifiAP = new WifiApState(wm);

        mOutdata = new byte[kMaxOutDataSize];
        mSenderCB = null;
        mLastbitRateChangeTime = 0;
        mLastbitRate = 0;
        mLastRebase = 0;
        mStreaming = false;

        // Initial capacity of 6 matches the link limit passed to nInit in start().
        mLinks = new ArrayList<Link>(6);
        mConnectivity = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mAddScheduleTime = 100;

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Registered only for CONNECTIVITY_CHANGE; any delivered broadcast runs
                // checkAvailableLinks on the channel thread, because the receiver was registered
                // with mBroadcastHandler.
                if (!intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    Log.v(TAG, "CONNECTIVITY_ACTION");
                }

                Log.v(TAG, "received broadcast " + intent.getAction());
                checkAvailableLinks();
            }
        };

        // Client time given to each link through Link.enable in addLink.
        mChannelTime = System.currentTimeMillis(); // ClientTime
        mMaxBitRate = 200000;
        mSpecialMax = 1500000;
        mDelay = 3.0f;
        mRTTMax = 1.0f;

        mChannelRunnable = new ScheduleRunnable();

        mKeyBytes = new byte[16];
        mSaltBytes = new byte[14];

        mSrand = new SecureRandom();

        // A random int fills the high 32 bits, and uptime in ms is ORed into the low bits, so two
        // channels created in the same millisecond still differ by their random half.
        mChannelId = ((long)mSrand.nextInt()<< 32) |  SystemClock.uptimeMillis();
        
        Log.d(TAG, "ChannelId " + mChannelId);
    }

    /**
     * Exceptions are caught and printed, leaving the previous key in place; call this before
     * addLink, which hands the key to each new link.
     */
    public void setCryptKey(InputStream wmtfile)
    {
        try {
            mPubPrivKey = new CryptKey(wmtfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Links already added get the new names here, and later links get them in addLink; the network
     * name is stored for setVideoInfo.
     */
    public void setName(String title, String network) {
        mName = title;
        mComponentName = network;

        Log.v(TAG, "Names " + mAndroidId + "  " + mName);
        for (int i = 0; i < mLinks.size(); i++) {
            mLinks.get(i).setNames(mAndroidId, mName);
        }
    }

    public void setMaxBitRate(int maxbr) {
        mMaxBitRate = maxbr;
    }

    /**
     * mBMMax is set for 720x480 or any height of 576 and is never cleared here. The native info is
     * sent only when a native channel exists, so this must follow start(); the network name sent
     * is the one stored by setName.
     */
    public void setVideoInfo(String urlstring, String network, int width, int height, int rate, float delay) {
        AppLog.debug( "setVideoInfo Url " + mNativeChannelPtr  + " " + urlstring );

        if ( ( (width == 720) && (height  == 480 )) || (height == 576) ) {
            mBMMax = true;
        }

        if (mNativeChannelPtr != 0) {
            setNativeChannelInfo(mNativeChannelPtr, delay, mRTTMax);
            setNativeVideoInfo(mNativeChannelPtr, urlstring, mComponentName, width, height, rate);
        } else {
            Log.v(TAG, "no native channel!!!");
        }
    }

    public void setSenderCallback(BitrateListener cb) {
        mSenderCB = cb;
    }

    /**
     * Runs r on the channel thread, but only after the first tick has set mRunning; before that,
     * or after stopping, it returns false.
     */
    public boolean postRunnable(Runnable r) {
        if (mRunning) {

            mBroadcastHandler.post(r);
            return true;
        }
        else
            return false;
    }

    /**
     * The result never exceeds mMaxBitRate: with mMaxBitRate 200000 and mBMMax set, 1500000 is
     * picked and then clamped back to 200000.
     */
    private int getMaxBitRate() {
        int maxbitrate = mMaxBitRate;
        if (mBMMax)
            maxbitrate = mSpecialMax;
        if (maxbitrate > mMaxBitRate)
            maxbitrate = mMaxBitRate;

        return maxbitrate;
    }

    /**
     * Called from checkLinks at most every 250 ms, and clamps the native encoding rate to
     * getMaxBitRate. A native rate equal to the previous one is bumped by one.
     */
    private void updateBiteRate(long now) {
        int br = getEncodingRate(mNativeChannelPtr);
        if (br == mBitRate) {
            br++;
        }
        mBitRate = br;
        mLastbitRateTime = now;

        int maxbr = getMaxBitRate();

        if (mBitRate > maxbr) {
            mBitRate = maxbr;
        }

        // Video gets what is left after audio, with a floor of 50000: a total of 800000 gives
        // 672000, while a total of 150000 gives 50000.
        br = mBitRate - mAudioBitRate;

        if (br < 50000) {
            br = 50000;
        }

        // Hysteresis: if the last sent rate is 671500 and the new value is 672000, the difference
        // of 500 keeps 671500, so small jitter does not reach the encoder.
        if (Math.abs(br - mLastbitRate) < 1000) {
            br = mLastbitRate;
        }

        if (br != mLastbitRate) {
            mLastbitRate = br;
            mLastbitRateChangeTime = now;
        } else if (now - mLastbitRateChangeTime >= 3000) {
            mLastbitRate = br + 1;
            mLastbitRateChangeTime = now;
        } else {
            return;
        }

        setBitRate(br);
    }

    /**
     * Posted to the handler of the thread that called start(); the value is dropped before start()
     * or when no listener is set.
     */
    private void setBitRate(int br) {
        BitrateListener cb = mSenderCB;
        if (mRemoteHandler != null && cb != null)
            mRemoteHandler.post(new CallbackRunner(cb, br));
    }

    private void setChannelStatus(int status) {

        // Status 2 is reported as 3 while the native output says streaming, and 3 falls back to 2
        // when it is not. Only a changed value is delivered.
        if (mStreaming && status == 2) {
            status = 3;
        }

        if (!mStreaming && status == 3) {
            status = 2;
        }

        if (status == mStatus) {
            return;
        }
        Log.d(TAG, "ChannelStatus " + status);

        if (mRemoteHandler != null) {
            mRemoteHandler.post(new ValueTask(mChannelStatusCB, status));
            mStatus = status;
        } else {
            // Without a handler the listener is called directly on the current thread.
            mChannelStatusCB.onValue(status);
        }
    }

    /**
     * Each start gets a new native channel, session id, key and salt, and its own thread;
     * callbacks go to the looper of the thread that calls start().
     */
    public void start() {
        AppLog.debug("Start");
        mThreadStarted = true;
        mLastDisplayTime = 0;
        mLastbitRateTime = 0;

        long sessionId = mSrand.nextLong();
        
        if (mNativeChannelPtr != 0) {
            nFree(mNativeChannelPtr);
        }

        // The native channel allows up to 6 links.
        mNativeChannelPtr = nInit(mChannelId,sessionId, 6);
        AppLog.debug("Start nInit mNativeChannelPtr :" + mNativeChannelPtr);

        mRemoteHandler = new Handler(Looper.myLooper());
        
        // Fresh 16-byte key and 14-byte salt per start, passed to the native channel by
        // nSetCrypting128.
        mSrand.nextBytes(mKeyBytes);
        mSrand.nextBytes(mSaltBytes);
        
        long linkIdBase = mSrand.nextLong();
        
        mIdleTime = SystemClock.elapsedRealtime();
        mLastRebase = mIdleTime;

        prepareStop = false;
        
        nSetCrypting128(mNativeChannelPtr, mKeyBytes, mSaltBytes);

        AppLog.debug("Start Channel " + Long.toHexString(mChannelId) + " " + Long.toHexString(sessionId));

        // Existing links are registered again with the new native channel, since any earlier
        // handle was just freed; each link also gets the channel and session ids.
        for (int i = 0; i < mLinks.size(); i++) {
            Link link = mLinks.get(i);

            long link_handler = nAddLink(mNativeChannelPtr, link.mLinkId);
            link.setLinkNativePtr(link_handler);
            AppLog.debug("add link with native ptr " + link_handler + "and native channel " + mNativeChannelPtr );

            link.setChannelInfo(this, mChannelId, sessionId, linkIdBase);
            link.setCrypting(LINK_CRYPT);
        }

        // The thread owns the Looper, the Selector and the receiver; every tick, broadcast and
        // posted runnable runs on it, so link state is only touched there.
        mThread = new Thread() {
            public void run() {
                try {
                    mStarted = true;
                    AppLog.debug("START THREAD");
                    for (int i = 0; i < mLinks.size(); i++) {
                        Link link = mLinks.get(i);
                        link.prepareNativeStateCB();
                    }
                    AppLog.debug("LINKS PREPARED ");

                    // The looper must exist before mBroadcastHandler is built on it, and the
                    // receiver is registered with that handler so its callbacks run in turn with
                    // the ticks.
                    Looper.prepare();
                    mLooper = Looper.myLooper();
                    mSelector = Selector.open();

                    IntentFilter filt = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

                    mBroadcastHandler = new Handler(mLooper);
                    mContext.registerReceiver(mBroadcastReceiver, filt, null, mBroadcastHandler);

                    // The first tick is due one period after the thread starts.
                    mLastScheduleTime = SystemClock.uptimeMillis();
                    mLastScheduleTime += mAddScheduleTime;

                    mBroadcastHandler.postAtTime(mChannelRunnable, mLastScheduleTime);
                    mHiPriTime = mLastScheduleTime;

                    // Initial check so links can connect without waiting for a connectivity
                    // broadcast.
                    checkAvailableLinks();

                    // Blocks until doStop() or stop() quits the looper; the cleanup below then
                    // runs on this thread.
                    Looper.loop();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                AppLog.debug("Closing Links!");

                for (int i = 0; i < mLinks.size(); i++) {
                    Link link = mLinks.get(i);
                    AppLog.debug("Closing link " + i);
                    link.close();
                    link.releaseNativeStateCB();
                }
                // A closed socket is only let go once no selector holds it any more.
                try {
                    // Closing the selector after the links lets their sockets be let go, per the
                    // comment above.
                    mSelector.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The native handle is freed last, after links and selector; clearing
                // mThreadStarted afterwards releases the wait in stop().
                nFree(mNativeChannelPtr);
                AppLog.debug("releasePTR done");
                mNativeChannelPtr = 0;

                mThreadStarted = false;
            }
        };
        mThread.start();
    }

    /**
     * Called from a tick on the channel thread; it does what stop() does, but without waiting for
     * the thread.
     */
    private void doStop() {
        if (mRunning) {
            mRunning = false;

            try {
                mContext.unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
            }

            mLooper.quit();
        }
    }

    public void stop() {
        // mRunning becomes true only on the first scheduled tick, so a stop() before that tick
        // leaves the quit to the tick itself (prepareStop makes it call doStop()).
        prepareStop = true;
        if (mRunning) {
            mRunning = false;
            try {
                mContext.unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
            }

            mLooper.quit();
            AppLog.debug("LooperQuit");
        }
        // Polls every 100 ms until the channel thread has finished its cleanup and cleared
        // mThreadStarted.
        while (mThreadStarted == true) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AppLog.debug("LooperQuit Done!");
    }

    /**
     * If a native handle is still present after stop(), it is freed here, and the links are closed
     * and removed when no thread is running.
     */
    public void close() {
        stop();

        if (mNativeChannelPtr != 0) {
                        Log.v(TAG, "releasePTR");
            nFree(mNativeChannelPtr);
                        Log.v(TAG, "releasePTR done");
            mNativeChannelPtr = 0;

            if (!mThreadStarted) {
                for (int i = 0; i < mLinks.size(); i++) {
                    mLinks.get(i).close();
                }
                mLinks.clear();
            }
        }
    }
    /**
     * Records the rebase time so checkLinks waits another 3000 ms, and passes the time and base
     * port to each link.
     */
    void updatePort(long tm, int basePort) {
        Log.d(TAG, "updatePort");
        mLastRebase = tm;

        for (int i = 0; i < mLinks.size(); i++) {
            Link link = mLinks.get(i);
            link.updatePort(tm,basePort);
        }
    }

    /**
     * The link gets the key, the names and the client time, and is registered with the current
     * native handle. If the channel is running, it may connect at once.
     */
    public void addLink(Link link) { 
        link.setWMTKey(mPubPrivKey);
        link.setNames(mAndroidId, mName);
        link.enable(true, mConnectivity, mChannelTime);

        mLinks.add(link);

        Log.v(TAG, " Check channel::addLink mNativeChannelPtr " + mNativeChannelPtr + " " + link.mLinkId);
        long link_handler = nAddLink(mNativeChannelPtr,  link.mLinkId);
        link.setLinkNativePtr(link_handler);

        if (mRunning)
            checkAvailableLinks();
    }

    /**
     * Logs only interfaces that are connected or connecting.
     */
    public void printAllInterface() {
        NetworkInfo networkInfo[] = mConnectivity.getAllNetworkInfo();
        AppLog.debug("NetworkInfo Interfaces : %s" , networkInfo.length);
        for (NetworkInfo netinfo : networkInfo) {

            if (netinfo.isConnectedOrConnecting()) {

                AppLog.debug("NetworkInfo name: "+  netinfo.getTypeName() +" - : "+ netinfo.getSubtypeName() + " - : "+ netinfo.getSubtype()  );
                
            }

        }

        AppLog.debug("NetworkInfo Interfaces Done");
    }

    /**
     * Mobile counts as up if any MOBILE or MOBILE_HIPRI network is connected. WiFi counts as up if
     * a WiFi network is connected or the hotspot is enabled.
     */
    private void checkAvailableLinks() {
        NetworkInfo networkInfo[] = mConnectivity.getAllNetworkInfo();
        boolean mob = false;

        AppLog.debug("checkAvailableLinks networkInfo: " + networkInfo.length);

        boolean wifi = false;
        for (int netId = 0; netId < networkInfo.length; netId++) {
            if (networkInfo[netId].getType() == ConnectivityManager.TYPE_MOBILE_HIPRI
                    || networkInfo[netId].getType() == ConnectivityManager.TYPE_MOBILE) {
                if (networkInfo[netId].isConnected()) {
                    AppLog.debug("mobileIsConnected name " + networkInfo[netId].getTypeName());
                    mob = true;
                }
            }
            
            if (networkInfo[netId].getType() == ConnectivityManager.TYPE_WIFI) {
                if (networkInfo[netId].isConnected()) {
                    wifi = true;
                }
            }
        }

        if (mWifiAP.isApEnabled()) {
            wifi = true;
        }

        AppLog.debug("mobile connection %s", mob);

        // Each link's connected flag follows the network its type belongs to; an enabled link
        // still IDLE on an available network starts connecting through mSelector.
        for (int i = 0; i < mLinks.size(); i++) {
            Link link = mLinks.get(i);
            int networkType = link.getNetworkType();

            if (networkType == ConnectivityManager.TYPE_WIFI || networkType == -13) {
                boolean was = link.isConnected();
                link.setConnected(wifi);
                AppLog.debug("Wifi Was connected? " + was + " is connected? " + wifi + " " + link.getState());

                if (wifi && link.getState() == Link.IDLE && link.isEnabled()) {
                    AppLog.debug("Enable Link!");
                    link.connect(mSelector);
                }
            }

            if (link.getNetworkType() == ConnectivityManager.TYPE_MOBILE_HIPRI) {
                boolean was = link.isConnected();
                link.setConnected(mob);
                AppLog.debug("Mobile was connected? " + was + " is connected? " + mob + " " + link.getState());
                if (mob && link.getState() == Link.IDLE && link.isEnabled()) {
                    Log.d(TAG, "Enable Link!");
                    link.connect(mSelector);
                }
            }
        }
    }

    /**
     * Uses elapsedRealtime as its clock, the same base as mIdleTime and mLastRebase in start().
     */
    private void checkLinks(long mNewTime) {
        long dl = mNewTime - mLastDisplayTime;
        int bconnect = 0;
        boolean bDisplay   = false;
        if (dl > MY_SECOND) {
            bDisplay = true;
            mLastDisplayTime = mNewTime;
        }

        for (int i = 0; i < mLinks.size(); i++) {
            Link link = mLinks.get(i);
            int status = link.getState();
            // Any link at CONNECTED or beyond refreshes mIdleTime, and the first such tick reports
            // status 2.
            if (status >= Link.CONNECTED) {
                mIdleTime = mNewTime;
                if (mStatus != 2 && mStatus != 3) {
                    Log.d(TAG, "CHANNEL_CONNECTED");

                    setChannelStatus(2);
                }
                if (bDisplay) {
                    link.mLinkInfo.updateRate(link.getRate());
                }
            } else {
                if ( (status == Link.IDLE) && link.isConnected()) {
                    bconnect = 1;
                } else if (status == Link.WRONG_VERSION) {
                    Log.d(TAG, "STOP_WRONG_VERSION");
                    prepareStop = true;
                    setChannelStatus(-1);
                    return;
                }
            }
        }
        // Once a status has been reported, the native output is polled; a nonzero first byte means
        // streaming, which turns status 2 into 3.
        if (mStatus != 0) {
            int datalen = readOutput(mNativeChannelPtr,mOutdata, kMaxOutDataSize);
            if (datalen > 0) {
                Log.d(TAG, "OUTCHANNEL " + datalen + " " + mOutdata[0]);
                updateChannelStatus(mOutdata[0] != 0);
            }
        }

        if (mNewTime - mLastbitRateTime > 250) {
            updateBiteRate(mNewTime);
        }

        // Example: a link was last connected at 5000 and now is 15001, so 10001 > 10000. The
        // channel reports status 4 and stops at the end of this tick.
        if (mNewTime - mIdleTime > 10000) {
            Log.d(TAG, "RECONNECT BASE PORT " + mNewTime + " " + mIdleTime);

            mIdleTime = mNewTime;

            setChannelStatus(4);
            Log.v(TAG, "PrepareStop");
            prepareStop = true;
            

            return;
        } else if (mNewTime > mIdleTime) {

            if (mNewTime - mLastRebase > 3000) {
                mLastRebase = mNewTime;
                Log.d(TAG, "Reconnect Base");
                updatePort(mNewTime,mBasePort);
            }
        } else if (mNewTime == mIdleTime) {
            if (bconnect == 1) 
            {
                for (int i = 0; i < mLinks.size(); i++) {
                    Link tlink = mLinks.get(i);
                    int status = tlink.getState();
                    Log.d(TAG, "tlink " + i + " " + tlink.isConnected() + " " + status);

                    if ((status == Link.IDLE) && tlink.isConnected()) {
                        Log.d(TAG, "Connect!");
                        tlink.connect(mSelector);
                    }
                }
            }
        }
    }

    /**
     * One tick of the channel; it posts itself again at mLastScheduleTime until a stop is
     * requested.
     */
    private class ScheduleRunnable implements Runnable {
        // Waits up to the given time for socket activity and lets each ready link handle its data
        void selectAndDispatch(long mNewTime) {
            int select_count = 0;
            try {
                // A positive wait blocks up to that many ms; when the tick is already late it
                // polls with selectNow, since select(0) would block with no limit.
                if (mNewTime > 0) {
                    select_count = mSelector.select(mNewTime);
                } else {
                    select_count = mSelector.selectNow();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            catch (CancelledKeyException e) {
                e.printStackTrace();
                return;

            }

            mNewTime = SystemClock.elapsedRealtime();

            if (select_count > 0) {
                for (Iterator<SelectionKey> i = mSelector.selectedKeys().iterator(); i.hasNext();) {
                    SelectionKey selKey = i.next();
                    // Removing the key from the selected set keeps it from being handled again
                    // after the next select.
                    i.remove();
                    // Links attach themselves to their SelectionKey, so the ready link is read
                    // from the attachment.
                    Link link = ((Link) selKey.attachment());
                    try {
                        link.handleLinkData();
                    }catch (CancelledKeyException e) {
                        e.printStackTrace();
                        continue;

                    }

                }
            }
        }

        @Override
        public void run() {
            // The first tick after the thread starts marks the channel running and reports status
            // 1.
            if (mStarted) {
                mRunning = true;
                mStarted = false;

                setChannelStatus(1);
            }

            long mNewTime = SystemClock.uptimeMillis();

            // Serves socket traffic for the time left until the tick is due.
            selectAndDispatch(mLastScheduleTime - mNewTime);

            mNewTime = SystemClock.uptimeMillis();
            // The periodic work runs only once the due time has passed, so socket wake-ups that
            // come early just serve data.
            if (mNewTime > mLastScheduleTime) {
                for (int i = 0; i < mLinks.size(); i++) {
                    Link link = mLinks.get(i);
                    link.timer();
                }

                checkLinks(SystemClock.elapsedRealtime());
                
                doTimer(mNativeChannelPtr);
                mLastScheduleTime += mAddScheduleTime;
                // Catch-up: with due time 1000, period 100 and now 1350, the += gives 1100,
                // eval=(1350-1100)/100+1=3, and the next due time is 1400, skipping missed ticks.
                if (mNewTime > mLastScheduleTime) {
                    long eval = (mNewTime - mLastScheduleTime) / mAddScheduleTime;
                    eval++;

                    mLastScheduleTime += eval * mAddScheduleTime;
                }
            }

            if (prepareStop) {


                AppLog.debug("StartCLOSE");
                doStop();
            } else {
                try {
                    // Reposts only while running, since the looper may already have been quit.
                    if (mRunning) 
                        mBroadcastHandler.postAtTime(this, mLastScheduleTime);
                    else
                        AppLog.debug("prevent Exception dead thread!!!!");


                } catch (Exception e) {
                    AppLog.debug("Exception %s", e);
                }

            }
            
        }

    }

    /**
     * Frames leave the queue in order while the channel is audio-only or the head is older than
     * the last video frame. Example: with video at 1000, audio at 980 is sent and audio at 1010
     * waits.
     */
    public void addAudioFrame(EncodedPacket encodedPacket) {

        mAudioPackets.add(encodedPacket);

        AppLog.debug("ADD_AUDIO_FRAME " + encodedPacket.size + " " + encodedPacket.timestamp);
        EncodedPacket packet = mAudioPackets.peek();
        long ts;
        synchronized (this) {
            ts = mVideoTime;
        }

        while (packet != null && (mAudioOnly || packet.timestamp < ts)) {

            encodedPacket = mAudioPackets.poll();
            addaac(mNativeChannelPtr, encodedPacket.data, encodedPacket.size, encodedPacket.timestamp);
            packet = mAudioPackets.peek();
        }
    }

    public void addVideoFrame(EncodedPacket encodedPacket) {

        AppLog.debug("ADD_VIDEO_FRAME " + encodedPacket.size + " " + encodedPacket.timestamp);
        AppLog.debug("Video " + encodedPacket.size + " b: " + encodedPacket.data[0]  + " " + encodedPacket.data[1]  + " " + encodedPacket.data[2]  + " " + encodedPacket.data[3] + " " + encodedPacket.data[4]);
    
        
    
        // mVideoTime moves only after the frame is handed to native, so waiting audio is released
        // by the next addAudioFrame and never goes ahead of this video.
        add264(mNativeChannelPtr, encodedPacket.data,  encodedPacket.size , encodedPacket.timestamp);

        synchronized (this) {
            mVideoTime = encodedPacket.timestamp;
        }

    }

    /**
     * Reapplies the current status so setChannelStatus can switch between 2 and 3 for the new
     * streaming state.
     */
    private void updateChannelStatus(boolean status) {
        if (mStreaming != status) {
            mStreaming = status;
            setChannelStatus(mStatus);
        }
    }
}
