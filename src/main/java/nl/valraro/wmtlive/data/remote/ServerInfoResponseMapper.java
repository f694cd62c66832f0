package nl.valraro.wmtlive.data.remote;

import b.a.d.e_2;

import e.m;

import nl.valraro.wmtlive.data.entities.ServerInfoEntity;
import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

/**
 * Stateless step that casts its input to m and hands it to ResponseMapper.transform, returning
 * ServerInfoEntity. One INSTANCE is shared.
 */
final class ServerInfoResponseMapper<T, R> implements e_2 {

    public static final ServerInfoResponseMapper INSTANCE;

    @Override
    public Object a(Object o) throws Throwable {
        return transform((m) o);
    }

    public final ServerInfoEntity transform(m<ServerInfoEntity> it) throws Throwable {
        return ResponseMapper.INSTANCE.transform(it);
    }

    static {
        ServerInfoResponseMapper<Object, Object> responseMapper = new ServerInfoResponseMapper<>();
        INSTANCE = responseMapper;
    }

}
