package nl.valraro.wmtlive.data.remote;

import io.reactivex.functions.Function;

import retrofit2.Response;

import nl.valraro.wmtlive.data.entities.StopMobileStreamResult;
import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

/**
 * Stateless step that casts its input to Response and hands it to ResponseMapper.transform, returning
 * StopMobileStreamResult. One shared INSTANCE serves all calls.
 */
final class StopMobileStreamResponseMapper<T, R> implements Function {

    public static final StopMobileStreamResponseMapper INSTANCE;

    @Override
    public Object apply(Object o) throws Exception {
        return transform((Response) o);
    }

    public final StopMobileStreamResult transform(Response<StopMobileStreamResult> it) throws Exception {
        return ResponseMapper.INSTANCE.transform(it);
    }

    static {
        INSTANCE = new StopMobileStreamResponseMapper<>();
    }

}
