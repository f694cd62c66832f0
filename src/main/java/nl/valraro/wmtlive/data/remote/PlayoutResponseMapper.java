package nl.valraro.wmtlive.data.remote;

import io.reactivex.functions.Function;

import retrofit2.Response;

import nl.valraro.wmtlive.data.entities.PlayoutResultEntity;
import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

/**
 * Stateless step that casts its input to Response and hands it to ResponseMapper.transform, returning
 * PlayoutResultEntity. One INSTANCE is shared by all calls.
 */
final class PlayoutResponseMapper<T, R> implements Function {

    public static final PlayoutResponseMapper INSTANCE;

    @Override
    public Object apply(Object o) throws Exception {
        return transform((Response) o);
    }

    public final PlayoutResultEntity transform(Response<PlayoutResultEntity> it) throws Exception {
        return ResponseMapper.INSTANCE.transform(it);
    }

    static {
        INSTANCE = new PlayoutResponseMapper<>();
    }

}
