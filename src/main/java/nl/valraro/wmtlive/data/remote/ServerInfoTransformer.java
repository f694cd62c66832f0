package nl.valraro.wmtlive.data.remote;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import nl.valraro.wmtlive.model.ServerInfo;
import nl.valraro.wmtlive.data.entities.ServerInfoEntity;
import nl.valraro.wmtlive.data.entities.mapper.ServerInfoEntityMapper;

/**
 * Function reference bound to the injected ServerInfoEntityMapper. invoke calls transform on that
 * stored receiver.
 */
final class ServerInfoTransformer extends FunctionReference implements Function1 {

    ServerInfoTransformer(ServerInfoEntityMapper mapper) {
        super(1, mapper);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(ServerInfoEntityMapper.class);
    }

    @Override
    public final String getName() {
        return "transform";
    }

    @Override
    public final String getSignature() {
        // Reflective metadata only; invoke does not read this string, so the mapping works
        // regardless of its text.
        return "transform(Lnl/valraro/wmtlive/data/entities/ServerInfoEntity;)Lnl/valraro/wmtlive/model/ServerInfo;";
    }

    @Override
    public Object invoke(Object entity) {
        return invoke((ServerInfoEntity) entity);
    }

    public final ServerInfo invoke(ServerInfoEntity entity) {
        return ((ServerInfoEntityMapper) receiver).transform(entity);
    }
}
