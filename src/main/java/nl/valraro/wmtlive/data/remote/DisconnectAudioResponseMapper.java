package nl.valraro.wmtlive.data.remote;

import b.a.d.e_2;

import e.m;

import nl.valraro.wmtlive.data.entities.DisconnectAudioConnectionResult;
import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

/**
 * Stateless step that casts its input to m and hands it to ResponseMapper.transform, returning
 * DisconnectAudioConnectionResult. One shared INSTANCE serves all calls.
 */
final class DisconnectAudioResponseMapper<T, R> implements e_2 {

    public static final DisconnectAudioResponseMapper INSTANCE;

    @Override
    public Object a(Object o) throws Throwable {
        return transform((m) o);
    }

    public final DisconnectAudioConnectionResult transform(m<DisconnectAudioConnectionResult> it) throws Throwable {
        return ResponseMapper.INSTANCE.transform(it);
    }

    static {
        DisconnectAudioResponseMapper<Object, Object> response = new DisconnectAudioResponseMapper<Object, Object>();
        INSTANCE = response;
    }

}
