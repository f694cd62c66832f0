package nl.valraro.wmtlive.data.repository;

import android.content.ContentResolver;

import com.google.gson.f_2;

import nl.valraro.wmtlive.api.PrefsStore;

/**
 * Creates a new repository per get(). Each dependency is fetched from its provider at that moment.
 */
public final class VideoRepositoryFactory implements a.a.b_2<VideoRepositoryImpl> {
  private final javax.a.a_2<f_2> gsonProvider;

  private final javax.a.a_2<PrefsStore> storageProvider;

  private final javax.a.a_2<ContentResolver> resolverProvider;

  public VideoRepositoryFactory(javax.a.a_2<f_2> gsonProvider, javax.a.a_2<PrefsStore> storageProvider,
      javax.a.a_2<ContentResolver> resolverProvider) {
    this.gsonProvider = gsonProvider;
    this.storageProvider = storageProvider;
    this.resolverProvider = resolverProvider;
  }

  @Override
  public VideoRepositoryImpl get() {
    return createVideoRepository(gsonProvider, storageProvider, resolverProvider);
  }

  public static VideoRepositoryImpl createVideoRepository(javax.a.a_2<f_2> gsonProvider,
      javax.a.a_2<PrefsStore> storageProvider, javax.a.a_2<ContentResolver> resolverProvider) {
    // The argument order must match the constructor: Gson, then the store, then the resolver.
    return new VideoRepositoryImpl(gsonProvider.get(), storageProvider.get(), resolverProvider.get());
  }

  public static VideoRepositoryFactory create(javax.a.a_2<f_2> gsonProvider,
      javax.a.a_2<PrefsStore> storageProvider, javax.a.a_2<ContentResolver> resolverProvider) {
    return new VideoRepositoryFactory(gsonProvider, storageProvider, resolverProvider);
  }
}
