/*
 * Dagger factory that supplies a ContentResolver by passing a Context from the provider to
 * ServiceModule.provideContentResolver each time get is called. create builds the factory, and the
 * two static methods let callers resolve the value with either a provider or a plain Context.
 */
package nl.valraro.wmtlive.data.module;

import android.content.ContentResolver;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CameraModuleContentResolverFactory implements Factory<ContentResolver> {
   private final ServiceModule module;
   private final Provider<Context> contextProvider;

   @Override
   public ContentResolver get() {
      return provideContentResolverFromProvider(this.module, this.contextProvider);
   }

   public static ContentResolver provideContentResolverFromProvider(ServiceModule module, Provider<Context> contextProvider) {
      return provideContentResolver(module, contextProvider.get());
   }

   public static ContentResolver provideContentResolver(ServiceModule module, Context context) {
      // A null from the module is turned into a NullPointerException with this message, so
      // injected classes never receive null.
      return Preconditions.checkNotNull(module.provideContentResolver(context), "Cannot return null from a non-@Nullable @Provides method");
   }

   public static CameraModuleContentResolverFactory create(ServiceModule module, Provider<Context> contextProvider) {
      return new CameraModuleContentResolverFactory(module, contextProvider);
   }

   public CameraModuleContentResolverFactory(ServiceModule module, Provider<Context> contextProvider) {
      this.module = module;
      this.contextProvider = contextProvider;
   }
}
