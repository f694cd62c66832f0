/*
 * Dagger factory that builds the Retrofit Api: it reads a Retrofit from its provider, passes it to
 * NetworkModule.provideApi, and rejects a null result.
 */
package nl.valraro.wmtlive.data.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiFactory implements Factory<Api> {
	private final NetworkModule module;
	private final Provider<Retrofit> retrofitProvider;

	public ApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
		this.module = module;
		this.retrofitProvider = retrofitProvider;
	}

	@Override
	public Api get() {
		// Each call fetches the Retrofit from the provider again and asks the module for the Api
		// again.
		return proxyProvideApi(module, retrofitProvider);
	}

	public static Api proxyProvideApi(NetworkModule instance, Retrofit retrofit) {
		// Preconditions.checkNotNull throws a NullPointerException with this message if the module
		// returns null.
		return Preconditions.checkNotNull(
				instance.provideApi(retrofit),
				"Cannot return null from a non-@Nullable @Provides method");
	}

	/**
	 * Resolves the provider first, then delegates to the overload that takes a Retrofit.
	 */
	public static Api proxyProvideApi(NetworkModule instance, Provider<Retrofit> retrofitProvider) {
		return proxyProvideApi(instance, retrofitProvider.get());
	}

	public static ApiFactory create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
		return new ApiFactory(module, retrofitProvider);
	}

	public Api provideApi() {
		return proxyProvideApi(module, retrofitProvider);
	}
}
