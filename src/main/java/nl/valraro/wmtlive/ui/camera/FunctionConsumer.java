/*
 * Lets a Kotlin Function1 serve as an RxJava Consumer: each accepted item goes to the function,
 * and its result is dropped.
 */
package nl.valraro.wmtlive.ui.camera;

/**
 * Bridge between function and consumers
 */
final class FunctionConsumer implements io.reactivex.functions.Consumer
{
    private final kotlin.jvm.functions.Function1 function;

    FunctionConsumer(kotlin.jvm.functions.Function1 function)
    {
        this.function = function;
    }

    @Override
    public final void accept(Object item)
    {
        function.invoke(item);
    }
}
