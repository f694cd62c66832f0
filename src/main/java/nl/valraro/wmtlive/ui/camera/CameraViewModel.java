package nl.valraro.wmtlive.ui.camera;

import androidx.lifecycle.ViewModel;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.rxkotlin.DisposableKt;
import io.reactivex.subjects.PublishSubject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import nl.valraro.wmtlive.usecase.CameraSurfaceUseCase;

/**
 * Finds the preview and video sizes for CameraFragment and reports them, or the error, as a
 * CameraState on the main thread.
 */
public final class CameraViewModel extends ViewModel {
    private final CameraSurfaceUseCase cameraSurfaceUseCase;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final PublishSubject<CameraState> cameraStateSubject = PublishSubject.create();

    public CameraViewModel(CameraSurfaceUseCase cameraSurfaceUseCase) {
        this.cameraSurfaceUseCase = cameraSurfaceUseCase;
    }

    public final void loadCameraPreviewInfo(int width, int height) {
        // Deferred, so that a camera lookup that throws (e.g. no camera at all) ends as AccessError.
        Disposable disposable = Single.defer(() -> cameraSurfaceUseCase.invoke(new CameraSurfaceUseCase.SurfaceParams(width, height))).subscribe(
                info -> cameraStateSubject.onNext(new CameraState.PreviewInfoSuccessful(info)),
                error -> cameraStateSubject.onNext(new CameraState.AccessError(String.valueOf(error.getMessage()))));
        DisposableKt.addTo(disposable, disposables);
    }

    public final Disposable observeCameraState(Function1<? super CameraState, Unit> fn) {
        Observable<CameraState> observable = cameraStateSubject.observeOn(AndroidSchedulers.mainThread());
        return observable.subscribe(fn::invoke);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.clear();
    }
}
