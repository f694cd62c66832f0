/*
 * Dagger factory for InitMobileStreamMapper: create() returns one shared factory object, and each
 * get() yields a fresh mapper.
 */
package nl.valraro.wmtlive.data.entities.mapper;

import dagger.internal.Factory;

public final class InitMobileStreamMapper_Factory implements Factory<InitMobileStreamMapper> {
  private static final InitMobileStreamMapper_Factory INSTANCE =
      new InitMobileStreamMapper_Factory();

  public static InitMobileStreamMapper_Factory create() {
    return INSTANCE;
  }

  /**
   * newInitMobileStreamMapper and provideInstance both just call the constructor, and get() goes
   * through provideInstance.
   */
  public static InitMobileStreamMapper newInitMobileStreamMapper() {
    return new InitMobileStreamMapper();
  }

  public static InitMobileStreamMapper provideInstance() {
    return new InitMobileStreamMapper();
  }

  @Override
  public InitMobileStreamMapper get() {
    return provideInstance();
  }
}
