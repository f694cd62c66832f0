package nl.valraro.wmtlive.ui.camera.crypto;

import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Finds the network interfaces and addresses a link binds to.
 */
public final class NetworkHelper {
    private NetworkHelper() {
    }

    /**
     * The interface that holds the Wi-Fi address, or null when Wi-Fi has none.
     */
    public static NetworkInterface getWifiInterface(WifiManager wifiManager) {
        int ip = wifiManager.getConnectionInfo() == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    byte[] b = address.getAddress();
                    if (b.length == 4 && ip != 0 && ((b[3] & 0xff) << 24 | (b[2] & 0xff) << 16 | (b[1] & 0xff) << 8 | (b[0] & 0xff)) == ip) {
                        return ni;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or null.
     */
    public static InetAddress getLocalAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
