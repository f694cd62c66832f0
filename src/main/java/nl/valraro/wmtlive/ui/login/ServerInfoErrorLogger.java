/*
 * Logs any Throwable passed to it with Timber at error level, through one shared instance created
 * when the class loads.
 */
package nl.valraro.wmtlive.ui.login;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import timber.log.Timber;

// Function reference to Timber::e, used as the error handler of the server info request.
final class ServerInfoErrorLogger extends FunctionReference implements Function1 {
    public static final ServerInfoErrorLogger INSTANCE;

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(Timber.class);
    }

    public final String getName() {
        return "e";
    }

    /**
     * Describes Timber's e method taking a Throwable for Kotlin reflection; invoke calls that
     * method directly.
     */
    public final String getSignature() {
        return "e(Ljava/lang/Throwable;)V";
    }

    public Object invoke(Object error) {
        // A non-Throwable argument fails the cast with ClassCastException before anything is
        // logged.
        this.invoke((Throwable)error);
        return Unit.INSTANCE;
    }

    public final void invoke(Throwable error) {
        Timber.e(error);
    }

    ServerInfoErrorLogger() {
        super(1);
    }

    static {
        INSTANCE = new ServerInfoErrorLogger();
    }
}
