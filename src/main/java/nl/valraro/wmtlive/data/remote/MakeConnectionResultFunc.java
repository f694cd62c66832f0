/*
 * Final step of makeConnection: casts the MakeConnectionResult from the response step and returns
 * its result flag, boxed by apply into the emitted Boolean.
 */
package nl.valraro.wmtlive.data.remote;

import io.reactivex.functions.Function;

import nl.valraro.wmtlive.data.entities.MakeConnectionResult;

final class MakeConnectionResultFunc<T, R> implements Function<T, R> {

    public static final MakeConnectionResultFunc INSTANCE;

    @Override
    public Object apply(Object o) {
        return unwrapResult((MakeConnectionResult) o);
    }

    public final boolean unwrapResult(MakeConnectionResult it) {
        return it.getResult();
    }

    static {
        INSTANCE = new MakeConnectionResultFunc<>();
    }

}
