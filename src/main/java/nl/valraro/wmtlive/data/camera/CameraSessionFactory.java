package nl.valraro.wmtlive.data.camera;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a CameraPreviewSource from a CameraDataManager provider, whatever the class name
 * suggests.
 */
public final class CameraSessionFactory implements Factory<CameraPreviewSource> {
   private final Provider<CameraDataManager> cameraSessionProvider;

   @Override
   public CameraPreviewSource get() {
      return newInstance(this.cameraSessionProvider);
   }

   public static CameraSessionFactory create(Provider<CameraDataManager> cameraSessionProvider) {
      return new CameraSessionFactory(cameraSessionProvider);
   }

   public static CameraPreviewSource newInstance(Provider<CameraDataManager> cameraSessionProvider) {
      // A fresh CameraPreviewSource is created on every call.
      return new CameraPreviewSource(cameraSessionProvider.get());
   }

   public CameraSessionFactory(Provider<CameraDataManager> cameraSessionProvider) {
      this.cameraSessionProvider = cameraSessionProvider;
   }
}
