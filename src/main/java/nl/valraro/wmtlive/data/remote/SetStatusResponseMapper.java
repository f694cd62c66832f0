package nl.valraro.wmtlive.data.remote;

import b.a.d.e_2;

import e.m;

import nl.valraro.wmtlive.data.entities.SetStatusResults;
import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

/**
 * Stateless step that casts its input to m and hands it to ResponseMapper.transform, returning
 * SetStatusResults. One INSTANCE serves all calls.
 */
final class SetStatusResponseMapper<T, R> implements e_2 {

    public static final SetStatusResponseMapper INSTANCE;

    @Override
    public Object a(Object o) throws Throwable {
        return transform((m) o);
    }

    public final SetStatusResults transform(m<SetStatusResults> it) throws Throwable {
        return ResponseMapper.INSTANCE.transform(it);
    }

    static {
        SetStatusResponseMapper<Object, Object> statusResponseMapper = new SetStatusResponseMapper<>();
        INSTANCE = statusResponseMapper;
    }

}
