/*
 * Wraps a no-argument Kotlin function as an RxJava Action, so run calls invoke and discards its
 * result.
 */
package nl.valraro.wmtlive.ui.videolist;

import androidx.annotation.NonNull;

import io.reactivex.functions.Action;

import kotlin.jvm.functions.Function0;

final class FunctionAction implements Action {
    private final Function0 function;

    FunctionAction(@NonNull Function0 function) {
        this.function = function;
    }

    @Override
    public final void run() {
        function.invoke();
    }
}
