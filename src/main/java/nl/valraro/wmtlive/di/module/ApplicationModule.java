/*
 * Wraps the application object so Dagger factories can obtain it as a Context.
 */
package nl.valraro.wmtlive.di.module;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import nl.valraro.wmtlive.LiveApplication;

/**
 * Module to provide Application wide objects.
 */
public final class ApplicationModule {
    /**
     * Non-null, checked in the constructor; provideContext returns this same object on every call.
     */
    private final LiveApplication application;

    public ApplicationModule(LiveApplication application) {
        Intrinsics.checkParameterIsNotNull(application, "application");
        this.application = application;
    }

    /**
     * Provide a Context.
     */
    public final Context provideContext() {
        return this.application;
    }
}
