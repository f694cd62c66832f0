/*
 * Dagger factory for Retrofit: it resolves Gson and an OkHttpClient from their providers and
 * passes them to NetworkModule.provideRetrofit, which builds a new Retrofit around them. Gson is
 * resolved first, then the client, matching the argument order.
 */
package nl.valraro.wmtlive.data.network;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitFactory implements Factory<Retrofit> {
    private final NetworkModule module;
    private final Provider<Gson> gsonProvider;
    private final Provider<OkHttpClient> okHttpClientProvider;

    public RetrofitFactory(
            NetworkModule module,
            Provider<Gson> gsonProvider,
            Provider<OkHttpClient> okHttpClientProvider) {
        this.module = module;
        this.gsonProvider = gsonProvider;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    @Override
    public Retrofit get() {
        // Every call builds a new Retrofit, because the module method runs a fresh
        // Retrofit.Builder each time.
        return proxyProvideRetrofit(module, gsonProvider, okHttpClientProvider);
    }

    public static Retrofit provideRetrofit(NetworkModule instance, Gson gson, OkHttpClient okHttpClient) {
        // Throws NullPointerException with this message if the module returns null.
        return Preconditions.checkNotNull(
                instance.provideRetrofit(gson, okHttpClient),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Retrofit proxyProvideRetrofit(
            NetworkModule instance, Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
        return provideRetrofit(instance, gsonProvider.get(), okHttpClientProvider.get());
    }

    /**
     * Stores the module and providers only; nothing is resolved until get or provideRetrofit runs.
     */
    public static RetrofitFactory create(
            NetworkModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
        return new RetrofitFactory(module, gsonProvider, okHttpClientProvider);
    }

    public Retrofit provideRetrofit() {
        return proxyProvideRetrofit(module, gsonProvider, okHttpClientProvider);
    }
}
