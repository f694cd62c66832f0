package nl.valraro.wmtlive.api;

import java.util.List;

import nl.valraro.wmtlive.model.UploadVideoFile;
import nl.valraro.wmtlive.model.VideoFile;

public interface VideoRepository {

    void addToQueue(UploadVideoFile video);

    /**
     * Videos are matched by their file path, not by object reference.
     */
    void deleteVideo(String path);

    void addVideo(VideoFile videoFile);

    List<VideoFile> getVideos();
}
