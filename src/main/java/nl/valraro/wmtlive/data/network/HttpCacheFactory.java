/*
 * Dagger factory for the OkHttp Cache: it takes a Context from its provider and hands it to
 * NetworkModule.provideHttpCache, which places the cache in that context's cache directory.
 */
package nl.valraro.wmtlive.data.network;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;

public final class HttpCacheFactory implements Factory<Cache> {
	private final NetworkModule module;
	private final Provider<Context> contextProvider;

	public HttpCacheFactory(NetworkModule module, Provider<Context> contextProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
	}

	@Override
	public Cache get() {
		// Every call resolves the Context provider and asks the module for a new Cache object over
		// the same directory.
		return proxyProvideHttpCache(module, contextProvider);
	}

	public static Cache provideHttpCache(NetworkModule instance, Context context) {
		// Throws NullPointerException with this message if the module returns null.
		return Preconditions.checkNotNull(
				instance.provideHttpCache(context),
				"Cannot return null from a non-@Nullable @Provides method");
	}

	public static Cache proxyProvideHttpCache(NetworkModule instance, Provider<Context> contextProvider) {
		return provideHttpCache(instance, contextProvider.get());
	}

	public static HttpCacheFactory create(NetworkModule module, Provider<Context> contextProvider) {
		return new HttpCacheFactory(module, contextProvider);
	}

	public Cache provideHttpCache() {
		return proxyProvideHttpCache(module, contextProvider);
	}
}
