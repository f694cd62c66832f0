/*
 * Holds a screen's video list and runs the video use cases, publishing each fetched list through a
 * BehaviorSubject that observers read on the Android main thread. A successful delete or add calls
 * loadVideos, so observers get a fresh list. Each operation's failure goes to its own Timber
 * logger. Subscriptions made here collect in one CompositeDisposable, cleared with the ViewModel.
 */
package nl.valraro.wmtlive.ui.videolist;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.rxkotlin.DisposableKt;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import nl.valraro.wmtlive.model.VideoFile;
import nl.valraro.wmtlive.usecase.DeleteVideoUseCase;
import nl.valraro.wmtlive.usecase.GetVideosUseCase;
import nl.valraro.wmtlive.usecase.UploadVideoUseCase;
import nl.valraro.wmtlive.usecase.AddVideoUseCase;
import nl.valraro.wmtlive.usecase.StoreVideoFileUseCase;

import timber.log.Timber;

public final class VideoListViewModel extends ViewModel {
    /**
     * Replays the latest list to each new observer and holds nothing until the first load
     * succeeds.
     */
    private final BehaviorSubject<List<VideoFile>> videoListSubject;
    private final GetVideosUseCase getVideosUseCase;
    private final AddVideoUseCase storeVideoUseCase;
    private final DeleteVideoUseCase deleteVideoUseCase;
    private final StoreVideoFileUseCase addVideoFileToUploadQueueUseCase;
    private final UploadVideoUseCase uploadVideoUseCase;

    private final CompositeDisposable disposables;

    public VideoListViewModel(@NonNull GetVideosUseCase getVideos,
                              @NonNull AddVideoUseCase storeVideo,
                              @NonNull DeleteVideoUseCase deleteVideo,
                              @NonNull StoreVideoFileUseCase addVideoFileToUploadQueue,
                              @NonNull UploadVideoUseCase uploadVideo) {
        this.getVideosUseCase = getVideos;
        this.storeVideoUseCase = storeVideo;
        this.deleteVideoUseCase = deleteVideo;
        this.addVideoFileToUploadQueueUseCase = addVideoFileToUploadQueue;
        this.uploadVideoUseCase = uploadVideo;

        disposables = new CompositeDisposable();
        videoListSubject = BehaviorSubject.create();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear disposes the collected subscriptions, so unfinished use-case work stops calling
        // back into this ViewModel.
        disposables.clear();
    }

    public final void loadVideos() {
        // No scheduler is set here; the callback runs on the thread the use case emits on, and
        // observeVideos moves delivery to the main thread.
        Disposable disposable = getVideosUseCase.getVideoList()
                .subscribe(this::onGetVideosSuccessful, new FunctionConsumer(GetVideosErrorLogger.INSTANCE));
        DisposableKt.addTo(disposable, disposables);
    }

    private void onGetVideosSuccessful(@NonNull List<VideoFile> videoFiles) {
        Timber.d("onGetVideosSuccessful: " + videoFiles.size());

        videoListSubject.onNext(videoFiles);
    }

    public final void deleteVideo(@NonNull String path) {
        Disposable disposable = deleteVideoUseCase
                .invoke(path)
                .subscribe(this::onVideoDeletedSuccessful, new FunctionConsumer(DeleteErrorLogger.INSTANCE));
        DisposableKt.addTo(disposable, disposables);
    }

    private void onVideoDeletedSuccessful() {
        Timber.d("onVideoDeletedSuccessful");

        loadVideos();
    }

    public final void storeVideo(@NonNull String name, @NonNull String videoPath) {
        // Name and path are bundled into VideoParams; on success the list reloads, as after a
        // delete.
        Disposable disposable = storeVideoUseCase
                .invoke(new AddVideoUseCase.VideoParams(name, videoPath))
                .subscribe(this::onVideoStoredSuccessful, new FunctionConsumer(StoreErrorLogger.INSTANCE));
        DisposableKt.addTo(disposable, disposables);
    }

    private void onVideoStoredSuccessful() {
        Timber.d("onVideoStoredSuccessful");

        loadVideos();
    }

    public final void uploadVideo(@NonNull VideoFile videoFile) {
        Timber.d("uploadVideo");

        // Only the file's URI reaches the upload use case; the emitted boolean is just logged and
        // the list is not reloaded.
        Disposable disposable = uploadVideoUseCase
                .invoke(videoFile.getFileUri())
                .subscribe(this::onVideoUploadSuccessful, new FunctionConsumer(UploadErrorLogger.INSTANCE));
        DisposableKt.addTo(disposable, disposables);
    }

    private void onVideoUploadSuccessful(boolean success) {
        Timber.d("onVideoUploadSuccessful: " + success);

    }

    @NonNull
    public final Disposable observeVideos(@NonNull Function1<? super List<VideoFile>, Unit> fn) {
        // This Disposable is not added to disposables, so the caller must dispose it.
        return videoListSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FunctionConsumer(fn));
    }
}
