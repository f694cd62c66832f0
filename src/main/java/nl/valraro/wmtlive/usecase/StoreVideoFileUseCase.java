/*
 * Queues a video file for upload by turning it into an UploadVideoFile with the same name and file
 * URI and adding that to the repository's queue.
 */
package nl.valraro.wmtlive.usecase;

import com.base.domain.interactor.usecase.CompletableUseCase;
import io.reactivex.Completable;
import io.reactivex.functions.Action;
import nl.valraro.wmtlive.api.VideoRepository;
import nl.valraro.wmtlive.model.UploadVideoFile;
import nl.valraro.wmtlive.model.VideoFile;

public final class StoreVideoFileUseCase extends CompletableUseCase<VideoFile> {

    private final VideoRepository videoRepository;

    public StoreVideoFileUseCase(VideoRepository videoRepository) {
        super();
        this.videoRepository = videoRepository;
    }

    @Override
    public Completable buildUseCase(final VideoFile videoFile) {
        return Completable.fromAction(new Action() {
            @Override
            public final void run() {
                // The third argument is false for every queued entry. Because fromAction runs on
                // each subscription, every subscription adds another entry to the queue.
                videoRepository.addToQueue(new UploadVideoFile(videoFile.getName(), videoFile.getFileUri(), false));
            }
        });
    }
}
