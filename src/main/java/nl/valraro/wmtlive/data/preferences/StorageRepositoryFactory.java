/*
 * Dagger factory for the PrefsStore binding; each get() fetches a SharedPreferencesRepository from
 * its provider and routes it through StorageModule.provideStorageRepository, which hands it back
 * as the interface.
 */
package nl.valraro.wmtlive.data.preferences;

import nl.valraro.wmtlive.api.PrefsStore;

public final class StorageRepositoryFactory implements dagger.internal.Factory<PrefsStore> {
  private final nl.valraro.wmtlive.data.preferences.StorageModule module;

  private final javax.inject.Provider<nl.valraro.wmtlive.data.preferences.SharedPreferencesRepository> repositoryProvider;

  public StorageRepositoryFactory(nl.valraro.wmtlive.data.preferences.StorageModule module, javax.inject.Provider<SharedPreferencesRepository> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PrefsStore get() {
    return provideInstance(module, repositoryProvider);
  }

  /**
   * Resolves the repository provider on every call; this factory holds no instance of its own, so
   * reuse depends on the provider's scope.
   */
  public static PrefsStore provideInstance(nl.valraro.wmtlive.data.preferences.StorageModule module, javax.inject.Provider<SharedPreferencesRepository> repositoryProvider) {
    return provideStorageRepository(module, repositoryProvider.get());
  }

  public static PrefsStore provideStorageRepository(nl.valraro.wmtlive.data.preferences.StorageModule module, SharedPreferencesRepository repository) {
    // checkNotNull turns a null module result into a NullPointerException with this message,
    // keeping the PrefsStore binding non-null at every injection site.
    return dagger.internal.Preconditions.checkNotNull(module.provideStorageRepository(repository), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static nl.valraro.wmtlive.data.preferences.StorageRepositoryFactory create(nl.valraro.wmtlive.data.preferences.StorageModule module, javax.inject.Provider<SharedPreferencesRepository> repositoryProvider) {
    return new nl.valraro.wmtlive.data.preferences.StorageRepositoryFactory(module, repositoryProvider);
  }
}
