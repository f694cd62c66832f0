package nl.valraro.wmtlive.di.component;

import c.d.b.h;

public final class AppComponentHolder {
    private static AppComponent appComponent;

    private AppComponentHolder() {
    }

    /**
     * Must follow setAppComponent. Until then the field is null and the h.b branch is taken.
     */
    public final AppComponent getAppComponent() {
        AppComponent component = appComponent;
        if (component == null) {
            h.b("appComponent");
        }

        return component;
    }

    public final void setAppComponent(AppComponent app) {
        h.b(app, "app");
        appComponent = app;
    }

    public static final AppComponentHolder INSTANCE = new AppComponentHolder();
}
