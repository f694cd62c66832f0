package nl.valraro.wmtlive.ui.camera;

/**
 * Bridge between function and consumers
 */
final class FunctionConsumer implements b.a.d.d_2
{
    private final c.d.a.b_2 function;

    FunctionConsumer(c.d.a.b_2 function)
    {
        this.function = function;
    }

    @Override
    public final void a(Object obj)
    {
        // Each item is forwarded unchanged, and the function's return value is dropped.
        function.a(obj);
    }
}
