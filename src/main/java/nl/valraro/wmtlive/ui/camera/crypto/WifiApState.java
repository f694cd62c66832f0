package nl.valraro.wmtlive.ui.camera.crypto;

import android.net.wifi.WifiManager;

/**
 * Whether the phone's Wi-Fi hotspot is on; the platform only answers this through a hidden
 * method, so a phone without it counts as off.
 */
public class WifiApState {
    private final WifiManager mWifiManager;

    public WifiApState(WifiManager wifiManager) {
        mWifiManager = wifiManager;
    }

    public boolean isApEnabled() {
        try {
            return (Boolean) mWifiManager.getClass().getMethod("isWifiApEnabled").invoke(mWifiManager);
        } catch (Exception e) {
            return false;
        }
    }
}
