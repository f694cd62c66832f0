/*
 * Dagger factory that builds a new VideoUploaderImpl on each get(), taking a WorkDataManager from
 * the injected provider at that moment.
 */
package nl.valraro.wmtlive.data.local.work;

public final class VideoUploaderFactory implements dagger.internal.Factory<VideoUploaderImpl> {
  private final javax.inject.Provider<WorkDataManager> workDataManagerProvider;

  public VideoUploaderFactory(javax.inject.Provider<WorkDataManager> workDataManagerProvider) {
    this.workDataManagerProvider = workDataManagerProvider;
  }

  @Override
  public VideoUploaderImpl get() {
    return newInstance(workDataManagerProvider);
  }

  /**
   * The provider's get() runs on every call, so how long a WorkDataManager lives depends on that
   * provider's scope; this factory caches nothing.
   */
  public static VideoUploaderImpl newInstance(javax.inject.Provider<WorkDataManager> workDataManagerProvider) {
    return new VideoUploaderImpl(workDataManagerProvider.get());
  }

  public static VideoUploaderFactory create(javax.inject.Provider<WorkDataManager> workDataManagerProvider) {
    return new VideoUploaderFactory(workDataManagerProvider);
  }
}
