/*
 * Drives one link's label: showMobile and showWifi mark the link connected, show its type and
 * switch to the active colour. updateRate posts a RateUpdate to the handler, so the text is set on
 * the handler's thread rather than the caller's. RateUpdate chooses between two formats. When the
 * link is connected, the text is the link type followed by the local rate. Otherwise it is the
 * bitrate format filled with linkId and the rate. reset clears connected, so later updates fall
 * back to the second format. updateColor, and setValue which delegates to it, pick the colour from
 * a count.
 */
package nl.valraro.wmtlive.ui.camera.bonding;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import java.net.InetAddress;

import nl.valraro.wmtlive.R;
import util.log.AppLog;

public class LinkInfo {

    InetAddress address;
    int port;
    public byte linkId;

    private Handler handler;
    private TextView rateView;
    String localRateFormat;
    private final String tag = "LinkInfo";
    /**
     * Selects which format RateUpdate uses; it is read when the posted update runs, not when
     * updateRate is called.
     */
    public boolean connected;
    String linkType;
    int activeColor;
    int inactiveColor;
    int colorIndex;
    private boolean updating;
    String bitrateFormat;

    final int maxPacketSize = 1400;

    public LinkInfo(byte index, Context context, TextView rateView, Handler handler, int activeColor, int inactiveColor, int colorIndex) {
        this.linkId = index;
        this.rateView = rateView;
        this.handler = handler;
        this.updating = false;
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
        this.colorIndex = colorIndex;
        this.connected = false;
        this.bitrateFormat = context.getString(R.string.mlink_bitrate);
        this.localRateFormat = context.getString(R.string.local_linkrate);
    }

    public void showMobile() {
        connected = true;
        linkType = "mob";
        rateView.setText(linkType);
        rateView.setTextColor(activeColor);
    }

    public void updateColor(int count) {
        // Only a positive count shows the active colour; zero or a negative count shows the
        // inactive one.
        if (count > 0) {
            rateView.setTextColor(activeColor);
        } else {
            rateView.setTextColor(inactiveColor);
        }
    }

    public void showWifi() {
        connected = true;

        linkType = "wifi";
        rateView.setText(linkType);
        rateView.setTextColor(activeColor);
    }

    public void updateRate(int bytesPerSec) {
        handler.post(new RateUpdate(bytesPerSec));
    }

    class RateUpdate implements Runnable {
        int kbps;

        RateUpdate(int bytesPerSecond) {
            // Converts bytes per second to kilobits per second with truncating integer division,
            // e.g. 250000 B/s gives 2000 kbps and 999 B/s gives 7.
            kbps = bytesPerSecond * 8 / 1000;
        }

        @Override
        public void run() {

            if (connected) {
                AppLog.info("RateUpdate Local: " + localRateFormat + " " + kbps);
                String text = String.format(localRateFormat, kbps);
                // The link type is placed directly before the formatted rate, e.g. "wifi" followed
                // by whatever local_linkrate produces.
                rateView.setText(linkType + text);
            } else {
                AppLog.info("RateUpdate: " + bitrateFormat + " " + kbps);
                // The format receives two arguments, the link id first and then the kbps value.
                String text = String.format(bitrateFormat, linkId, kbps);
                rateView.setText(text);
            }
        }
    }

    /**
     * Forgets the link type of an earlier stream, so the label shows the plain link rate again.
     */
    public void reset() {
        connected = false;
    }

    public void setValue(int count) {
        updateColor(count);
    }

    public void clear() {
        rateView.setText("");
    }

    public InetAddress getAddress() {
        return this.address;
    }

    public int getPort() {
        return this.port;
    }
}
