package nl.valraro.wmtlive.ui.videolist;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import nl.valraro.wmtlive.model.VideoFile;
import nl.valraro.wmtlive.usecase.DeleteVideoUseCase;
import nl.valraro.wmtlive.usecase.GetVideosUseCase;
import nl.valraro.wmtlive.usecase.ImportVideoUseCase;
import nl.valraro.wmtlive.domain.usecase.StoreVideo;
import nl.valraro.wmtlive.usecase.StoreVideoFileUseCase;

import timber.log.Timber;

/**
 * Holds the video list for the screen and runs the list, delete, store and upload use cases. Every
 * subscription started here goes into the one disposables container.
 */
public final class VideoListViewModel extends ViewModel {
    private final b.a.i.a_2<List<VideoFile>> videoListSubject;
    private final GetVideosUseCase getVideosUseCase;
    private final StoreVideo storeVideoUseCase;
    private final DeleteVideoUseCase deleteVideoUseCase;
    private final StoreVideoFileUseCase addVideoFileToUploadQueueUseCase;
    private final ImportVideoUseCase uploadVideoUseCase;

    private final CompositeDisposable disposables;

    public VideoListViewModel(@NonNull GetVideosUseCase getVideos,
                              @NonNull StoreVideo storeVideo,
                              @NonNull DeleteVideoUseCase deleteVideo,
                              @NonNull StoreVideoFileUseCase addVideoFileToUploadQueue,
                              @NonNull ImportVideoUseCase uploadVideo) {
        this.getVideosUseCase = getVideos;
        this.storeVideoUseCase = storeVideo;
        this.deleteVideoUseCase = deleteVideo;
        this.addVideoFileToUploadQueueUseCase = addVideoFileToUploadQueue;
        this.uploadVideoUseCase = uploadVideo;

        disposables = new CompositeDisposable();
        videoListSubject = b.a.i.a_2.f();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // onCleared is the ViewModel's last lifecycle callback, so the shared container is handled
        // here once for every subscription started below.
        disposables.a();
    }

    public final void loadVideos() {
        // On error GetVideosErrorLogger only logs, and observers keep the last list they received.
        Disposable disposable = getVideosUseCase.getVideoList()
                .a(this::onGetVideosSuccessful, new ConsumerFunction(GetVideosErrorLogger.INSTANCE));
        b.a.g.a_2.a(disposable, disposables);
    }

    private void onGetVideosSuccessful(@NonNull List<VideoFile> videoFiles) {
        Timber.b("onGetVideosSuccessful: " + videoFiles.size());

        // This list goes to every observeVideos caller. An empty list is passed on like any other.
        videoListSubject.a_(videoFiles);
    }

    public final void deleteVideo(@NonNull String path) {
        Disposable disposable = deleteVideoUseCase
                .invoke(path)
                .subscribe(this::onVideoDeletedSuccessful, new ConsumerFunction(DeleteErrorLogger.INSTANCE));
        b.a.g.a_2.a(disposable, disposables);
    }

    private void onVideoDeletedSuccessful() {
        Timber.b("onVideoDeletedSuccessful");

        // Reload so observers see the list without the deleted file. A failed delete only logs and
        // does not reload.
        loadVideos();
    }

    public final void storeVideo(@NonNull String name, @NonNull String videoPath) {
        Disposable disposable = storeVideoUseCase
                .invoke(new StoreVideo.Params(name, videoPath))
                .subscribe(this::onVideoStoredSuccessful, new ConsumerFunction(StoreErrorLogger.INSTANCE));
        b.a.g.a_2.a(disposable, disposables);
    }

    private void onVideoStoredSuccessful() {
        Timber.b("onVideoStoredSuccessful");

        // Reload so the stored video shows up. A failed store only logs.
        loadVideos();
    }

    public final void uploadVideo(@NonNull VideoFile videoFile) {
        Timber.b("uploadVideo");

        // Only the file URI of videoFile reaches the upload use case.
        Disposable disposable = uploadVideoUseCase
                .invoke(videoFile.getFileUri())
                .a(this::onVideoUploadSuccessful, new ConsumerFunction(UploadErrorLogger.INSTANCE));
        b.a.g.a_2.a(disposable, disposables);
    }

    private void onVideoUploadSuccessful(boolean success) {
        Timber.b("onVideoUploadSuccessful: " + success);

    }

    /**
     * Lists are delivered on the Android main thread, so fn may touch views. The returned
     * Disposable is not added to disposables, so the caller owns it and must dispose it.
     */
    @NonNull
    public final Disposable observeVideos(@NonNull Function1<? super List<VideoFile>, Unit> fn) {
        return com.b.a.b.a_2.a(
                videoListSubject.a(AndroidSchedulers.mainThread()),
                fn
        );
    }
}
