package nl.valraro.wmtlive.data.remote;

import io.reactivex.functions.Function;

import retrofit2.Response;

import nl.valraro.wmtlive.data.entities.MakeAudioConnectionResult;
import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

/**
 * Stateless step that casts its input to Response and hands it to ResponseMapper.transform, returning
 * MakeAudioConnectionResult. One shared INSTANCE serves all calls.
 */
final class MakeAudioResponseMapper<T, R> implements Function {

    public static final MakeAudioResponseMapper INSTANCE;

    @Override
    public Object apply(Object o) throws Exception {
        return transform((Response) o);
    }

    public final MakeAudioConnectionResult transform(Response<MakeAudioConnectionResult> it) throws Exception {
        return ResponseMapper.INSTANCE.transform(it);
    }

    static {
        INSTANCE = new MakeAudioResponseMapper<>();
    }

}
