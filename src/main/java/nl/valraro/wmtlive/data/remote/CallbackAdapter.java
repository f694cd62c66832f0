package nl.valraro.wmtlive.data.remote;

import io.reactivex.functions.Function;

/**
 * Forwards its argument to the wrapped function and returns the result unchanged;
 * exceptions propagate.
 */
final class CallbackAdapter implements Function {

    private final kotlin.jvm.functions.Function1 function;

    CallbackAdapter(kotlin.jvm.functions.Function1 function) {
        this.function = function;
    }

    @Override
    public final Object apply(Object value) throws Exception {
        return function.invoke(value);
    }
}
