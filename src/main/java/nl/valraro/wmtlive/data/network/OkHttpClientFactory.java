/*
 * Dagger factory for the OkHttpClient: each get resolves a Cache and a Context from their
 * providers and passes both to NetworkModule.provideOkHttpClient, rejecting a null result. The
 * Cache provider is resolved before the Context provider, following the argument order.
 */
package nl.valraro.wmtlive.data.network;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Factory<OkHttpClient> {
    private final NetworkModule module;
    private final Provider<Cache> cacheProvider;
    private final Provider<Context> contextProvider;

    public OkHttpClientFactory(
            NetworkModule module,
            Provider<Cache> cacheProvider,
            Provider<Context> contextProvider) {
        this.module = module;
        this.cacheProvider = cacheProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public OkHttpClient get() {
        // The providers are queried on every call, so whether clients share one Cache depends on
        // how the Cache provider is scoped.
        return proxyProvideOkHttpClient(module, cacheProvider, contextProvider);
    }

    public static OkHttpClient proxyProvideOkHttpClient(
            NetworkModule instance, Provider<Cache> cacheProvider, Provider<Context> contextProvider) {
        return provideOkHttpClient(instance, cacheProvider.get(), contextProvider.get());
    }

    public static OkHttpClient provideOkHttpClient(NetworkModule instance, Cache cache, Context context) {
        // Throws NullPointerException with this message if the module returns null.
        return Preconditions.checkNotNull(
                instance.provideOkHttpClient(cache, context),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Only stores the three arguments; nothing is resolved until get or provideOkHttpClient is
     * called.
     */
    public static OkHttpClientFactory create(
            NetworkModule module, Provider<Cache> cacheProvider, Provider<Context> contextProvider) {
        return new OkHttpClientFactory(module, cacheProvider, contextProvider);
    }

    public OkHttpClient provideOkHttpClient() {
        return proxyProvideOkHttpClient(module, cacheProvider, contextProvider);
    }
}
