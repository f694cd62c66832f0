/*
 * Gives the list-loading stream in VideoListViewModel a Kotlin function that logs its error
 * through Timber.e, for use with FunctionConsumer. The owner, name and signature methods describe
 * that Timber call by reflection. One shared INSTANCE is reused for every load.
 */
package nl.valraro.wmtlive.ui.videolist;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import timber.log.Timber;

final class GetVideosErrorLogger extends FunctionReference implements Function1 {
    public static final GetVideosErrorLogger INSTANCE;

    @Override
    @NonNull
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(Timber.class);
    }

    @Override
    @NonNull
    public final String getName() {
        return "e";
    }

    @Override
    @NonNull
    public final String getSignature() {
        return "e(Ljava/lang/Throwable;)V";
    }

    public final void logError(@NonNull Throwable throwable) {
        Timber.e(throwable);
    }

    static {
        INSTANCE = new GetVideosErrorLogger();
    }

    GetVideosErrorLogger() {
        // Arity 1 matches invoke, which takes exactly the failing Throwable.
        super(1);
    }

    @Override
    public Object invoke(Object value) {
        // The value is cast to Throwable, so any other type throws ClassCastException; Unit
        // satisfies Function1's return type.
        this.logError((Throwable) value);
        return Unit.INSTANCE;
    }
}
