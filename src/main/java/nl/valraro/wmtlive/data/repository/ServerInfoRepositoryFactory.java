/*
 * Dagger factory that builds a new ServerInfoRepositoryImpl on each get(), pairing a Gson instance
 * with the PrefsStore that holds the serialized server info and auth token.
 */
package nl.valraro.wmtlive.data.repository;

import com.google.gson.Gson;

import nl.valraro.wmtlive.api.PrefsStore;

public final class ServerInfoRepositoryFactory implements dagger.internal.Factory<ServerInfoRepositoryImpl> {
  private final javax.inject.Provider<Gson> gsonProvider;

  private final javax.inject.Provider<PrefsStore> storageProvider;

  public ServerInfoRepositoryFactory(javax.inject.Provider<Gson> gsonProvider,
      javax.inject.Provider<PrefsStore> storageProvider) {
    this.gsonProvider = gsonProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public ServerInfoRepositoryImpl get() {
    return createServerInfoRepository(gsonProvider, storageProvider);
  }

  /**
   * Both providers are resolved at call time, Gson first, and the new repository keeps both
   * references for its whole lifetime.
   */
  public static ServerInfoRepositoryImpl createServerInfoRepository(
      javax.inject.Provider<Gson> gsonProvider, javax.inject.Provider<PrefsStore> storageProvider) {
    return new ServerInfoRepositoryImpl(gsonProvider.get(), storageProvider.get());
  }

  public static ServerInfoRepositoryFactory create(javax.inject.Provider<Gson> gsonProvider,
      javax.inject.Provider<PrefsStore> storageProvider) {
    return new ServerInfoRepositoryFactory(gsonProvider, storageProvider);
  }
}
