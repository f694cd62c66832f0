/*
 * Dagger factory that builds a new VideoRepositoryImpl on each get() from three providers: Gson
 * for JSON conversion, PrefsStore for storage and a ContentResolver.
 */
package nl.valraro.wmtlive.data.repository;

import android.content.ContentResolver;

import com.google.gson.Gson;

import nl.valraro.wmtlive.api.PrefsStore;

public final class VideoRepositoryFactory implements dagger.internal.Factory<VideoRepositoryImpl> {
  private final javax.inject.Provider<Gson> gsonProvider;

  private final javax.inject.Provider<PrefsStore> storageProvider;

  private final javax.inject.Provider<ContentResolver> resolverProvider;

  /**
   * Holds providers, not instances, so no dependency is created until get() is called.
   */
  public VideoRepositoryFactory(javax.inject.Provider<Gson> gsonProvider, javax.inject.Provider<PrefsStore> storageProvider,
      javax.inject.Provider<ContentResolver> resolverProvider) {
    this.gsonProvider = gsonProvider;
    this.storageProvider = storageProvider;
    this.resolverProvider = resolverProvider;
  }

  @Override
  public VideoRepositoryImpl get() {
    return createVideoRepository(gsonProvider, storageProvider, resolverProvider);
  }

  /**
   * Providers are resolved in argument order on each call, so each repository gets whatever
   * instances those providers currently hand out.
   */
  public static VideoRepositoryImpl createVideoRepository(javax.inject.Provider<Gson> gsonProvider,
      javax.inject.Provider<PrefsStore> storageProvider, javax.inject.Provider<ContentResolver> resolverProvider) {
    return new VideoRepositoryImpl(gsonProvider.get(), storageProvider.get(), resolverProvider.get());
  }

  public static VideoRepositoryFactory create(javax.inject.Provider<Gson> gsonProvider,
      javax.inject.Provider<PrefsStore> storageProvider, javax.inject.Provider<ContentResolver> resolverProvider) {
    return new VideoRepositoryFactory(gsonProvider, storageProvider, resolverProvider);
  }
}
