/*
 * A WorkManager job that uploads one video file named in its input data. createWork reads the file
 * path and fails at once if the file is absent. Otherwise it asks the remote service to upload the
 * file to the server's video upload URL. The RemoteService and ServerInfoRepository are taken from
 * the shared data component when the worker is constructed. The helper singletons turn the upload
 * outcome into a success or failure result.
 */
package nl.valraro.wmtlive.data.worker;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import io.reactivex.Single;

import java.io.File;

import nl.valraro.wmtlive.data.component.DataComponentHolder;
import nl.valraro.wmtlive.api.ServerInfoRepository;
import nl.valraro.wmtlive.api.RemoteService;

public final class UploadVideoRxWorker extends RxWorker {

    public static final Companion Companion = new Companion();
    /**
     * Reuses UploadVideoWorker's path key, so input data built with that constant is read here.
     */
    private static String videoFilePathKey = UploadVideoWorker.KEY_VIDEO_FILE_PATH;
    /**
     * The component is looked up during field initialisation, so DataComponentHolder must already
     * hold a component before WorkManager creates this worker.
     */
    private final RemoteService apiRepository = DataComponentHolder.INSTANCE.getComponent().getRepository();
    private final ServerInfoRepository serverInfoRepository = DataComponentHolder.INSTANCE.getComponent().getDataSource();

    public UploadVideoRxWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {

        String videoFilePath = getInputData().getString(videoFilePathKey);
        File videoFile = new File(videoFilePath);
        // A missing file ends the work as failure without calling the server.
        if (!videoFile.exists()) return Single.create(FailureEmitter.INSTANCE);

        // The upload URL and file name are joined with no separator: "U/" and "clip.mp4" give
        // "U/clip.mp4". Any upload error becomes failure, so WorkManager does not retry.
        return apiRepository.uploadVideo(
            serverInfoRepository.getVideoUploadUrl() + videoFile.getName(),
            videoFilePath
        ).doOnSuccess(LogSuccessConsumer.INSTANCE)
            .map(SuccessMapper.INSTANCE)
            .onErrorReturn(FailureMapper.INSTANCE);

    }

    public static final class Companion {

        private Companion() {}
    }
}
