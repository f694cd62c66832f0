package nl.valraro.wmtlive.data.remote;

import b.a.d.e_2;

import e.m;

import nl.valraro.wmtlive.data.entities.MakeConnectionResult;
import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

/**
 * Stateless step that casts its input to m and hands it to ResponseMapper.transform, returning
 * MakeConnectionResult. One shared INSTANCE serves all calls.
 */
final class MakeConnectionResponseMapper<T, R> implements e_2 {

    public static final MakeConnectionResponseMapper INSTANCE;

    @Override
    public Object a(Object o1) throws Throwable {
        return transform((m) o1);
    }

    public final MakeConnectionResult transform(m<MakeConnectionResult> it) throws Throwable {
        return ResponseMapper.INSTANCE.transform(it);
    }

    static {
        MakeConnectionResponseMapper<Object, Object> connectionResponseMapper = new MakeConnectionResponseMapper<>();
        INSTANCE = connectionResponseMapper;
    }

}
