/*
 * Final step of disconnectAudioConnection: casts the DisconnectAudioConnectionResult from the
 * response step and returns its result flag, which apply boxes into the Boolean the Single emits.
 */
package nl.valraro.wmtlive.data.remote;

import io.reactivex.functions.Function;

import nl.valraro.wmtlive.data.entities.DisconnectAudioConnectionResult;

final class DisconnectAudioResultFunc<T, R> implements Function<T, R> {

    public static final DisconnectAudioResultFunc INSTANCE;

    @Override
    public Object apply(Object o) {
        return unwrapResult((DisconnectAudioConnectionResult) o);
    }

    public final boolean unwrapResult(DisconnectAudioConnectionResult it) {
        return it.getResult();
    }

    static {
        INSTANCE = new DisconnectAudioResultFunc<>();
    }

}
