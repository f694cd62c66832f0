/*
 * Declares a lookup that yields camera preview info for a preview width and height, wrapped in a
 * Single.
 */
package nl.valraro.wmtlive.api;

import io.reactivex.Single;

import nl.valraro.wmtlive.model.CameraPreviewInfo;

public interface PreviewInfoSource {
    Single<CameraPreviewInfo> getPreviewInfo(int previewWidth, int previewHeight);
}
