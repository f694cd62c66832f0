/*
 * Process-wide holder for one AppComponent: a static field set through the INSTANCE singleton and
 * read back by getAppComponent, which throws until setAppComponent has run.
 */
package nl.valraro.wmtlive.di.component;

import kotlin.jvm.internal.Intrinsics;

public final class AppComponentHolder {
    private static AppComponent appComponent;

    private AppComponentHolder() {
    }

    /**
     * Must follow setAppComponent. Until then the field is null and an uninitialized-property
     * exception is thrown.
     */
    public final AppComponent getAppComponent() {
        AppComponent component = appComponent;
        if (component == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appComponent");
        }

        return component;
    }

    public final void setAppComponent(AppComponent app) {
        Intrinsics.checkParameterIsNotNull(app, "app");
        // A later call replaces the stored component; null is rejected just above.
        appComponent = app;
    }

    public static final AppComponentHolder INSTANCE = new AppComponentHolder();
}
