/*
 * Dagger factory for Gson: every path ends in provideGson(NetworkModule), which calls the module
 * and rejects a null result.
 */
package nl.valraro.wmtlive.data.network;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GsonFactory implements Factory<Gson> {
    private final NetworkModule module;

    public GsonFactory(NetworkModule module) {
        this.module = module;
    }

    @Override
    public Gson get() {
        // Each call yields a new Gson, because NetworkModule.provideGson starts from a fresh
        // GsonBuilder every time.
        return proxyProvideGson(module);
    }

    public static Gson proxyProvideGson(NetworkModule instance) {
        return provideGson(instance);
    }

    public static GsonFactory create(NetworkModule module) {
        return new GsonFactory(module);
    }

    public static Gson provideGson(NetworkModule instance) {
        // Throws NullPointerException with this message if the module returns null.
        return Preconditions.checkNotNull(
                instance.provideGson(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public Gson provideGson() {
        return proxyProvideGson(module);
    }
}
