package nl.valraro.wmtlive.api;

public interface VideoUploader {

    /**
     * Implementations decide how and when the file at this path is uploaded.
     */
    void uploadVideo(String videoFilePath);
}
