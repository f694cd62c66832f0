/*
 * The constructor starts a load at once, and each play or stop request sets Loading, sends one
 * connect or disconnect call and reloads the list only when that call answers true. State and
 * decoder lists sit in BehaviorSubjects, so an observer that subscribes late still gets the latest
 * value, delivered on the main thread. Each load turns every PlayoutDecoderFull into a
 * PlayoutDecoderModel whose encoder, connection and IFB states come from the nested enums. Every
 * subscription joins one CompositeDisposable that onCleared clears.
 */
package nl.valraro.wmtlive.ui.decoders;

import androidx.lifecycle.ViewModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.rxkotlin.DisposableKt;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import nl.valraro.wmtlive.R;
import nl.valraro.wmtlive.model.PlayoutDecoderFull;
import nl.valraro.wmtlive.usecase.DisconnectConnectionUseCase;
import nl.valraro.wmtlive.usecase.GetChannelsUseCase;
import nl.valraro.wmtlive.usecase.DisconnectAudioConnectionUseCase;
import nl.valraro.wmtlive.usecase.MakeAudioConnectionUseCase;
import nl.valraro.wmtlive.usecase.MakeConnectionUseCase;

import timber.log.Timber;

/**
 * Loads the playout decoders of this client and switches a decoder's audio return (play) or video
 * connection (stop) on or off; the list is loaded again after each change.
 */
public final class PlayoutDecoderViewModel extends ViewModel {
    private final GetChannelsUseCase getChannels;
    private final MakeAudioConnectionUseCase makeAudioConnection;
    private final DisconnectAudioConnectionUseCase disconnectAudioConnection;
    private final MakeConnectionUseCase makeConnection;
    private final DisconnectConnectionUseCase disconnectConnection;
    /**
     * Holds load and change subscriptions until onCleared; clear disposes them but lets the
     * composite take new ones afterwards.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final BehaviorSubject<PlayoutDecoderState> stateSubject = BehaviorSubject.create();
    private final BehaviorSubject<List<PlayoutDecoderModel>> decodersSubject = BehaviorSubject.create();

    public PlayoutDecoderViewModel(GetChannelsUseCase getChannels, MakeAudioConnectionUseCase makeAudioConnection,
                                   DisconnectAudioConnectionUseCase disconnectAudioConnection, MakeConnectionUseCase makeConnection,
                                   DisconnectConnectionUseCase disconnectConnection) {
        this.getChannels = getChannels;
        this.makeAudioConnection = makeAudioConnection;
        this.disconnectAudioConnection = disconnectAudioConnection;
        this.makeConnection = makeConnection;
        this.disconnectConnection = disconnectConnection;
        // Loading is pushed here, so stateSubject already holds Loading before any observer
        // subscribes.
        loadDecoders();
    }

    public final Disposable observeState(Function1<? super PlayoutDecoderState, Unit> fn) {
        // Whatever thread the subject emits on, fn runs on the main thread.
        return stateSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(fn::invoke);
    }

    public final Disposable observeDecoders(Function1<? super List<PlayoutDecoderModel>, Unit> fn) {
        return decodersSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(fn::invoke);
    }

    /**
     * Switches the decoder's audio return: off when it is on for this client, otherwise on.
     */
    public final void playDecoder(PlayoutDecoderModel decoder) {
        PlayoutDecoderFull full = decoder.getPlayoutDecoderFull();
        // parseInt throws NumberFormatException on a serial or output number that is not a plain
        // integer, such as "12a", and it does so before change can set Loading.
        int serial = Integer.parseInt(full.getSerial());
        int output = Integer.parseInt(full.getPlayoutOutputNo());
        // Only ENABLED leads to a disconnect; DISABLED and UNAVAILABLE both send a connect
        // request.
        change(decoder.getAudioStatus() == IfbState.ENABLED
                ? disconnectAudioConnection.invoke(new DisconnectAudioConnectionUseCase.AudioDisconnectParams(serial, output))
                : makeAudioConnection.invoke(new MakeAudioConnectionUseCase.AudioConnectParams(serial, output)));
    }

    /**
     * Switches the decoder's video connection: off when it shows this client, otherwise on.
     */
    public final void stopDecoder(PlayoutDecoderModel decoder) {
        PlayoutDecoderFull full = decoder.getPlayoutDecoderFull();
        int serial = Integer.parseInt(full.getSerial());
        int output = Integer.parseInt(full.getPlayoutOutputNo());
        // Only CONNECTED leads to a disconnect; IN_USE, a decoder held by another client, gets a
        // connect request just like DISCONNECTED.
        change(decoder.getConnectionStatus() == DecoderConnectionState.CONNECTED
                ? disconnectConnection.invoke(new DisconnectConnectionUseCase.DisconnectParams(serial, output))
                : makeConnection.invoke(new MakeConnectionUseCase.ConnectParams(serial, output)));
    }

    /**
     * A true answer passes to loadDecoders, which sets Loading again and ends in Ready or Error. A
     * false answer sets Error with no reload, so decodersSubject keeps its last list.
     */
    private void change(Single<Boolean> request) {
        stateSubject.onNext(PlayoutDecoderState.Loading.INSTANCE);
        Disposable disposable = request.subscribe(done -> {
            if (done) {
                loadDecoders();
            } else {
                stateSubject.onNext(PlayoutDecoderState.Error.INSTANCE);
            }
        }, this::onError);
        DisposableKt.addTo(disposable, disposables);
    }

    private void loadDecoders() {
        stateSubject.onNext(PlayoutDecoderState.Loading.INSTANCE);
        // A successful load replaces the whole list; a failed one leaves the previous list in
        // decodersSubject and only sets Error.
        Disposable disposable = getChannels.getChannels().subscribe(decoders -> {
            List<PlayoutDecoderModel> models = new ArrayList<>();
            for (PlayoutDecoderFull full : decoders) {
                // Example: a decoder that is online but not live, connected to another client,
                // with IFB offered but not on for this client, yields ONLINE, IN_USE and DISABLED.
                models.add(new PlayoutDecoderModel(full, EncoderState.of(full), DecoderConnectionState.of(full), IfbState.of(full)));
            }
            decodersSubject.onNext(models);
            stateSubject.onNext(PlayoutDecoderState.Ready.INSTANCE);
        }, this::onError);
        DisposableKt.addTo(disposable, disposables);
    }

    /**
     * Loads and changes share this handler: it logs the error and sets Error, and nothing retries
     * the call.
     */
    private void onError(Throwable error) {
        Timber.e(error);
        stateSubject.onNext(PlayoutDecoderState.Error.INSTANCE);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing the running requests means an answer that arrives after this point changes
        // neither subject.
        disposables.clear();
    }

    /**
     * The decoder's encoder: live, online but not live, or offline.
     */
    public enum EncoderState {
        LIVE(R.color.green), ONLINE(R.color.orange), OFFLINE(R.color.grey);

        private final int colorRes;

        EncoderState(int colorRes) {
            this.colorRes = colorRes;
        }

        public final int getColorRes() {
            return colorRes;
        }

        static EncoderState of(PlayoutDecoderFull decoder) {
            // Offline takes precedence over live, so a decoder that reports isLive but not
            // isOnline is OFFLINE.
            return !decoder.isOnline() ? OFFLINE : decoder.isLive() ? LIVE : ONLINE;
        }
    }

    /**
     * The decoder's video: connected to this client, in use by another client, or free.
     */
    public enum DecoderConnectionState {
        CONNECTED(R.drawable.ic_connected, R.color.green), IN_USE(R.drawable.ic_connected, R.color.orange),
        DISCONNECTED(R.drawable.ic_disconnected, android.R.color.transparent);

        private final int iconRes;
        private final int backgroundRes;

        DecoderConnectionState(int iconRes, int backgroundRes) {
            this.iconRes = iconRes;
            this.backgroundRes = backgroundRes;
        }

        public final int getIconRes() {
            return iconRes;
        }

        public final int getBackgroundRes() {
            return backgroundRes;
        }

        static DecoderConnectionState of(PlayoutDecoderFull decoder) {
            // This client is checked first, so a decoder connected here is CONNECTED even when
            // isConnectedToAClient is true as well.
            return decoder.isConnectedToThisClient() ? CONNECTED : decoder.isConnectedToAClient() ? IN_USE : DISCONNECTED;
        }
    }

    /**
     * The decoder's audio return (IFB) for this client: on, off, or not offered by the decoder.
     */
    public enum IfbState {
        ENABLED(R.drawable.ic_ifb_on, R.color.green), DISABLED(R.drawable.ic_ifb_off, android.R.color.transparent),
        UNAVAILABLE(R.drawable.ic_ifb_off, R.color.grey);

        private final int iconRes;
        private final int backgroundRes;

        IfbState(int iconRes, int backgroundRes) {
            this.iconRes = iconRes;
            this.backgroundRes = backgroundRes;
        }

        public final int getIconRes() {
            return iconRes;
        }

        public final int getBackgroundRes() {
            return backgroundRes;
        }

        static IfbState of(PlayoutDecoderFull decoder) {
            // When ifbEnabled is false the result is UNAVAILABLE whatever the per-client flag
            // says; only when it is true does isIfbEnabledForThisClient choose between ENABLED and
            // DISABLED.
            return !decoder.getIfbEnabled() ? UNAVAILABLE : decoder.isIfbEnabledForThisClient() ? ENABLED : DISABLED;
        }
    }
}
