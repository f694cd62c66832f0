/*
 * Keeps two JSON lists in PrefsStore, the saved videos and the pending upload queue, each under
 * its own key. Every change follows the same cycle: load the whole list, parse it with Gson using
 * a captured list Type, change it in memory, then serialize and store it again. Deleting a video
 * also removes its file from disk before the list is rewritten.
 */
package nl.valraro.wmtlive.data.repository;

import timber.log.Timber;
import android.content.ContentResolver;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import nl.valraro.wmtlive.model.UploadVideoFile;
import nl.valraro.wmtlive.model.VideoFile;
import nl.valraro.wmtlive.api.VideoRepository;
import nl.valraro.wmtlive.api.PrefsStore;

/**
 * Repository for getting/setting VideoList parameters for the preference storage.
 *
 */
public final class VideoRepositoryImpl implements VideoRepository {

    public static final Companion Companion = new Companion(null);

    private final Gson gson;

    private final PrefsStore storageRepository;

    private final ContentResolver contentResolver;

    /**
     * Built once in the constructor from the type token, because Gson needs a runtime Type to
     * restore the element class of a generic list.
     */
    private final Type listType;

    private final Type uploadQueueListType;

    public VideoRepositoryImpl(@NonNull Gson gson, @NonNull PrefsStore storageRepository,
                               @NonNull ContentResolver contentResolver) {
        Intrinsics.checkParameterIsNotNull(gson, "gson");
        Intrinsics.checkParameterIsNotNull(storageRepository, "storageRepository");
        Intrinsics.checkParameterIsNotNull(contentResolver, "contentResolver");
        this.gson = gson;
        this.storageRepository = storageRepository;
        this.contentResolver = contentResolver;
        this.listType = new VideoListTypeToken().getType();
        this.uploadQueueListType = new VideoQueueTypeToken().getType();
    }

    @Override
    public void addVideo(@NonNull VideoFile video) {
        Intrinsics.checkParameterIsNotNull(video, "video");

        // The full list is rewritten each time: with two stored videos, adding one loads both,
        // appends the new one and stores a three-element JSON array.
        ArrayList<VideoFile> list = loadVideos();
        list.add(video);
        final String json = gson.toJson(list, listType);
        Intrinsics.checkExpressionValueIsNotNull(json, "gson.toJson(videoList, listType)");
        storageRepository.putString("VideoDataRepository.VIDEO_LIST", json);
    }

    private void saveVideos(List<VideoFile> videoList) {

        final String json = gson.toJson(videoList, listType);
        Intrinsics.checkExpressionValueIsNotNull(json, "gson.toJson(videoList, listType)");
        storageRepository.putString("VideoDataRepository.VIDEO_LIST", json);
    }

    @Override
    public void deleteVideo(@NonNull String path) {
        Intrinsics.checkParameterIsNotNull(path, "path");

        // The stored entry is still dropped below when no file exists at this path, since delete()
        // then just returns false.
        final File file = new File(path);
        file.delete();
        final ArrayList<VideoFile> list = loadVideos();
        // keep every video except the one stored at the deleted path
        final List<VideoFile> filteredList = new ArrayList<>();
        for (VideoFile item : list) {
            // Entries match when their stored file URI equals the given path under null-safe
            // equality, and every match is removed; entries a, b, a with path a leave only b.
            if (!Intrinsics.areEqual(item.getFileUri(), path)) {
                filteredList.add(item);
            }
        }
        saveVideos(filteredList);
    }

    @Override
    public List getVideos() {
        // Returns a list freshly parsed from storage, so changes made to it are not stored unless
        // written back through this repository.
        return loadVideos();
    }

    @Override
    public void addToQueue(@NonNull UploadVideoFile video) {
        Intrinsics.checkParameterIsNotNull(video, "video");
        // Same load, append and store cycle as addVideo, but on the upload queue key and its own
        // list type.
        ArrayList<UploadVideoFile> videoQueueList = loadUploadQueue();
        videoQueueList.add(video);
        final String json = gson.toJson(videoQueueList, uploadQueueListType);
        Intrinsics.checkExpressionValueIsNotNull(json, "gson.toJson(videoQueueList, uploadQueueListType)");
        storageRepository.putString("VideoDataRepository.UPLOAD_QUEUE", json);
        // Logs the new queue length, for example 3 after adding to a queue of 2.
        Timber.d("addToQueue " + videoQueueList.size());
    }

    public ArrayList<UploadVideoFile> loadUploadQueue() {
        final String jsonValue = PrefsStore.DefaultImpls.getString$default(storageRepository, "VideoDataRepository.UPLOAD_QUEUE", null, 2, null);
        final ArrayList<UploadVideoFile> videoQueueList;
        // An empty stored value means no queue has been saved yet, so a new empty list is returned
        // instead of parsing.
        if (jsonValue.length() == 0) {
            videoQueueList = new ArrayList();
        } else {
            final Object fromJson = gson.fromJson(jsonValue, uploadQueueListType);
            Intrinsics.checkExpressionValueIsNotNull(fromJson, "gson.fromJson(json, uploadQueueListType)");
            // The cast relies on Gson building an ArrayList for a List type, which is its default
            // collection for List.
            videoQueueList = (ArrayList)fromJson;
        }
        return videoQueueList;
    }

    public ArrayList<VideoFile> loadVideos() {
        // This key is the one addVideo and saveVideos write to.
        final String jsonValue = PrefsStore.DefaultImpls.getString$default(storageRepository, "VideoDataRepository.VIDEO_LIST", null, 2, null);
        final ArrayList<VideoFile> videoList;
        // An empty stored value, as before the first addVideo, yields a new empty list.
        if (jsonValue.length() == 0) {
            videoList = new ArrayList();
        } else {
            final Object fromJson = gson.fromJson(jsonValue, listType);
            Intrinsics.checkExpressionValueIsNotNull(fromJson, "gson.fromJson(json, listType)");
            videoList = (ArrayList)fromJson;
        }
        return videoList;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
