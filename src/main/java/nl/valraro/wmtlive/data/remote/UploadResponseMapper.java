/*
 * Response step for uploadVideo: hands the Response to ResponseMapper.transformEmpty and, if that
 * returns without throwing, emits Unit.INSTANCE so the Single carries no payload.
 */
package nl.valraro.wmtlive.data.remote;

import io.reactivex.functions.Function;

import retrofit2.Response;

import kotlin.Unit;

import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

final class UploadResponseMapper<T, R> implements Function<T, R> {

    public static final UploadResponseMapper INSTANCE;

    @Override
    public Object apply(Object o) throws Exception {
        transformEmpty((Response) o);
        return Unit.INSTANCE;
    }

    public final void transformEmpty(Response<Unit> it) throws Exception {
        ResponseMapper.INSTANCE.transformEmpty(it);
    }

    static {
        INSTANCE = new UploadResponseMapper<>();
    }

}
