/*
 * Captures List<? extends UploadVideoFile> as a runtime Type so Gson can convert the stored upload
 * queue.
 */
package nl.valraro.wmtlive.data.repository;

import java.util.List;

import nl.valraro.wmtlive.model.UploadVideoFile;

public final class VideoQueueTypeToken extends com.google.gson.reflect.TypeToken<List<? extends UploadVideoFile>> {
    VideoQueueTypeToken() {
    }
}
