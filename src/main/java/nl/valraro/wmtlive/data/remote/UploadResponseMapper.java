package nl.valraro.wmtlive.data.remote;

import b.a.d.e_2;

import e.m;

import kotlin.Unit;

import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

/**
 * Stateless step for responses that carry no value; INSTANCE is shared.
 */
final class UploadResponseMapper<T, R> implements e_2<T, R> {

    public static final UploadResponseMapper INSTANCE;

    @Override
    public Object a(Object o) throws Throwable {
        // The mapper is called only for its effect on the response. Unit.INSTANCE is always
        // returned, whatever the body held.
        transformEmpty((m) o);
        return Unit.INSTANCE;
    }

    public final void transformEmpty(m<Unit> it) throws Throwable {
        ResponseMapper.INSTANCE.transformEmpty(it);
    }

    static {
        UploadResponseMapper<Object, Object> uploadResponseMapper = new UploadResponseMapper<>();
        INSTANCE = uploadResponseMapper;
    }

}
