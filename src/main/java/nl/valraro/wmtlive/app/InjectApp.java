package nl.valraro.wmtlive.app;

import kotlin.jvm.internal.Intrinsics;

import nl.valraro.wmtlive.LiveApplication;
import nl.valraro.wmtlive.data.module.ServiceModule;
import nl.valraro.wmtlive.data.component.DataComponent;
import nl.valraro.wmtlive.data.component.DataComponentHolder;
import nl.valraro.wmtlive.data.network.NetworkModule;
import nl.valraro.wmtlive.data.preferences.StorageModule;
import nl.valraro.wmtlive.di.component.AppComponent;
import nl.valraro.wmtlive.di.component.AppComponentHolder;
import nl.valraro.wmtlive.di.module.ApplicationModule;

public final class InjectApp extends LiveApplication {
    @Override
    public void onCreate() {
        // Super first, so LiveApplication's debug tools are in place before any component is
        // built.
        super.onCreate();
        // WorkManager starts as the manifest's InitializationProvider would start it (Robolectric
        // creates that provider only when it is first asked for); a second call changes nothing.
        androidx.startup.AppInitializer.getInstance(this).initializeComponent(androidx.work.WorkManagerInitializer.class);

        AppComponentHolder.INSTANCE.setAppComponent(this.createAppComponent());
        // A second, separate graph with its own ApplicationModule and NetworkModule. Its network
        // client and server-info repository are separate instances from the app component's.
        DataComponentHolder.INSTANCE.setComponent(this.createDataComponent());
    }

    private final AppComponent createAppComponent() {
        // No work module is set here. The builder has no setter for it and creates a default in
        // build.
        AppComponent component = DaggerInjectComponent.builder().setApplicationModule(new ApplicationModule(this)).setNetworkModule(new NetworkModule()).setStorageModule(new StorageModule()).setDataModule(new ServiceModule()).build();
        Intrinsics.checkExpressionValueIsNotNull(component, "DaggerInjectComponent.bu\u2026\n                .build()");
        return component;
    }

    private final DataComponent createDataComponent() {
        // The storage and data modules are left unset; build supplies defaults.
        DataComponent component = DaggerInjectDataComponent.builder().setApplicationModule(new ApplicationModule(this)).setNetworkModule(new NetworkModule()).build();
        Intrinsics.checkExpressionValueIsNotNull(component, "DaggerInjectDataComponen\u2026\n                .build()");
        return component;
    }
}
