package nl.valraro.wmtlive.usecase;

import com.base.domain.interactor.usecase.SingleUseCase;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import nl.valraro.wmtlive.api.VideoUploader;

public final class UploadVideoUseCase extends SingleUseCase<Boolean, String> {

    private final VideoUploader workRepository;

    public UploadVideoUseCase(VideoUploader workRepository) {
        super();
        this.workRepository = workRepository;
    }

    @Override
    public Single<Boolean> buildUseCase(final String videoFilePath) {
        // uploadVideo runs on each subscription, not when the Single is built; the path is passed
        // through unchanged.
        return Single.create(new SingleOnSubscribe() {
            @Override
            public final void subscribe(SingleEmitter it) {
                workRepository.uploadVideo(videoFilePath);
                it.onSuccess(true); // the upload is handed to WorkManager
            }
        });
    }
}
