package nl.valraro.wmtlive.data.remote;

import io.reactivex.functions.Function;

import retrofit2.Response;

import nl.valraro.wmtlive.data.entities.SetStatusResults;
import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

/**
 * Stateless step that casts its input to Response and hands it to ResponseMapper.transform, returning
 * SetStatusResults. One INSTANCE serves all calls.
 */
final class SetStatusResponseMapper<T, R> implements Function {

    public static final SetStatusResponseMapper INSTANCE;

    @Override
    public Object apply(Object o) throws Exception {
        return transform((Response) o);
    }

    public final SetStatusResults transform(Response<SetStatusResults> it) throws Exception {
        return ResponseMapper.INSTANCE.transform(it);
    }

    static {
        INSTANCE = new SetStatusResponseMapper<>();
    }

}
