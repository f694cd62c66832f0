package nl.valraro.wmtlive.ui.camera.bonding;

/**
 * Callback interface that receives a single integer value through onValue.
 */
public interface ValueListener {
    void onValue(int value);
}
