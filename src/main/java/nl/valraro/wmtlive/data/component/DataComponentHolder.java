/*
 * Keeps one shared DataComponent in a static field, reached through the INSTANCE singleton.
 */
package nl.valraro.wmtlive.data.component;

/**
 * Holds the DataComponent
 */
public final class DataComponentHolder {

    public static final DataComponentHolder INSTANCE = new DataComponentHolder();

    private static DataComponent component;

    private DataComponentHolder() {
    }

    public DataComponent getComponent() {
        // Null until setComponent runs, and a later set replaces it for every caller.
        return component;
    }

    public void setComponent(DataComponent data) {
        component = data;
    }
}
