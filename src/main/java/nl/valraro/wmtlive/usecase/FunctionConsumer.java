/*
 * Adapts a Kotlin Function1 to an RxJava Consumer, forwarding each accepted value to the function
 * and dropping whatever it returns.
 */
package nl.valraro.wmtlive.usecase;

import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function1;

final class FunctionConsumer implements Consumer {

    private final Function1 function;

    FunctionConsumer(Function1 function) {
        super();
        this.function = function;
    }

    @Override
    public final void accept(Object p) {
        this.function.invoke(p);
    }
}
