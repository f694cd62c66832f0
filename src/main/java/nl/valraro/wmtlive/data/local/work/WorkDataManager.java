/*
 * Turns a video file path into a one-time background upload job: the path goes into the job's
 * input Data, the job may run only while a network connection exists, a logging observer follows
 * its status, and it is enqueued as unique work so a newer upload replaces an unfinished one.
 */
package nl.valraro.wmtlive.data.local.work;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import kotlin.jvm.internal.Intrinsics;

import nl.valraro.wmtlive.data.worker.UploadVideoWorker;

/**
 * Managing tasks for the WorkManager.
 *
 */
public final class WorkDataManager {

    /**
     * WorkManager for enqueing jobs and observing progress.
     */
    @NonNull
    private final WorkManager workManager;

    public WorkDataManager(@NonNull WorkManager workManager) {
        Intrinsics.checkParameterIsNotNull(workManager, "workManager");
        this.workManager = workManager;
    }

    public final void uploadVideo(@NonNull String videoFilePath) {
        Intrinsics.checkParameterIsNotNull(videoFilePath, "videoFilePath");

        // The worker reads the path back under KEY_VIDEO_FILE_PATH, so writer and reader must use
        // this same key.
        final Data inputData = new Data.Builder().putString(UploadVideoWorker.KEY_VIDEO_FILE_PATH, videoFilePath).build();
        Intrinsics.checkExpressionValueIsNotNull(inputData, "Data.Builder()\n         \u2026\n                .build()");

        final Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        final OneTimeWorkRequest uploadVideoWorker =
                new OneTimeWorkRequest.Builder(UploadVideoWorker.class).setInputData(inputData).setConstraints(constraints).build();
        Intrinsics.checkExpressionValueIsNotNull(uploadVideoWorker, "uploadVideoWorker");
        // observeForever keeps the observer attached without any lifecycle owner; the shared
        // observer only logs the job's state changes.
        workManager
                .getWorkInfoByIdLiveData(uploadVideoWorker.getId())
                .observeForever(UploadStateObserver.INSTANCE);
        // REPLACE under the fixed name UploadVideoWorker cancels any unfinished job with that
        // name, so at most one upload job under this name is pending or running at a time.
        workManager
                .beginUniqueWork("UploadVideoWorker", ExistingWorkPolicy.REPLACE, uploadVideoWorker)
                .enqueue();
    }
}
