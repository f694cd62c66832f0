package nl.valraro.wmtlive.data.remote;

import b.a.d.e_2;

import e.m;

import nl.valraro.wmtlive.data.entities.MakeAudioConnectionResult;
import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

/**
 * Stateless step that casts its input to m and hands it to ResponseMapper.transform, returning
 * MakeAudioConnectionResult. One shared INSTANCE serves all calls.
 */
final class MakeAudioResponseMapper<T, R> implements e_2 {

    public static final MakeAudioResponseMapper INSTANCE;

    @Override
    public Object a(Object o) throws Throwable {
        return transform((m) o);
    }

    public final MakeAudioConnectionResult transform(m<MakeAudioConnectionResult> it) throws Throwable {
        return ResponseMapper.INSTANCE.transform(it);
    }

    static {
        MakeAudioResponseMapper<Object, Object> makeAudioResponseMapper = new MakeAudioResponseMapper<>();
        INSTANCE = makeAudioResponseMapper;
    }

}
