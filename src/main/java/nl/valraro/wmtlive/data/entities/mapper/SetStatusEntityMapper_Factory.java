/*
 * Dagger factory for SetStatusEntityMapper: create() returns a single shared factory object, and
 * every get() yields a newly built mapper.
 */
package nl.valraro.wmtlive.data.entities.mapper;

import dagger.internal.Factory;

public final class SetStatusEntityMapper_Factory implements Factory<SetStatusEntityMapper> {
  private static final SetStatusEntityMapper_Factory INSTANCE =
      new SetStatusEntityMapper_Factory();

  public static SetStatusEntityMapper_Factory create() {
    return INSTANCE;
  }

  public static SetStatusEntityMapper newSetStatusEntityMapper() {
    return new SetStatusEntityMapper();
  }

  /**
   * The mapper has no fields, so creating one per call gives identical behaviour.
   */
  public static SetStatusEntityMapper provideInstance() {
    return new SetStatusEntityMapper();
  }

  @Override
  public SetStatusEntityMapper get() {
    return provideInstance();
  }
}
