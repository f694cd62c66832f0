/*
 * Passes each item RxJava delivers to a one-argument Kotlin function; accept throws if the
 * function returns null, so the function should return a value such as Unit.
 */
package nl.valraro.wmtlive.ui.login;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

// Adapts a Kotlin function to an RxJava Consumer.
final class FunctionConsumer implements Consumer {
    private final Function1 function;

    FunctionConsumer(Function1 function) {
        this.function = function;
    }

    public final void accept(Object it) {
        Intrinsics.checkExpressionValueIsNotNull(this.function.invoke(it), "invoke(...)");
    }
}
