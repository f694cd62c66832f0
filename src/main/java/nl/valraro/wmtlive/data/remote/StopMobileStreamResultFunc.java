/*
 * Final step of stopMobileStream: reads result and then its success flag, one level deeper than
 * the connection result steps, and apply boxes it into the emitted Boolean.
 */
package nl.valraro.wmtlive.data.remote;

import io.reactivex.functions.Function;

import nl.valraro.wmtlive.data.entities.StopMobileStreamResult;

final class StopMobileStreamResultFunc<T, R> implements Function<T, R> {

    public static final StopMobileStreamResultFunc INSTANCE;

    @Override
    public Object apply(Object o) {
        return unwrapSuccess((StopMobileStreamResult) o);
    }

    public final boolean unwrapSuccess(StopMobileStreamResult it) {
        return it.getResult().getSuccess();
    }

    static {
        INSTANCE = new StopMobileStreamResultFunc<>();
    }

}
