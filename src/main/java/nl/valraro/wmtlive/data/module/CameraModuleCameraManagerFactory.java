/*
 * Dagger factory that supplies a CameraManager by calling ServiceModule.provideCameraManager with
 * a Context drawn from the provider on each get. The result is null-checked, so a module that
 * returns null makes get throw a NullPointerException with the given message. create builds the
 * factory; the static provide methods let callers obtain the value without one.
 */
package nl.valraro.wmtlive.data.module;

import android.content.Context;
import android.hardware.camera2.CameraManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CameraModuleCameraManagerFactory implements Factory<CameraManager> {
   private final ServiceModule module;
   private final Provider<Context> contextProvider;

   @Override
   public CameraManager get() {
      return provideCameraManagerFromProvider(this.module, this.contextProvider);
   }

   public static CameraManager provideCameraManagerFromProvider(ServiceModule module, Provider<Context> contextProvider) {
      return provideCameraManager(module, contextProvider.get());
   }

   public static CameraManager provideCameraManager(ServiceModule module, Context context) {
      return Preconditions.checkNotNull(module.provideCameraManager(context), "Cannot return null from a non-@Nullable @Provides method");
   }

   public static CameraModuleCameraManagerFactory create(ServiceModule module, Provider<Context> contextProvider) {
      return new CameraModuleCameraManagerFactory(module, contextProvider);
   }

   public CameraModuleCameraManagerFactory(ServiceModule module, Provider<Context> contextProvider) {
      this.module = module;
      this.contextProvider = contextProvider;
   }
}
