package nl.valraro.wmtlive.data.remote;

import io.reactivex.functions.Function;

/**
 * Forwards a to the wrapped function, passing the argument and the result through unchanged;
 * exceptions propagate.
 */
final class CallbackAdapter implements Function {

    private final kotlin.jvm.functions.Function1 function;

    CallbackAdapter(kotlin.jvm.functions.Function1 function) {
        this.function = function;
    }

    @Override
    public final Object apply(Object p1) throws Exception {
        return function.invoke(p1);
    }
}
