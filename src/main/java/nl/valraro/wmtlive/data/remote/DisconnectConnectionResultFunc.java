package nl.valraro.wmtlive.data.remote;

import b.a.d.e_2;

import nl.valraro.wmtlive.data.entities.DisconnectConnectionResult;

/**
 * Stateless step that reduces a DisconnectConnectionResult to its Boolean result flag. It keeps no
 * state, so INSTANCE is shared.
 */
final class DisconnectConnectionResultFunc<T, R> implements e_2<T, R> {

    public static final DisconnectConnectionResultFunc INSTANCE;

    @Override
    public Object a(Object o) {
        return unwrapResult((DisconnectConnectionResult) o);
    }

    public final boolean unwrapResult(DisconnectConnectionResult it) {
        return it.getResult();
    }

    static {
        DisconnectConnectionResultFunc<Object, Object> resultFunc = new DisconnectConnectionResultFunc<>();
        INSTANCE = resultFunc;
    }

}
