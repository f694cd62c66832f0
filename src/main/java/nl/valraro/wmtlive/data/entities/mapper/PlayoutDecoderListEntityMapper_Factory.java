/*
 * Dagger factory for PlayoutDecoderListEntityMapper: create() returns one shared factory object,
 * and every get() builds a new mapper through provideInstance.
 */
package nl.valraro.wmtlive.data.entities.mapper;

import dagger.internal.Factory;

public final class PlayoutDecoderListEntityMapper_Factory
    implements Factory<PlayoutDecoderListEntityMapper> {
  private static final PlayoutDecoderListEntityMapper_Factory INSTANCE =
      new PlayoutDecoderListEntityMapper_Factory();

  public static PlayoutDecoderListEntityMapper_Factory create() {
    return INSTANCE;
  }

  public static PlayoutDecoderListEntityMapper newPlayoutDecoderListEntityMapper() {
    return new PlayoutDecoderListEntityMapper();
  }

  /**
   * No mapper is cached; the mapper holds no fields, so a fresh one per call costs only the
   * allocation.
   */
  public static PlayoutDecoderListEntityMapper provideInstance() {
    return new PlayoutDecoderListEntityMapper();
  }

  @Override
  public PlayoutDecoderListEntityMapper get() {
    return provideInstance();
  }
}
