package nl.valraro.wmtlive.api;

public interface MessageSink {

    /**
     * Implementations decide how and where the message appears.
     */
    void showMessage(String message);
}
