package nl.valraro.wmtlive.data.preferences;

import android.content.Context;

/**
 * Creates a new repository on every get(); nothing is cached here.
 */
public final class SharedPreferencesRepositoryFactory implements a.a.b_2<SharedPreferencesRepository> {
  private final javax.a.a_2<Context> contextProvider;

  public SharedPreferencesRepositoryFactory(javax.a.a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferencesRepository get() {
    return newInstance(contextProvider);
  }

  public static SharedPreferencesRepository newInstance(javax.a.a_2<Context> contextProvider) {
    // The context is read from the provider once for each instance, at construction time.
    return new SharedPreferencesRepository(contextProvider.get());
  }

  public static SharedPreferencesRepositoryFactory create(javax.a.a_2<Context> contextProvider) {
    return new SharedPreferencesRepositoryFactory(contextProvider);
  }
}
