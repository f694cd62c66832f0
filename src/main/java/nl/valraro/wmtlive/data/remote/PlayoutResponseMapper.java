package nl.valraro.wmtlive.data.remote;

import b.a.d.e_2;

import e.m;

import nl.valraro.wmtlive.data.entities.PlayoutResultEntity;
import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

/**
 * Stateless step that casts its input to m and hands it to ResponseMapper.transform, returning
 * PlayoutResultEntity. One INSTANCE is shared by all calls.
 */
final class PlayoutResponseMapper<T, R> implements e_2 {

    public static final PlayoutResponseMapper INSTANCE;

    @Override
    public Object a(Object o) throws Throwable {
        return transform((m) o);
    }

    public final PlayoutResultEntity transform(m<PlayoutResultEntity> it) throws Throwable {
        return ResponseMapper.INSTANCE.transform(it);
    }

    static {
        PlayoutResponseMapper<Object, Object> playoutResponseMapper = new PlayoutResponseMapper<>();
        INSTANCE = playoutResponseMapper;
    }

}
