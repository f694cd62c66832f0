package nl.valraro.wmtlive.data.remote;

import b.a.d.e_2;

/**
 * Forwards a to the wrapped function, passing the argument and the result through unchanged;
 * exceptions propagate.
 */
final class CallbackAdapter implements e_2 {

    private final c.d.a.b_2 function;

    CallbackAdapter(c.d.a.b_2 function) {
        this.function = function;
    }

    @Override
    public final Object a(Object p1) throws Throwable {
        return function.a(p1);
    }
}
