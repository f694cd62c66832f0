package nl.valraro.wmtlive.data.remote;

import b.a.d.e_2;

import nl.valraro.wmtlive.data.entities.DisconnectAudioConnectionResult;

/**
 * Stateless step that reduces a DisconnectAudioConnectionResult to its Boolean result flag. It
 * keeps no state, so INSTANCE is shared.
 */
final class DisconnectAudioResultFunc<T, R> implements e_2<T, R> {

    public static final DisconnectAudioResultFunc INSTANCE;

    @Override
    public Object a(Object o) {
        return unwrapResult((DisconnectAudioConnectionResult) o);
    }

    public final boolean unwrapResult(DisconnectAudioConnectionResult it) {
        return it.getResult();
    }

    static {
        DisconnectAudioResultFunc<Object, Object> audioResultFunc = new DisconnectAudioResultFunc<>();
        INSTANCE = audioResultFunc;
    }

}
