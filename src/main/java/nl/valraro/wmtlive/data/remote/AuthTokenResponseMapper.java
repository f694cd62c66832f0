package nl.valraro.wmtlive.data.remote;

import io.reactivex.functions.Function;

import retrofit2.Response;

import nl.valraro.wmtlive.data.entities.AuthTokenEntity;
import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

/**
 * Stateless step that casts its input to Response and hands it to ResponseMapper.transform, returning
 * AuthTokenEntity. One INSTANCE serves every login.
 */
final class AuthTokenResponseMapper<T, R> implements Function {

    public static final AuthTokenResponseMapper INSTANCE;

    @Override
    public Object apply(Object o) throws Exception {
        return transform((Response) o);
    }

    public final AuthTokenEntity transform(Response<AuthTokenEntity> it) throws Exception {
        return ResponseMapper.INSTANCE.transform(it);
    }

    static {
        INSTANCE = new AuthTokenResponseMapper<>();
    }

}
