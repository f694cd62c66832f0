package nl.valraro.wmtlive.api;

import java.util.List;

import nl.valraro.wmtlive.model.UploadVideoFile;
import nl.valraro.wmtlive.model.VideoFile;

public interface ItemStore {

    void saveItem(UploadVideoFile newItem) throws Throwable;

    /**
     * Items are matched by their createdAt value, not by object reference.
     */
    void removeItem(String createdAt) throws Throwable;

    void addEntry(VideoFile videoFile) throws Throwable;

    List<VideoFile> getEntries();
}
