package nl.valraro.wmtlive.ui.camera.manager;

/**
 * Callback that reports the microphone's left and right input levels.
 */
public interface LevelListener  {
    void onLevelsChanged(int left, int right);
}
