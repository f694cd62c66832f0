package nl.valraro.wmtlive.data.remote;

import io.reactivex.functions.Function;

import retrofit2.Response;

import nl.valraro.wmtlive.data.entities.DisconnectConnectionResult;
import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

/**
 * Stateless step that casts its input to Response and passes it to ResponseMapper.transform, yielding
 * DisconnectConnectionResult. It holds no fields, so one INSTANCE is shared.
 */
final class DisconnectConnectionResponseMapper<T, R> implements Function {

    public static final DisconnectConnectionResponseMapper INSTANCE;

    @Override
    public Object apply(Object o) throws Exception {
        return transform((Response) o);
    }

    public final DisconnectConnectionResult transform(Response<DisconnectConnectionResult> it) throws Exception {
        return ResponseMapper.INSTANCE.transform(it);
    }

    static {
        INSTANCE = new DisconnectConnectionResponseMapper<>();
    }

}
