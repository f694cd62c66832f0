package nl.valraro.wmtlive.data.remote;

import b.a.d.e_2;

import e.m;

import nl.valraro.wmtlive.data.entities.DisconnectConnectionResult;
import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

/**
 * Stateless step that casts its input to m and passes it to ResponseMapper.transform, yielding
 * DisconnectConnectionResult. It holds no fields, so one INSTANCE is shared.
 */
final class DisconnectConnectionResponseMapper<T, R> implements e_2 {

    public static final DisconnectConnectionResponseMapper INSTANCE;

    @Override
    public Object a(Object o) throws Throwable {
        return transform((m) o);
    }

    public final DisconnectConnectionResult transform(m<DisconnectConnectionResult> it) throws Throwable {
        return ResponseMapper.INSTANCE.transform(it);
    }

    static {
        DisconnectConnectionResponseMapper<Object, Object> disconnectConnection = new DisconnectConnectionResponseMapper<>();
        INSTANCE = disconnectConnection;
    }

}
