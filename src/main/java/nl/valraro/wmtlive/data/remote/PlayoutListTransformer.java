/*
 * Adapts PlayoutDecoderListEntityMapper.transform into a one-argument Kotlin Function1, so
 * getPlayoutListForClient can turn the whole PlayoutResultEntity from its response step into a
 * list of PlayoutDecoderFull.
 */
package nl.valraro.wmtlive.data.remote;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import nl.valraro.wmtlive.model.PlayoutDecoderFull;
import nl.valraro.wmtlive.data.entities.PlayoutResultEntity;
import nl.valraro.wmtlive.data.entities.mapper.PlayoutDecoderListEntityMapper;

final class PlayoutListTransformer extends FunctionReference implements Function1 {

    PlayoutListTransformer(PlayoutDecoderListEntityMapper mapper) {
        // Arity 1 with the mapper bound as receiver; both invoke overloads end in transform on
        // that mapper.
        super(1, mapper);
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(PlayoutDecoderListEntityMapper.class);
    }

    @Override
    public final String getName() {
        return "transform";
    }

    @Override
    public final String getSignature() {
        // Describes the referenced method to Kotlin reflection, so it must stay in line with
        // transform's parameter type and its List return type.
        return "transform(Lnl/valraro/wmtlive/data/entities/PlayoutResultEntity;)Ljava/util/List;";
    }

    @Override
    public Object invoke(Object entity) {
        return invoke((PlayoutResultEntity) entity);
    }

    public final List<PlayoutDecoderFull> invoke(PlayoutResultEntity entity) {
        return ((PlayoutDecoderListEntityMapper) receiver).transform(entity);
    }

}
