package nl.valraro.wmtlive.data.remote;

import io.reactivex.functions.Function;

import retrofit2.Response;

import nl.valraro.wmtlive.data.entities.MakeConnectionResult;
import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

/**
 * Stateless step that casts its input to Response and hands it to ResponseMapper.transform, returning
 * MakeConnectionResult. One shared INSTANCE serves all calls.
 */
final class MakeConnectionResponseMapper<T, R> implements Function {

    public static final MakeConnectionResponseMapper INSTANCE;

    @Override
    public Object apply(Object o) throws Exception {
        return transform((Response) o);
    }

    public final MakeConnectionResult transform(Response<MakeConnectionResult> it) throws Exception {
        return ResponseMapper.INSTANCE.transform(it);
    }

    static {
        INSTANCE = new MakeConnectionResponseMapper<>();
    }

}
