/*
 * Wraps a one-argument Kotlin function as an RxJava Consumer, so each accepted value goes to
 * invoke and any result is dropped.
 */
package nl.valraro.wmtlive.ui.videolist;

import androidx.annotation.NonNull;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

final class FunctionConsumer implements Consumer {
    private final Function1 function;

    FunctionConsumer(@NonNull Function1 function) {
        this.function = function;
    }

    @Override
    public final void accept(Object value) {
        function.invoke(value);
    }
}
