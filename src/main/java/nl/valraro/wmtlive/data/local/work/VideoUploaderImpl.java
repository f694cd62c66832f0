/*
 * Starts a video upload by handing the file path to WorkDataManager, which wraps it in background
 * work; the path is null-checked here and again in WorkDataManager.
 */
package nl.valraro.wmtlive.data.local.work;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

import nl.valraro.wmtlive.api.VideoUploader;

/**
 * Video file uploader that uses the WorkManager .
 *
 */
public final class VideoUploaderImpl implements VideoUploader {

    private final WorkDataManager workDataManager;

    public VideoUploaderImpl(WorkDataManager workDataManager) {
        Intrinsics.checkParameterIsNotNull(workDataManager, "workDataManager");
        this.workDataManager = workDataManager;
    }

    /**
     * Returns as soon as the work is enqueued; the upload itself runs later under WorkManager.
     */
    @Override
    public void uploadVideo(@NonNull String videoFilePath) {
        Intrinsics.checkParameterIsNotNull(videoFilePath, "videoFilePath");

        workDataManager.uploadVideo(videoFilePath);
    }
}
