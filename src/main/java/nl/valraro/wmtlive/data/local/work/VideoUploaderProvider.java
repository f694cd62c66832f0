/*
 * Dagger factory for the VideoUploader binding; each get() asks the provider for a fresh
 * VideoUploaderImpl and routes it through WorkModule.provideUploader, keeping no instance between
 * calls.
 */
package nl.valraro.wmtlive.data.local.work;

import nl.valraro.wmtlive.api.VideoUploader;

/**
 * Produces the VideoUploader binding: a VideoUploaderImpl from its provider, passed through the
 * module so callers see only the interface.
 */
public final class VideoUploaderProvider implements dagger.internal.Factory<VideoUploader> {
  private final WorkModule module;

  private final javax.inject.Provider<nl.valraro.wmtlive.data.local.work.VideoUploaderImpl> uploaderProvider;

  public VideoUploaderProvider(WorkModule module, javax.inject.Provider<VideoUploaderImpl> uploaderProvider) {
    this.module = module;
    this.uploaderProvider = uploaderProvider;
  }

  @Override
  public VideoUploader get() {
    return provideInstance(module, uploaderProvider);
  }

  /**
   * Resolves the provider first, then delegates to provideUploader, so the null check there
   * applies to what the module returns.
   */
  public static VideoUploader provideInstance(WorkModule module, javax.inject.Provider<VideoUploaderImpl> uploaderProvider) {
    return provideUploader(module, uploaderProvider.get());
  }

  public static VideoUploader provideUploader(WorkModule module, VideoUploaderImpl uploader) {
    // checkNotNull throws a NullPointerException with this message if the module returns null, so
    // every injection site receives a non-null uploader.
    return dagger.internal.Preconditions.checkNotNull(module.provideUploader(uploader), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static VideoUploaderProvider create(WorkModule module, javax.inject.Provider<VideoUploaderImpl> uploaderProvider) {
    return new VideoUploaderProvider(module, uploaderProvider);
  }
}
