package nl.valraro.wmtlive.data.remote;

import io.reactivex.functions.Function;

import retrofit2.Response;

import nl.valraro.wmtlive.data.entities.ServerInfoEntity;
import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

/**
 * Stateless step that casts its input to Response and hands it to ResponseMapper.transform, returning
 * ServerInfoEntity. One INSTANCE is shared.
 */
final class ServerInfoResponseMapper<T, R> implements Function {

    public static final ServerInfoResponseMapper INSTANCE;

    @Override
    public Object apply(Object o) throws Exception {
        return transform((Response) o);
    }

    public final ServerInfoEntity transform(Response<ServerInfoEntity> it) throws Exception {
        return ResponseMapper.INSTANCE.transform(it);
    }

    static {
        INSTANCE = new ServerInfoResponseMapper<>();
    }

}
