package nl.valraro.wmtlive.ui.camera;

/**
 * Per-phone encoder setting: the share of the top bitrate that this phone's encoder is given.
 */
public final class PhoneConfig {
    private static PhoneConfig instance;

    private final int scalePercent = 100;

    public static PhoneConfig getInstance() {
        if (instance == null) {
            instance = new PhoneConfig();
        }
        return instance;
    }

    public int applyScale(int bitrate) {
        return (int) ((long) bitrate * scalePercent / 100);
    }
}
