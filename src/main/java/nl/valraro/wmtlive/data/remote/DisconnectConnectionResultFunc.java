/*
 * Final step of disconnectConnection: casts the DisconnectConnectionResult from the response step
 * and returns its result flag, which apply boxes into the Boolean the Single emits.
 */
package nl.valraro.wmtlive.data.remote;

import io.reactivex.functions.Function;

import nl.valraro.wmtlive.data.entities.DisconnectConnectionResult;

final class DisconnectConnectionResultFunc<T, R> implements Function<T, R> {

    public static final DisconnectConnectionResultFunc INSTANCE;

    @Override
    public Object apply(Object o) {
        return unwrapResult((DisconnectConnectionResult) o);
    }

    public final boolean unwrapResult(DisconnectConnectionResult it) {
        return it.getResult();
    }

    static {
        INSTANCE = new DisconnectConnectionResultFunc<>();
    }

}
