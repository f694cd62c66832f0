package nl.valraro.wmtlive.data.remote;

import b.a.d.e_2;

import e.m;

import nl.valraro.wmtlive.data.entities.AuthTokenEntity;
import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

/**
 * Stateless step that casts its input to m and hands it to ResponseMapper.transform, returning
 * AuthTokenEntity. One INSTANCE serves every login.
 */
final class AuthTokenResponseMapper<T, R> implements e_2 {

    public static final AuthTokenResponseMapper INSTANCE;

    @Override
    public Object a(Object o) throws Throwable {
        return transform((m) o);
    }

    public final AuthTokenEntity transform(m<AuthTokenEntity> it) throws Throwable {
        return ResponseMapper.INSTANCE.transform(it);
    }

    static {
        AuthTokenResponseMapper<Object, Object> authTokenResponseMapper = new AuthTokenResponseMapper<>();
        INSTANCE = authTokenResponseMapper;
    }

}
