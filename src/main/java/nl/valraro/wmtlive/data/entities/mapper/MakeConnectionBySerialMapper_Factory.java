/*
 * Dagger factory for MakeConnectionBySerialMapper: create() returns a single shared factory
 * object, and get() builds a new mapper each time.
 */
package nl.valraro.wmtlive.data.entities.mapper;

import dagger.internal.Factory;

public final class MakeConnectionBySerialMapper_Factory implements Factory<MakeConnectionBySerialMapper> {
  /**
   * The factory has no fields of its own, so one object serves every caller.
   */
  private static final MakeConnectionBySerialMapper_Factory INSTANCE =
      new MakeConnectionBySerialMapper_Factory();

  public static MakeConnectionBySerialMapper_Factory create() {
    return INSTANCE;
  }

  public static MakeConnectionBySerialMapper newMakeConnectionBySerialMapper() {
    return new MakeConnectionBySerialMapper();
  }

  public static MakeConnectionBySerialMapper provideInstance() {
    return new MakeConnectionBySerialMapper();
  }

  @Override
  public MakeConnectionBySerialMapper get() {
    return provideInstance();
  }
}
