/*
 * Dagger factory for AuthTokenEntityMapper: create() hands out one shared factory object, and each
 * get() builds a new mapper.
 */
package nl.valraro.wmtlive.data.entities.mapper;

import dagger.internal.Factory;

public final class AuthTokenEntityMapper_Factory implements Factory<AuthTokenEntityMapper> {
  private static final AuthTokenEntityMapper_Factory INSTANCE =
      new AuthTokenEntityMapper_Factory();

  public static AuthTokenEntityMapper_Factory create() {
    return INSTANCE;
  }

  public static AuthTokenEntityMapper newAuthTokenEntityMapper() {
    return new AuthTokenEntityMapper();
  }

  /**
   * A new mapper is built on each call rather than cached; the mapper has no fields, so instances
   * are interchangeable.
   */
  public static AuthTokenEntityMapper provideInstance() {
    return new AuthTokenEntityMapper();
  }

  @Override
  public AuthTokenEntityMapper get() {
    return provideInstance();
  }
}
