package nl.valraro.wmtlive.usecase;

import com.base.domain.interactor.usecase.CompletableUseCase;
import io.reactivex.Completable;
import io.reactivex.functions.Action;
import nl.valraro.wmtlive.api.VideoRepository;

public final class DeleteVideoUseCase extends CompletableUseCase<String> {

    private final VideoRepository videoRepository;

    public DeleteVideoUseCase(VideoRepository videoRepository) {
        super();
        this.videoRepository = videoRepository;
    }

    @Override
    public Completable buildUseCase(final String videoId) {
        // The removal runs on each subscription, not when the Completable is built; an exception
        // thrown by deleteVideo reaches subscribers as onError.
        return Completable.fromAction(new Action() {
            @Override
            public final void run() {
                videoRepository.deleteVideo(videoId);
            }
        });
    }
}
