package nl.valraro.wmtlive.data.remote;

import b.a.d.e_2;

import e.m;

import nl.valraro.wmtlive.data.entities.StopMobileStreamResult;
import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

/**
 * Stateless step that casts its input to m and hands it to ResponseMapper.transform, returning
 * StopMobileStreamResult. One shared INSTANCE serves all calls.
 */
final class StopMobileStreamResponseMapper<T, R> implements e_2 {

    public static final StopMobileStreamResponseMapper INSTANCE;

    @Override
    public Object a(Object o) throws Throwable {
        return transform((m) o);
    }

    public final StopMobileStreamResult transform(m<StopMobileStreamResult> it) throws Throwable {
        return ResponseMapper.INSTANCE.transform(it);
    }

    static {
        StopMobileStreamResponseMapper<Object, Object> streamResponseMapper = new StopMobileStreamResponseMapper<>();
        INSTANCE = streamResponseMapper;
    }

}
