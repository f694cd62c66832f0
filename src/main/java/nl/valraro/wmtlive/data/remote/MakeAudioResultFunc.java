/*
 * Final step of makeAudioConnection: casts the MakeAudioConnectionResult from the response step
 * and returns its result flag, boxed by apply into the emitted Boolean.
 */
package nl.valraro.wmtlive.data.remote;

import io.reactivex.functions.Function;

import nl.valraro.wmtlive.data.entities.MakeAudioConnectionResult;

final class MakeAudioResultFunc<T, R> implements Function<T, R> {

    public static final MakeAudioResultFunc INSTANCE;

    @Override
    public Object apply(Object o) {
        return unwrapResult((MakeAudioConnectionResult) o);
    }

    public final boolean unwrapResult(MakeAudioConnectionResult it) {
        return it.getResult();
    }

    static {
        INSTANCE = new MakeAudioResultFunc<>();
    }

}
