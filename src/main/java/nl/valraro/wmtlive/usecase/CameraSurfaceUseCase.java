/*
 * Asks the preview info source for camera preview info that matches a given width and height, and
 * returns it as a Single. SurfaceParams carries the two sizes, and buildUseCase passes them
 * straight through, so any choice of size happens inside the source.
 */
package nl.valraro.wmtlive.usecase;

import com.base.domain.interactor.usecase.SingleUseCase;
import io.reactivex.Single;
import nl.valraro.wmtlive.api.PreviewInfoSource;
import nl.valraro.wmtlive.model.CameraPreviewInfo;

public final class CameraSurfaceUseCase extends SingleUseCase<CameraPreviewInfo, CameraSurfaceUseCase.SurfaceParams> {

    private final PreviewInfoSource cameraRepository;

    public CameraSurfaceUseCase(PreviewInfoSource cameraRepository) {
        super();
        this.cameraRepository = cameraRepository;
    }

    @Override
    public Single<CameraPreviewInfo> buildUseCase(SurfaceParams surfaceParams) {
        return cameraRepository.getPreviewInfo(surfaceParams.getWidth(), surfaceParams.getHeight());
    }

    /**
     * Value type that is compared and hashed by both dimensions.
     */
    public static final class SurfaceParams {

        private final int width;

        private final int height;

        public SurfaceParams(int width, int height) {
            super();
            this.width = width;
            this.height = height;
        }

        public final int getWidth() {
            return this.width;
        }

        public final int getHeight() {
            return this.height;
        }

        @Override
        public boolean equals(Object object) {
            return this == object ||
                    object instanceof SurfaceParams &&
                            (width == ((SurfaceParams) object).width) &&
                            (height == ((SurfaceParams) object).height);
        }

        @Override
        public int hashCode() {
            // Width 1920 and height 1080 give 31*1920 + 1080 = 60600. Swapping them gives 31*1080
            // + 1920 = 35400, because only the width is scaled.
            return 31 * width + height;
        }

        @Override
        public String toString() {
            return "SurfaceParams(width=" + width + ", height=" + height + ')';
        }
    }
}
