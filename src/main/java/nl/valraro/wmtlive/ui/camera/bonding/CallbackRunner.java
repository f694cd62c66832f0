/*
 * Wraps one bitrate value and a BitrateListener so that whatever thread runs it delivers the value
 * through onDataRate.
 */
package nl.valraro.wmtlive.ui.camera.bonding;

import nl.valraro.wmtlive.ui.camera.streamer.BitrateListener;

public class CallbackRunner implements Runnable {
    private int value;
    private BitrateListener listener;

    public CallbackRunner(BitrateListener listener, int value) {
        this.value = value;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onDataRate(value);
    }
}
