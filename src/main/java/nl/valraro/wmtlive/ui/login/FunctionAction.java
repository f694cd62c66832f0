/*
 * Runs a no-argument Kotlin function whenever RxJava calls run, and throws if that function
 * returns null, so the wrapped function should return a value such as Unit.
 */
package nl.valraro.wmtlive.ui.login;

import io.reactivex.functions.Action;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

// Adapts a Kotlin function to an RxJava Action.
final class FunctionAction implements Action {
    private final Function0 function;

    FunctionAction(Function0 function) {
        this.function = function;
    }

    public final void run() {
        Intrinsics.checkExpressionValueIsNotNull(this.function.invoke(), "invoke(...)");
    }
}
