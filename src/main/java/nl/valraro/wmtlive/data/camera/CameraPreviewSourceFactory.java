/*
 * Dagger factory for CameraPreviewSource: get() hands the stored provider to newInstance, which
 * asks it for one CameraDataManager per call and wraps it, so whether sources share a manager
 * depends on that provider's scope.
 */
package nl.valraro.wmtlive.data.camera;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a CameraPreviewSource from a CameraDataManager provider.
 */
public final class CameraPreviewSourceFactory implements Factory<CameraPreviewSource> {
   private final Provider<CameraDataManager> cameraDataManagerProvider;

   @Override
   public CameraPreviewSource get() {
      return newInstance(this.cameraDataManagerProvider);
   }

   /**
    * Static twin of the constructor; the provider is only asked for a manager later, when get()
    * runs.
    */
   public static CameraPreviewSourceFactory create(Provider<CameraDataManager> cameraDataManagerProvider) {
      return new CameraPreviewSourceFactory(cameraDataManagerProvider);
   }

   public static CameraPreviewSource newInstance(Provider<CameraDataManager> cameraDataManagerProvider) {
      // A fresh CameraPreviewSource is created on every call.
      return new CameraPreviewSource(cameraDataManagerProvider.get());
   }

   public CameraPreviewSourceFactory(Provider<CameraDataManager> cameraDataManagerProvider) {
      this.cameraDataManagerProvider = cameraDataManagerProvider;
   }
}
