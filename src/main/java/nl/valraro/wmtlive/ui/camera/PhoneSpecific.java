package nl.valraro.wmtlive.ui.camera;

/**
 * Settings that differ per phone model: the name of the mobile data interface.
 */
public final class PhoneSpecific {
    private static PhoneSpecific instance;

    public final String interfaceName = "rmnet0";

    public static PhoneSpecific get() {
        if (instance == null) {
            instance = new PhoneSpecific();
        }
        return instance;
    }
}
