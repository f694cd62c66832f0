/*
 * Dagger factory that exposes a CameraPreviewSource as the PreviewInfoSource interface. On each
 * get it takes a CameraPreviewSource from its provider and hands it to
 * ServiceModule.providePreviewSource, so whatever that module method returns is what callers of
 * PreviewInfoSource receive. create builds the factory, and the static methods let callers skip
 * it.
 */
package nl.valraro.wmtlive.data.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import nl.valraro.wmtlive.data.camera.CameraPreviewSource;
import nl.valraro.wmtlive.api.PreviewInfoSource;

public final class CameraModulePreviewSourceFactory implements Factory<PreviewInfoSource> {
   private final ServiceModule module;
   private final Provider<CameraPreviewSource> cameraPreviewSourceProvider;

   @Override
   public PreviewInfoSource get() {
      return providePreviewSourceFromProvider(this.module, this.cameraPreviewSourceProvider);
   }

   public static PreviewInfoSource providePreviewSourceFromProvider(ServiceModule module, Provider<CameraPreviewSource> cameraPreviewSourceProvider) {
      return providePreviewSource(module, cameraPreviewSourceProvider.get());
   }

   public static PreviewInfoSource providePreviewSource(ServiceModule module, CameraPreviewSource cameraPreviewSource) {
      // A null result from the module throws a NullPointerException here instead of being
      // injected.
      return Preconditions.checkNotNull(module.providePreviewSource(cameraPreviewSource), "Cannot return null from a non-@Nullable @Provides method");
   }

   public static CameraModulePreviewSourceFactory create(ServiceModule module, Provider<CameraPreviewSource> cameraPreviewSourceProvider) {
      return new CameraModulePreviewSourceFactory(module, cameraPreviewSourceProvider);
   }

   public CameraModulePreviewSourceFactory(ServiceModule module, Provider<CameraPreviewSource> cameraPreviewSourceProvider) {
      this.module = module;
      this.cameraPreviewSourceProvider = cameraPreviewSourceProvider;
   }
}
