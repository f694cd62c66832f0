package nl.valraro.wmtlive.usecase;

import com.base.domain.interactor.usecase.NoParamSingleUseCase;
import io.reactivex.Single;
import java.util.List;
import nl.valraro.wmtlive.api.VideoRepository;
import nl.valraro.wmtlive.model.VideoFile;

public final class GetVideosUseCase extends NoParamSingleUseCase {

    private final VideoRepository videoRepository;

    public GetVideosUseCase(VideoRepository videoRepository) {
        super();
        this.videoRepository = videoRepository;
    }

    @Override
    public Single buildUseCase() {
        return getVideoList();
    }

    public Single<List<VideoFile>> getVideoList() {
        // getVideos runs once, when the Single is built, not on subscription; every subscriber
        // receives that same list object.
        return Single.just(videoRepository.getVideos());
    }
}
