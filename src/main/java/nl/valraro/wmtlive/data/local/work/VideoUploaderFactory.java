package nl.valraro.wmtlive.data.local.work;

/**
 * Creates a new uploader on every get(). The manager comes from its provider on each call, so
 * scoping decides whether they are shared.
 */
public final class VideoUploaderFactory implements a.a.b_2<VideoUploaderImpl> {
  private final javax.a.a_2<WorkDataManager> workDataManagerProvider;

  public VideoUploaderFactory(javax.a.a_2<WorkDataManager> workDataManagerProvider) {
    this.workDataManagerProvider = workDataManagerProvider;
  }

  @Override
  public VideoUploaderImpl get() {
    return newInstance(workDataManagerProvider);
  }

  public static VideoUploaderImpl newInstance(javax.a.a_2<WorkDataManager> workDataManagerProvider) {
    return new VideoUploaderImpl(workDataManagerProvider.get());
  }

  public static VideoUploaderFactory create(javax.a.a_2<WorkDataManager> workDataManagerProvider) {
    return new VideoUploaderFactory(workDataManagerProvider);
  }
}
