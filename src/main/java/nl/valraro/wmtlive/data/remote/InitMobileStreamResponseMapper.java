package nl.valraro.wmtlive.data.remote;

import b.a.d.e_2;

import e.m;

import nl.valraro.wmtlive.data.entities.InitMobileStreamResult;
import nl.valraro.wmtlive.data.entities.mapper.ResponseMapper;

/**
 * Stateless step that casts its input to m and hands it to ResponseMapper.transform, returning
 * InitMobileStreamResult. One shared INSTANCE serves all calls.
 */
final class InitMobileStreamResponseMapper<T, R> implements e_2 {

    public static final InitMobileStreamResponseMapper INSTANCE;

    @Override
    public Object a(Object o) throws Throwable {
        return transform((m) o);
    }

    public final InitMobileStreamResult transform(m<InitMobileStreamResult> it) throws Throwable {
        return ResponseMapper.INSTANCE.transform(it);
    }

    static {
        InitMobileStreamResponseMapper<Object, Object> mobileStreamResponseMapper = new InitMobileStreamResponseMapper<>();
        INSTANCE = mobileStreamResponseMapper;
    }

}
