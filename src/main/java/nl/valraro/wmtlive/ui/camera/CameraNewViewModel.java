/*
 * Runs a mobile stream session. loadMobileStream fetches the stream and hands it to
 * subscribeMobileStream listeners on the main thread. Unless the stream's token has expired, it
 * then starts a loop of live-status calls. Each successful status call posts the next one a second
 * later on a main-looper handler, so the loop runs until stopStreaming or onCleared removes the
 * pending post and clears liveRequests. Init and stop requests are tracked in disposables, and
 * status calls in the separate liveRequests, so the loop can be cut without cancelling the stop
 * request.
 */
package nl.valraro.wmtlive.ui.camera;

import timber.log.Timber;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModel;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.rxkotlin.DisposableKt;
import io.reactivex.subjects.PublishSubject;

import kotlin.Unit;

import nl.valraro.wmtlive.model.MobileStream;
import nl.valraro.wmtlive.model.Status;
import nl.valraro.wmtlive.usecase.InitMobileStreamUseCase;
import nl.valraro.wmtlive.usecase.StopMobileStreamUseCase;
import nl.valraro.wmtlive.usecase.SetStatusUseCase;

public final class CameraNewViewModel extends ViewModel {

    private final InitMobileStreamUseCase initMobileStream;
    private final SetStatusUseCase setStatus;
    private final StopMobileStreamUseCase stopMobileStream;
    private final CompositeDisposable disposables;
    /**
     * Holds only the running live-status call, so stopStreaming can cancel it without touching the
     * stop request it starts right after.
     */
    private final CompositeDisposable liveRequests = new CompositeDisposable();
    /**
     * A PublishSubject replays nothing: a stream loaded before a listener subscribes is not
     * delivered to that listener.
     */
    private final PublishSubject<MobileStream> mobileStreamSubject;
    /**
     * Bound to the main looper, so the delayed goLive repeats run on the main thread whatever
     * thread answered the status call.
     */
    private final Handler handler;

    public CameraNewViewModel(InitMobileStreamUseCase initMobileStream,
                           SetStatusUseCase setStatus,
                           StopMobileStreamUseCase stopMobileStream) {
        super();
        this.initMobileStream = initMobileStream;
        this.setStatus = setStatus;
        this.stopMobileStream = stopMobileStream;
        disposables = new CompositeDisposable();
        mobileStreamSubject = PublishSubject.create();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The returned Disposable belongs to the caller; it is not added to disposables, so onCleared
     * does not end it.
     */
    public final Disposable subscribeMobileStream(kotlin.jvm.functions.Function1<? super MobileStream, Unit> fn) {
        Observable<MobileStream> mobileStreams = mobileStreamSubject
                .observeOn(AndroidSchedulers.mainThread());
        return mobileStreams.subscribe(new FunctionConsumer(fn));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Pending goLive repeats and running requests are dropped first. The stop request's
        // subscription then joins the cleared disposables, so it still reaches the server.
        handler.removeCallbacksAndMessages(null);
        disposables.clear();
        stopStreaming();
    }

    public final void loadMobileStream() {
        Single<MobileStream> request = initMobileStream.invoke();
        // No scheduler is set here, so these callbacks run on whatever thread the use case's
        // Single signals on; only mobileStreamSubject listeners are moved to the main thread.
        Disposable disposable = request.subscribe(
                new FunctionConsumer(new kotlin.jvm.functions.Function1() {
                    @Override
                    public Object invoke(Object mobileStream) {
                        onInitMobileStreamSuccessful((MobileStream) mobileStream);
                        return Unit.INSTANCE;
                    }
                }),
                new FunctionConsumer(new kotlin.jvm.functions.Function1() {
                    @Override
                    public Object invoke(Object error) {
                        onInitMobileStreamFailed((Throwable) error);
                        return Unit.INSTANCE;
                    }
                }));
        DisposableKt.addTo(disposable, disposables);
    }

    private void onInitMobileStreamSuccessful(MobileStream mobileStream) {
        Timber.d("onInitMobileStreamSuccessful " + mobileStream);
        mobileStreamSubject.onNext(mobileStream);
        // An expired token still publishes the stream but starts no live loop.
        if (!mobileStream.getTokenExpired()) {
            goLive();
        }
    }

    private void onInitMobileStreamFailed(Throwable error) {
        // Failure is only logged: nothing is published and no retry follows.
        Timber.d("onInitMobileStreamFailed " + error);
    }

    public final void goLive() {
        // Each call starts one request, and each success schedules its own repeat, so calling
        // goLive while a loop runs starts a second chain.
        Single<Status> request = setStatus.invoke(true);
        Disposable disposable = request.subscribe(
                new FunctionConsumer(new kotlin.jvm.functions.Function1() {
                    @Override
                    public Object invoke(Object status) {
                        onSetStatusSuccessful((Status) status);
                        return Unit.INSTANCE;
                    }
                }),
                new FunctionConsumer(new kotlin.jvm.functions.Function1() {
                    @Override
                    public Object invoke(Object error) {
                        onSetStatusFailed((Throwable) error);
                        return Unit.INSTANCE;
                    }
                }));
        // Kept in liveRequests rather than disposables, so stopStreaming's clear cancels it before
        // its success can post another repeat.
        DisposableKt.addTo(disposable, liveRequests);
    }

    private void onSetStatusSuccessful(Status status) {
        Timber.d("onSetStatusSuccessful " + status);
        // Sends the live status again after one second
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goLive();
            }
        }, 1000L);
    }

    private void onSetStatusFailed(Throwable error) {
        // A failed status call posts no repeat, so one failure ends the live loop until goLive is
        // called again.
        Timber.d("onSetStatusFailed " + error);
    }

    public final void stopStreaming() {
        // Drops the pending one-second goLive before anything else, so no status call starts after
        // the stop request.
        handler.removeCallbacksAndMessages(null);
        // A live status call still underway is dropped, so its answer schedules no other.
        liveRequests.clear();
        Single<Boolean> request = stopMobileStream.invoke();
        Disposable disposable = request.subscribe(
                new FunctionConsumer(new kotlin.jvm.functions.Function1() {
                    @Override
                    public Object invoke(Object success) {
                        onStopMobileStreamSuccessful(((Boolean) success).booleanValue());
                        return Unit.INSTANCE;
                    }
                }),
                new FunctionConsumer(new kotlin.jvm.functions.Function1() {
                    @Override
                    public Object invoke(Object error) {
                        onStopMobileStreamFailed((Throwable) error);
                        return Unit.INSTANCE;
                    }
                }));
        DisposableKt.addTo(disposable, disposables);
    }

    private void onStopMobileStreamSuccessful(boolean success) {
        Timber.d("onInitMobileStreamSuccessful " + success);
    }

    private void onStopMobileStreamFailed(Throwable error) {
        Timber.d("onInitMobileStreamFailed " + error);
    }

}
