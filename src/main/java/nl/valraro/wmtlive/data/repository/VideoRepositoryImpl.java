package nl.valraro.wmtlive.data.repository;

import android.content.ContentResolver;

import androidx.annotation.NonNull;

import c.d.b.e_2;
import c.d.b.h;

import com.google.gson.f_2;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import nl.valraro.wmtlive.model.UploadVideoFile;
import nl.valraro.wmtlive.model.VideoFile;
import nl.valraro.wmtlive.api.ItemStore;
import nl.valraro.wmtlive.api.PrefsStore;

/**
 * Repository for getting/setting VideoList parameters for the preference storage.
 *
 */
public final class VideoRepositoryImpl implements ItemStore {

    public static final Companion Companion = new Companion(null);

    private final f_2 gson;

    private final PrefsStore storageRepository;

    private final ContentResolver contentResolver;

    /**
     * The generic list types are captured once from type tokens; without them Gson would return
     * generic maps instead of model objects.
     */
    private final Type listType;

    private final Type uploadQueueListType;

    public VideoRepositoryImpl(@NonNull f_2 gson, @NonNull PrefsStore storageRepository,
                               @NonNull ContentResolver contentResolver) {
        h.b(gson, "gson");
        h.b(storageRepository, "storageRepository");
        h.b(contentResolver, "contentResolver");
        this.gson = gson;
        this.storageRepository = storageRepository;
        this.contentResolver = contentResolver;
        this.listType = new VideoListTypeToken().b();
        this.uploadQueueListType = new VideoQueueTypeToken().b();
    }

    @Override
    public void addEntry(@NonNull VideoFile video) {
        h.b(video, "video");

        // The whole list is read, extended and rewritten on each add, so the cost grows with the
        // list length.
        ArrayList<VideoFile> list = loadVideos();
        list.add(video);
        final String json = gson.a(list, listType);
        h.a((Object) json, "gson.toJson(videoList, listType)");
        storageRepository.putString("VideoDataRepository.VIDEO_LIST", json);
    }

    private void saveVideos(List<VideoFile> videoList) {

        final String json = gson.a(videoList, listType);
        h.a((Object) json, "gson.toJson(videoList, listType)");
        storageRepository.putString("VideoDataRepository.VIDEO_LIST", json);
    }

    @Override
    public void removeItem(@NonNull String path) {
        h.b(path, "path");

        // The file is removed first. The list entry is dropped even if deletion fails, because the
        // result of delete() is not checked.
        final File file = new File(path);
        file.delete();
        final ArrayList<VideoFile> list = loadVideos();
        // keep every video except the one stored at the deleted path
        final List<VideoFile> filteredList = new ArrayList<>();
        for (VideoFile item : list) {
            // Matching is exact string equality between the stored URI and the path. Every
            // matching entry is dropped, not only the first.
            if (!h.a((Object) item.getFileUri(), (Object) path)) {
                filteredList.add(item);
            }
        }
        saveVideos(filteredList);
    }

    @Override
    public List getEntries() {
        // Returns a fresh list parsed from storage; changes to it are not stored until they are
        // written back.
        return loadVideos();
    }

    @Override
    public void saveItem(@NonNull UploadVideoFile video) {
        h.b(video, "video");
        ArrayList<UploadVideoFile> videoQueueList = loadUploadQueue();
        videoQueueList.add(video);
        final String json = gson.a(videoQueueList, uploadQueueListType);
        h.a((Object) json, "gson.toJson(videoQueueList, uploadQueueListType)");
        storageRepository.putString("VideoDataRepository.VIDEO_LIST", json);
        f.a.a_2.b("addToQueue " + videoQueueList.size());
    }

    public ArrayList<UploadVideoFile> loadUploadQueue() {
        final String jsonValue = PrefsStore.DefaultImpls.getStringOrDefault$default(storageRepository, "VideoDataRepository.VIDEO_LIST", null, 2, null);
        final ArrayList<UploadVideoFile> videoQueueList;
        // An empty stored value yields a new empty queue.
        if (jsonValue.length() == 0) {
            videoQueueList = new ArrayList();
        } else {
            final Object fromJson = gson.a(jsonValue, uploadQueueListType);
            h.a(fromJson, "gson.fromJson(json, uploadQueueListType)");
            videoQueueList = (ArrayList)fromJson;
        }
        return videoQueueList;
    }

    public ArrayList<VideoFile> loadVideos() {
        // This key is the one addEntry and saveVideos write to.
        final String jsonValue = PrefsStore.DefaultImpls.getStringOrDefault$default(storageRepository, "VideoDataRepository.VIDEO_LIST", null, 2, null);
        final ArrayList<VideoFile> videoList;
        // An empty stored value yields a new empty list.
        if (jsonValue.length() == 0) {
            videoList = new ArrayList();
        } else {
            final Object fromJson = gson.a(jsonValue, listType);
            h.a(fromJson, "gson.fromJson(json, listType)");
            videoList = (ArrayList)fromJson;
        }
        return videoList;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(e_2 marker) {
            this();
        }
    }
}
