package nl.valraro.wmtlive.ui.camera;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.x;

import b.a.j;

import c.m;

import nl.valraro.wmtlive.model.MobileStream;
import nl.valraro.wmtlive.model.Status;
import nl.valraro.wmtlive.usecase.GetDeviceInfoUseCase;
import nl.valraro.wmtlive.usecase.GetOutputStatusUseCase;
import nl.valraro.wmtlive.usecase.GetStreamUrlUseCase;

/**
 * Loads the mobile stream, re-sends the live status every second while calls succeed, and sends
 * the stop request when cleared.
 */
public final class CameraViewModel extends x {

    private final GetDeviceInfoUseCase initMobileStream;
    private final GetStreamUrlUseCase setStatus;
    private final GetOutputStatusUseCase stopMobileStream;
    private final b.a.b.a_2 disposables;
    private final b.a.i.a_2<MobileStream> mobileStreamSubject;
    private final Handler handler;

    public CameraViewModel(GetDeviceInfoUseCase initMobileStream,
                           GetStreamUrlUseCase setStatus,
                           GetOutputStatusUseCase stopMobileStream) {
        super();
        this.initMobileStream = initMobileStream;
        this.setStatus = setStatus;
        this.stopMobileStream = stopMobileStream;
        disposables = new b.a.b.a_2();
        mobileStreamSubject = b.a.i.a_2.f();
        // Bound to the main looper, so the repeated goLive runs on the main thread whichever
        // thread builds the view model.
        handler = new Handler(Looper.getMainLooper());
    }

    public final b.a.b.b_2 observeMobileStream(c.d.a.b_2<? super MobileStream, m> fn) {
        b.a.f_2<MobileStream> mobileStreams = mobileStreamSubject
                .a(b.a.a.b.a_2.a());
        return com.b.a.b.a_2.a(mobileStreams, fn);
    }

    @Override
    protected void a() {
        super.a();
        // Pending goLive repeats are dropped first. The stop request's subscription then joins
        // disposables before disposables.a() runs.
        handler.removeCallbacksAndMessages(null);
        stopStreaming();
        disposables.a();
    }

    public final void loadMobileStream() {
        j<MobileStream> request = initMobileStream.invoke();
        b.a.b.b_2 disposable = request.a(
                new FunctionConsumer(new c.d.a.b_2() {
                    @Override
                    public Object a(Object mobileStream) {
                        onInitMobileStreamSuccessful((MobileStream) mobileStream);
                        return m.a;
                    }
                }),
                new FunctionConsumer(new c.d.a.b_2() {
                    @Override
                    public Object a(Object error) {
                        onInitMobileStreamFailed((Throwable) error);
                        return m.a;
                    }
                }));
        b.a.g.a_2.a(disposable, disposables);
    }

    private void onInitMobileStreamSuccessful(MobileStream mobileStream) {
        f.a.a_2.b("onInitMobileStreamSuccessful " + mobileStream);
        mobileStreamSubject.a_(mobileStream);
        // A stream with an expired token is still published but does not go live. A failed load is
        // only logged and never retried.
        if (!mobileStream.getTokenExpired()) {
            goLive();
        }
    }

    private void onInitMobileStreamFailed(Throwable error) {
        f.a.a_2.b("onInitMobileStreamFailed " + error);
    }

    /**
     * Each successful call schedules the next one a second later. The loop runs until a call
     * fails, stopStreaming runs or the model is cleared.
     */
    public final void goLive() {
        j<Status> request = setStatus.invoke(true);
        b.a.b.b_2 disposable = request.a(
                new FunctionConsumer(new c.d.a.b_2() {
                    @Override
                    public Object a(Object status) {
                        onSetStatusSuccessful((Status) status);
                        return m.a;
                    }
                }),
                new FunctionConsumer(new c.d.a.b_2() {
                    @Override
                    public Object a(Object error) {
                        onSetStatusFailed((Throwable) error);
                        return m.a;
                    }
                }));
        b.a.g.a_2.a(disposable, disposables);
    }

    private void onSetStatusSuccessful(Status status) {
        f.a.a_2.b("onSetStatusSuccessful " + status);
        // Sends the live status again after one second
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goLive();
            }
        }, 1000L);
    }

    private void onSetStatusFailed(Throwable error) {
        // A failed status call ends the repeat loop, and goLive must be called again to resume it.
        f.a.a_2.b("onSetStatusFailed " + error);
    }

    public final void stopStreaming() {
        // Removing pending callbacks first keeps a scheduled goLive from sending the live status
        // after the stop request.
        handler.removeCallbacksAndMessages(null);
        j<Boolean> request = stopMobileStream.invoke();
        b.a.b.b_2 disposable = request.a(
                new FunctionConsumer(new c.d.a.b_2() {
                    @Override
                    public Object a(Object success) {
                        onStopMobileStreamSuccessful(((Boolean) success).booleanValue());
                        return m.a;
                    }
                }),
                new FunctionConsumer(new c.d.a.b_2() {
                    @Override
                    public Object a(Object error) {
                        onStopMobileStreamFailed((Throwable) error);
                        return m.a;
                    }
                }));
        b.a.g.a_2.a(disposable, disposables);
    }

    private void onStopMobileStreamSuccessful(boolean success) {
        f.a.a_2.b("onInitMobileStreamSuccessful " + success);
    }

    private void onStopMobileStreamFailed(Throwable error) {
        f.a.a_2.b("onInitMobileStreamFailed " + error);
    }

}
