/*
 * Adds one video entry, built from a name and a path, to the video repository as a Completable use
 * case. The caller passes a VideoParams value, and buildUseCase copies its two fields into a new
 * VideoFile when the action runs.
 */
package nl.valraro.wmtlive.usecase;

import com.base.domain.interactor.usecase.CompletableUseCase;
import io.reactivex.Completable;
import io.reactivex.functions.Action;
import kotlin.jvm.internal.Intrinsics;
import nl.valraro.wmtlive.api.VideoRepository;
import nl.valraro.wmtlive.model.VideoFile;

public final class AddVideoUseCase extends CompletableUseCase<AddVideoUseCase.VideoParams> {

    private final VideoRepository videoRepository;

    public AddVideoUseCase(VideoRepository videoRepository) {
        super();
        this.videoRepository = videoRepository;
    }

    @Override
    public Completable buildUseCase(final VideoParams videoParams) {
        // fromAction defers adding the entry until subscription, and each subscription adds
        // another entry. An exception from addVideo arrives as onError.
        return Completable.fromAction(new Action() {
            @Override
            public final void run() {
                // Each run creates a new VideoFile, so the VideoParams object itself is never
                // passed to the repository.
                videoRepository.addVideo(new VideoFile(videoParams.getName(), videoParams.getVideoPath()));
            }
        });
    }

    /**
     * Immutable pair of strings. Either field may be null, and equality treats two nulls as equal.
     */
    public static final class VideoParams {

        private final String name;

        private final String videoPath;

        public VideoParams(String name, String videoPath) {
            super();
            this.name = name;
            this.videoPath = videoPath;
        }

        public final String getName() {
            return name;
        }

        public final String getVideoPath() {
            return videoPath;
        }

        @Override
        public boolean equals(Object object) {
            // Intrinsics.areEqual compares without failing on null. So two params with null names
            // and equal paths are equal, and a null name never equals a non-null one.
            return this == object ||
                    object instanceof VideoParams &&
                            Intrinsics.areEqual(name, ((VideoParams) object).name) &&
                            Intrinsics.areEqual(videoPath, ((VideoParams) object).videoPath);
        }

        @Override
        public int hashCode() {
            // The hash is 31 times the name hash plus the path hash, with null counting as 0. For
            // example, a null name and the path "a" give 0 + 97 = 97.
            String value = name;
            int result = (value != null ? value.hashCode() : 0) * 31;
            value = videoPath;
            return result + (value != null ? value.hashCode() : 0);
        }

        @Override
        public String toString() {
            // The label printed is Params, not the class name.
            return "Params(name=" + name + ", videoPath=" + videoPath + ')';
        }
    }
}
