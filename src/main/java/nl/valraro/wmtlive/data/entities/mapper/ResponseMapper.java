package nl.valraro.wmtlive.data.entities.mapper;

import retrofit2.Response;

import kotlin.Unit;

import nl.valraro.wmtlive.error.ErrorCodeException;

/**
 * Stateless singleton; the private constructor keeps INSTANCE the only instance.
 */
public final class ResponseMapper {

    public static final ResponseMapper INSTANCE = new ResponseMapper();

    private ResponseMapper() {}

    /**
     * Throws ErrorCodeException when isSuccessful() is false; otherwise a null body() raises
     * IllegalStateException, so callers never get null.
     */
    public final <T> T transform(Response<T> response) throws ErrorCodeException {

        if (!response.isSuccessful()) throw new ErrorCodeException(response.code());

        T body = response.body();
        if (body == null) throw new IllegalStateException("response is null");
        return body;
    }

    /**
     * Only isSuccessful() is checked and the body is never read, so an empty body passes.
     */
    public final void transformEmpty(Response<Unit> response) throws ErrorCodeException {

        if (!response.isSuccessful()) throw new ErrorCodeException(response.code());

    }


}
