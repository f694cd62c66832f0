package nl.valraro.wmtlive.api;

import java.util.List;

import nl.valraro.wmtlive.model.UploadVideoFile;
import nl.valraro.wmtlive.model.VideoFile;

public interface ItemStore {

    void saveItem(UploadVideoFile newItem);

    /**
     * Items are matched by their createdAt value, not by object reference.
     */
    void removeItem(String createdAt);

    void addEntry(VideoFile videoFile);

    List<VideoFile> getEntries();
}
