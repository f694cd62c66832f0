/*
 * Dagger factory for ServerInfoEntityMapper: create() returns one shared factory object, and get()
 * builds a new mapper on each call.
 */
package nl.valraro.wmtlive.data.entities.mapper;

import dagger.internal.Factory;

public final class ServerInfoEntityMapper_Factory implements Factory<ServerInfoEntityMapper> {
  private static final ServerInfoEntityMapper_Factory INSTANCE = new ServerInfoEntityMapper_Factory();

  public static ServerInfoEntityMapper_Factory create() {
    return INSTANCE;
  }

  public static ServerInfoEntityMapper newServerInfoEntityMapper() {
    return new ServerInfoEntityMapper();
  }

  /**
   * Both static builders and get() end in the plain constructor.
   */
  public static ServerInfoEntityMapper provideInstance() {
    return new ServerInfoEntityMapper();
  }

  @Override
  public ServerInfoEntityMapper get() {
    return provideInstance();
  }
}
