/*
 * Dagger factory that builds a new SharedPreferencesRepository on each get() from the Context its
 * provider returns at call time.
 */
package nl.valraro.wmtlive.data.preferences;

import android.content.Context;

public final class SharedPreferencesRepositoryFactory implements dagger.internal.Factory<SharedPreferencesRepository> {
  private final javax.inject.Provider<Context> contextProvider;

  public SharedPreferencesRepositoryFactory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferencesRepository get() {
    return newInstance(contextProvider);
  }

  /**
   * Every instance opens the same named preferences file, so separately built repositories see one
   * another's writes.
   */
  public static SharedPreferencesRepository newInstance(javax.inject.Provider<Context> contextProvider) {
    return new SharedPreferencesRepository(contextProvider.get());
  }

  public static SharedPreferencesRepositoryFactory create(javax.inject.Provider<Context> contextProvider) {
    return new SharedPreferencesRepositoryFactory(contextProvider);
  }
}
