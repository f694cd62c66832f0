/*
 * Streams encoded audio and video through a bonding Channel, built from the MobileStream passed to
 * startStream. handleMobileStream rewrites the announce URL, picks the server addresses and calls
 * initChannel, which builds a Channel with one Link (Wi-Fi if any Wi-Fi network exists, otherwise
 * mobile) and starts it. Packets are posted to the channel as tasks, and the first task of a
 * stream sends the stream info with a delay taken from the profile and delayLevel tables. The
 * channel reports status codes back through onValue, which turns them into StreamerState
 * callbacks, and stop closes the channel.
 */
package nl.valraro.wmtlive.ui.camera.streamer

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.util.Log
import java.net.InetAddress
import java.net.URI
import java.net.URISyntaxException
import java.net.UnknownHostException
import nl.valraro.wmtlive.LiveApplication as App
import nl.valraro.wmtlive.R
import nl.valraro.wmtlive.model.MobileStream
import nl.valraro.wmtlive.ui.camera.AvailableLinks
import nl.valraro.wmtlive.ui.camera.PhoneSpecific
import nl.valraro.wmtlive.ui.camera.bonding.Channel
import nl.valraro.wmtlive.ui.camera.bonding.Link
import nl.valraro.wmtlive.ui.camera.bonding.ValueListener
import nl.valraro.wmtlive.ui.camera.crypto.WifiApState
import nl.valraro.wmtlive.ui.camera.frame.DavConfig
import nl.valraro.wmtlive.ui.camera.recorder.EncodedPacket
import nl.valraro.wmtlive.ui.camera.streamer.StreamerCallback.StreamerState
import util.log.AppLog

/**
 * links supplies the Wi-Fi and mobile indicators that initChannel resets and hands to the Link it
 * builds.
 */
class BondingStreamer(
    private val mContext: Context,
    private val mStreamerCB: StreamerCallback,
    private val links: AvailableLinks,
    private val channelCount: Int
) : AbstractStreamer(), ValueListener {

    private var componentId: Int = 0
    private var audioOnly: Boolean = false
    /**
     * Null until initChannel runs and again after stop; while it is null, submitted packets go
     * straight into the queues.
     */
    private var channel: Channel? = null
    /**
     * Makes sure setVideoInfo runs once per stream; only one of the two frame tasks sets it,
     * depending on audioOnly.
     */
    private var videoInfoSent: Boolean = false
    /**
     * Set to STARTING by startStream and to ANNOUNCING by status 2, and read only by the status 4
     * branch of onValue.
     */
    private var streamerState: StreamerState? = null
    private var rtspUrl: String? = null
    private var streamName: String? = null
    /**
     * Only index 0 is read, as the remote host for the Link.
     */
    private var serverAddresses: Array<String> = arrayOf()
    private var channelName: String = "dummy"
    private var running: Boolean = false
    private var started: Boolean = false
    private var ready: Boolean = false

    private val davConfig = DavConfig.getInstance()
    private val phoneSpecific = PhoneSpecific.get()
    private val wifiHelper: WifiApState

    init {
        val manager = mContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiHelper = WifiApState(manager)
        AppLog.debug("BondingStreamer Created")
        allocateQueues()
    }

    private fun handleMobileStream(mobileStream: MobileStream) {
        AppLog.debug("handlerMobileStreamResults: $mobileStream")
        AppLog.debug("RTSP URL: ${mobileStream.announceUrl} ${mobileStream.componentName} ${mobileStream.componentid}")

        channelName = getChannelName(mobileStream)
        // Kept as the raw announce URL if parsing fails, and overwritten inside the try when it
        // succeeds.
        rtspUrl = mobileStream.announceUrl

        var uri: URI? = null
        var server: Array<String> = arrayOf()
        try {
            uri = URI(mobileStream.announceUrl)
            val host = uri.host
            var query = uri.rawQuery
            // The stream is announced on a fixed internal RTSP host, keeping path and query
            rtspUrl = "rtsp://10.0.100.253${uri.rawPath}"
            if (!query.isNullOrEmpty()) {
                query = "?$query"
                rtspUrl += query
            }
            // With no bonding servers, the announce host becomes the server, padded with an empty
            // second entry.
            if (mobileStream.getBondingServers().isEmpty()) {
                server = arrayOf(host, "")
            } else {
                server = mobileStream.getBondingServers().toTypedArray()
            }
            AppLog.debug("TEST %s", rtspUrl)
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }

        // uri stays null only when the URI constructor threw, because that call is the first
        // statement in the try.
        if (uri == null) {
            mStreamerCB.onStateChanged(StreamerState.STREAMER_START_FAILED, "")
            return
        }
        returnUrl = mobileStream.audioRetourUrl
        AppLog.debug("Audio retourUrl: %s", returnUrl)

        // Integer.valueOf throws NumberFormatException for a non-numeric componentid; this is
        // outside both try blocks, so it reaches the caller of startStream.
        componentId = Integer.valueOf(mobileStream.componentid)
        streamName = mobileStream.componentName
        serverAddresses = server
        // If initChannel throws, running stays false; if channel.start throws, running is already
        // true. Either way START_FAILED is reported.
        try {
            initChannel()
            running = true
            channel!!.start()
        } catch (e: Exception) {
            AppLog.debug("Channel start failed")
            AppLog.debug(Log.getStackTraceString(e))
            mStreamerCB.onStateChanged(StreamerState.STREAMER_START_FAILED, "")
        }

    }

    private fun getChannelName(mobileStream: MobileStream): String {
        return mobileStream.getClientId()
    }

    /**
     * The profile passed to startStream picks the table: 0 uses the video table, 1 the audio
     * table, 2 the mid table, and any other value gives 3. For example, profile 2 with
     * delayLevel 1 gives 3.
     */
    private fun computeDelay(): Float {
        when (this.profile) {
            0 -> return getVideoDelay()
            1 -> return getAudioDelay()
            2 -> return getMidDelay()
        }
        return 3f
    }

    private fun getMidDelay(): Float {
        when (this.delayLevel) {
            0 -> return 1.5f
            1 -> return 3f
        }
        return 4.5f
    }

    private fun getVideoDelay(): Float {
        when (this.delayLevel) {
            0 -> return 3f
            1 -> return 4.5f
        }
        return 5.0f
    }

    private fun getAudioDelay(): Float {
        when (this.delayLevel) {
            0 -> return 0.3f
            1 -> return 0.6f
        }
        return 1.0f
    }

    @Throws(UnknownHostException::class)
    private fun initChannel() {
        AppLog.debug("initChannel $channelName $streamName")
        val application = mContext.applicationContext as App
        // Resolving the host can do a DNS lookup; a failure throws UnknownHostException, which
        // handleMobileStream catches.
        val remote = InetAddress.getByName(serverAddresses[0])
        // Passing this as the listener routes the channel's status codes into onValue.
        channel = Channel(mContext, 45000, audioOnly, application.getAndroidId(), this)
        channel!!.setCryptKey(mContext.resources.openRawResource(R.raw.wmtserver))
        channel!!.setName(channelName, streamName)
        channel!!.printAllInterface()
        channel!!.setMaxBitRate(this.maxBitRate)
        val wm = mContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        var found = false
        val manager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // found becomes true as soon as any network reports Wi-Fi transport; a network whose
        // capabilities are null counts as not Wi-Fi because of the == true check.
        for (network in manager.allNetworks) {
            if (manager.getNetworkCapabilities(network)
                    ?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
            ) {
                found = true
                break
            }
        }
        // Both indicators are reset before exactly one link is added, so each channel built here
        // carries a single link.
        links.mobileLink.reset()
        links.mobileLink.setValue(0)
        links.wifiLink.clear()
        if (found) {
            links.wifiLink.showWifi()
            val link =
                Link(wm, ConnectivityManager.TYPE_WIFI, "wlan0", "wifi", false, remote, 45000, links.wifiLink)
            channel!!.addLink(link)
        } else {
            links.mobileLink.showMobile()
            // The mobile link uses TYPE_MOBILE_HIPRI and the device-specific interface name from
            // PhoneSpecific.
            val link = Link(
                wm,
                ConnectivityManager.TYPE_MOBILE_HIPRI,
                "wlan0",
                phoneSpecific.interfaceName,
                false,
                remote,
                45000,
                links.mobileLink
            )
            channel!!.addLink(link)
        }
        AppLog.debug("initChannel Complete")
    }


    /**
     * Maps status 1 to STARTING, 2 to ANNOUNCING and 3 to STREAMING; 4 and -1 end the stream, and
     * any other value is only logged.
     */
    override fun onValue(status: Int) {
        AppLog.debug("statusChanged %s", status)
        when (status) {
            1 -> {
                mStreamerCB.onStateChanged(StreamerState.STREAMER_STARTING, "")
                started = false
            }

            2 -> {
                AppLog.debug("STARTED")
                mStreamerCB.onStateChanged(StreamerState.STREAMER_ANNOUNCING, "")
                streamerState = StreamerState.STREAMER_ANNOUNCING
                started = true
            }

            3 -> {
                mStreamerCB.onStateChanged(StreamerState.STREAMER_STREAMING, "")
                started = true
            }

            // Status 3 does not update streamerState, so STOPPED is reported whenever status 2 was
            // seen since the last startStream; otherwise the stop counts as a failed start.
            4 -> {
                if (streamerState == StreamerState.STREAMER_ANNOUNCING || streamerState == StreamerState.STREAMER_STREAMING) {
                    mStreamerCB.onStateChanged(StreamerState.STREAMER_STOPPED, "")
                    started = false
                } else {
                    mStreamerCB.onStateChanged(StreamerState.STREAMER_START_FAILED, "")
                    started = false
                    AppLog.debug("START_FAILED")
                }
                running = false
                AppLog.debug("statusChanged STOPPED")
            }

            -1 -> {
                // Reports a failed start with a text asking for a new version, and clears running
                // but leaves started unchanged.
                mStreamerCB.onStateChanged(
                    StreamerState.STREAMER_START_FAILED,
                    "Please download new version"
                )
                running = false
            }
        }
    }

    /**
     * The profile also picks computeDelay's table, so profile 1 means audio only and audio delays.
     * Clearing videoInfoSent makes setVideoInfo run again once for the new stream.
     */
    override fun startStream(profile: Int, mobileStream: MobileStream) {
        audioOnly = profile == 1
        this.profile = profile
        this.videoInfoSent = false
        streamerState = StreamerState.STREAMER_STARTING
        this.serverAddresses = arrayOf()

        AppLog.debug("************************************")
        AppLog.debug("START BONDINGSTREAMER $audioOnly")
        handleMobileStream(mobileStream)
    }

    /**
     * This may only be called after startStream has built a channel.
     */
    override fun setListener(listener: BitrateListener) {
        channel!!.setSenderCallback(listener)
    }

    /**
     * A frame goes into audioQueue when there is no channel or when postRunnable returns false;
     * otherwise an AudioFrameTask carries it to the channel.
     */
    override fun submitAudioPacket(frame: EncodedPacket) {
        if (channel == null || !channel!!.postRunnable(AudioFrameTask(frame))) {
            audioQueue.add(frame)
        }
    }

    override fun submitVideoPacket(frame: EncodedPacket) {
        AppLog.debug("onVideoFrame $frame")
        var posted = false

        // Same fallback as for audio: no channel, or a rejected post, puts the frame into
        // videoQueue.
        if (channel == null || !channel!!.postRunnable(VideoFrameTask(frame))) {
            videoQueue.add(frame)
        } else {
            posted = true
        }

        if (channel == null) {
            AppLog.debug("onVideoFrame $posted $channel $this")
        }
    }

    /**
     * Runs through the channel's postRunnable. The first frame of a video stream sends width and
     * height, a rate of 30 and the delay; for example, profile 0 with delayLevel 2 gives a delay
     * of 5.0.
     */
    private inner class VideoFrameTask(private val frame: EncodedPacket) : Runnable {

        override fun run() {
            AppLog.debug("VideoHandler: %s", frame)

            if (!videoInfoSent && !audioOnly) {
                AppLog.debug("VideoHandler Delay ${computeDelay()} URL $rtspUrl $streamName")
                channel!!.setVideoInfo(
                    rtspUrl,
                    streamName,
                    width,
                    height,
                    30,
                    computeDelay()
                )
                videoInfoSent = true
            }
            channel!!.addVideoFrame(frame)
            videoQueue.add(frame)
        }

    }

    private inner class AudioFrameTask(private val frame: EncodedPacket) : Runnable {
        override fun run() {
            AppLog.debug("AudioHandler: %s", frame)

            // In audio-only mode the audio task sends the stream info with zero sizes and rate,
            // for example a delay of 0.3 for profile 1 with delayLevel 0; in video mode this
            // branch never runs.
            if (!videoInfoSent && audioOnly) {
                val delay = computeDelay()
                channel!!
                    .setVideoInfo(
                        rtspUrl,
                        streamName,
                        0,
                        0,
                        0,
                        delay
                    )
                videoInfoSent = true
            }
            channel!!.addAudioFrame(frame)
            audioQueue.add(frame)
        }

    }

    /**
     * The channel is stopped before it is closed and then set to null, so later packets fall back
     * to the queues. STOPPED is reported even when no channel existed; streamerState is left as it
     * was until the next startStream.
     */
    override fun stop() {
        if (channel != null) {
            channel!!.stop()
            channel!!.close()
        }
        channel = null
        AppLog.debug("BONDING STREAMER STOPPED!")
        mStreamerCB.onStateChanged(StreamerState.STREAMER_STOPPED, "")
        running = false
        started = false
        AppLog.debug("set mRunning %s", running)
    }

    /**
     * The value is stored even without a channel, so initChannel applies it to the next channel it
     * builds.
     */
    override fun setMaxBitRate(maxBitRate: Int) {
        this.maxBitRate = maxBitRate
        if (channel != null) {
            channel!!.setMaxBitRate(this.maxBitRate)
        }
    }

    companion object {
        private const val TAG = "BondingStreamer"
        private const val TIMEOUT_MS = 10000

        /**
         * The native libraries are loaded once, when the companion is first initialized; a missing
         * library throws UnsatisfiedLinkError there.
         */
        init {
            System.loadLibrary("mycrypto")
            System.loadLibrary("myssl")
            System.loadLibrary("streaming")
        }
    }

}
