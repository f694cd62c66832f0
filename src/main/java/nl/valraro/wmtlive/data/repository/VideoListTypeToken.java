/*
 * Captures List<? extends VideoFile> as a runtime Type for Gson's list conversion.
 */
package nl.valraro.wmtlive.data.repository;

import java.util.List;

import nl.valraro.wmtlive.model.VideoFile;

public final class VideoListTypeToken extends com.google.gson.reflect.TypeToken<List<? extends VideoFile>> {
    VideoListTypeToken() {}
}
