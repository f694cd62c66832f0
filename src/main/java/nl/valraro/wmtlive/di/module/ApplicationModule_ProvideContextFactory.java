/*
 * Dagger factory that turns an ApplicationModule into a Context provider; get calls the module
 * each time through the static methods, which reject a null result.
 */
package nl.valraro.wmtlive.di.module;

import dagger.internal.Preconditions;

import android.content.Context;

public final class ApplicationModule_ProvideContextFactory implements dagger.internal.Factory<Context> {
  private final ApplicationModule module;

  /**
   * Stores the module unchecked; a null module throws NullPointerException only at get.
   */
  public ApplicationModule_ProvideContextFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static Context provideContext(ApplicationModule instance) {
    return provideNonNullContext(instance);
  }

  public static ApplicationModule_ProvideContextFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideContextFactory(module);
  }

  public static Context provideNonNullContext(ApplicationModule instance) {
    // The module's result goes through Preconditions.checkNotNull with the non-null contract message, since
    // provideContext is not marked nullable.
    return Preconditions.checkNotNull(instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
