package nl.valraro.wmtlive.ui.login;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import timber.log.Timber;

// Function reference to Timber::e, used as the error handler of the server info request.
final class TimberErrorFunc2 extends FunctionReference implements Function1 {
    /**
     * One shared instance with no bound receiver, since Timber.e is called statically.
     */
    public static final TimberErrorFunc2 INSTANCE;

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(Timber.class);
    }

    public final String getName() {
        return "e";
    }

    public final String getSignature() {
        return "e(Ljava/lang/Throwable;)V";
    }

    /**
     * Anything other than a Throwable fails the cast with ClassCastException. The name and
     * signature are only metadata; calls go through invoke.
     */
    public Object invoke(Object error) {
        this.invoke((Throwable)error);
        return Unit.INSTANCE;
    }

    public final void invoke(Throwable p1) {
        Timber.e(p1);
    }

    TimberErrorFunc2() {
        super(1);
    }

    static {
        TimberErrorFunc2 instance = new TimberErrorFunc2();
        INSTANCE = instance;
    }
}
