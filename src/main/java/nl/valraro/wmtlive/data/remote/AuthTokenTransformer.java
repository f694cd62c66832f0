/*
 * Adapts AuthTokenEntityMapper.transform into a one-argument Kotlin Function1, so
 * RemoteStreamRepository.login can turn the AuthTokenEntity from its response step into an
 * AuthToken.
 */
package nl.valraro.wmtlive.data.remote;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import nl.valraro.wmtlive.data.entities.AuthTokenEntity;
import nl.valraro.wmtlive.data.entities.mapper.AuthTokenEntityMapper;
import nl.valraro.wmtlive.model.AuthToken;

final class AuthTokenTransformer extends FunctionReference implements Function1 {

    AuthTokenTransformer(AuthTokenEntityMapper mapper) {
        // Arity 1 with the mapper as bound receiver; invoke later calls transform on that same
        // mapper.
        super(1, mapper);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(AuthTokenEntityMapper.class);
    }

    @Override
    public final String getName() {
        return "transform";
    }

    @Override
    public final String getSignature() {
        // Describes the referenced method to Kotlin reflection, so it must keep matching
        // transform's parameter and return types.
        return "transform(Lnl/valraro/wmtlive/data/entities/AuthTokenEntity;)Lnl/valraro/wmtlive/model/AuthToken;";
    }

    @Override
    public Object invoke(Object entity) {
        return invoke((AuthTokenEntity) entity);
    }

    public final AuthToken invoke(AuthTokenEntity entity) {
        return ((AuthTokenEntityMapper) receiver).transform(entity);
    }

}
