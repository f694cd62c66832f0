/*
 * Dagger factory that builds a fresh CameraDataManager on each get, taking the CameraManager from
 * the provider at that moment. create wraps a provider in a factory, and newInstance lets callers
 * build directly from a provider.
 */
package nl.valraro.wmtlive.data.camera;

import android.hardware.camera2.CameraManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CameraDataManagerFactory implements Factory<CameraDataManager> {
   private final Provider<CameraManager> cameraManagerProvider;

   @Override
   public CameraDataManager get() {
      return newInstance(this.cameraManagerProvider);
   }

   public static CameraDataManagerFactory create(Provider<CameraManager> cameraManagerProvider) {
      return new CameraDataManagerFactory(cameraManagerProvider);
   }

   public static CameraDataManager newInstance(Provider<CameraManager> cameraManagerProvider) {
      // The provider is queried here, at build time, not when the factory is created.
      return new CameraDataManager(cameraManagerProvider.get());
   }

   public CameraDataManagerFactory(Provider<CameraManager> cameraManagerProvider) {
      this.cameraManagerProvider = cameraManagerProvider;
   }
}
