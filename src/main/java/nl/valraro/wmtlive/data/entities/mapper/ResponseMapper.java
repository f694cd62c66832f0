package nl.valraro.wmtlive.data.entities.mapper;

import e.m;

import kotlin.Unit;

import nl.valraro.wmtlive.error.ErrorCodeException;

/**
 * Stateless singleton; the private constructor keeps INSTANCE the only instance.
 */
public final class ResponseMapper {

    public static final ResponseMapper INSTANCE = new ResponseMapper();

    private ResponseMapper() {}

    /**
     * Throws ErrorCodeException when c() is false; otherwise a null d() raises
     * IllegalStateException, so callers never get null.
     */
    public final <T> T transform(m<T> response) throws ErrorCodeException {

        if (!response.c()) throw new ErrorCodeException(response.a());

        T body = response.d();
        if (body == null) throw new IllegalStateException("response is null");
        return body;
    }

    /**
     * Only c() is checked and the body is never read, so an empty body passes.
     */
    public final void transformEmpty(m<Unit> response) throws ErrorCodeException {

        if (!response.c()) throw new ErrorCodeException(response.a());

    }


}
