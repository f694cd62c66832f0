package nl.valraro.wmtlive.data.repository;

import com.google.gson.f_2;

import nl.valraro.wmtlive.api.PrefsStore;

/**
 * Creates a new repository per get(). Gson and the store come from their providers each time, so
 * sharing follows their scoping.
 */
public final class ServerInfoRepositoryFactory implements a.a.b_2<ServerInfoRepositoryImpl> {
  private final javax.a.a_2<f_2> gsonProvider;

  private final javax.a.a_2<PrefsStore> storageProvider;

  public ServerInfoRepositoryFactory(javax.a.a_2<f_2> gsonProvider,
      javax.a.a_2<PrefsStore> storageProvider) {
    this.gsonProvider = gsonProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public ServerInfoRepositoryImpl get() {
    return createServerInfoRepository(gsonProvider, storageProvider);
  }

  public static ServerInfoRepositoryImpl createServerInfoRepository(
      javax.a.a_2<f_2> gsonProvider, javax.a.a_2<PrefsStore> storageProvider) {
    return new ServerInfoRepositoryImpl(gsonProvider.get(), storageProvider.get());
  }

  public static ServerInfoRepositoryFactory create(javax.a.a_2<f_2> gsonProvider,
      javax.a.a_2<PrefsStore> storageProvider) {
    return new ServerInfoRepositoryFactory(gsonProvider, storageProvider);
  }
}
