package nl.valraro.wmtlive.ui.camera.manager;

/**
 * Callback that reports a view size as a numerator and denominator pair.
 */
public interface PreviewSizeListener  {
    void onViewSizeChanged(int numerator, int denominator);
}
