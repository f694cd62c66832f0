/*
 * Callback that receives a single data-rate figure as an int.
 */
package nl.valraro.wmtlive.ui.camera.streamer;

public interface BitrateListener {
    void onDataRate(int rate);
}
