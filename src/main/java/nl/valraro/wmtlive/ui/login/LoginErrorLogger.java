/*
 * Logs a Throwable through Timber at error level and exposes itself as one shared Function1
 * instance created when the class loads.
 */
package nl.valraro.wmtlive.ui.login;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import timber.log.Timber;

// Function reference to Timber::e, used as the error handler of the auth token request.
final class LoginErrorLogger extends FunctionReference implements Function1 {
    public static final LoginErrorLogger INSTANCE;

    /**
     * Owner, name and signature describe the referenced member for Kotlin reflection; they play no
     * part in invoke.
     */
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(Timber.class);
    }

    public final String getName() {
        return "e";
    }

    public final String getSignature() {
        return "e(Ljava/lang/Throwable;)V";
    }

    public Object invoke(Object error) {
        // The generic entry point casts its argument, so anything other than a Throwable fails
        // with ClassCastException.
        this.invoke((Throwable)error);
        return Unit.INSTANCE;
    }

    public final void invoke(Throwable error) {
        Timber.e(error);
    }

    LoginErrorLogger() {
        super(1);
    }

    static {
        INSTANCE = new LoginErrorLogger();
    }
}
