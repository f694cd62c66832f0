package nl.valraro.wmtlive.data.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import nl.valraro.wmtlive.data.repository.ServerInfoRepositoryImpl;
import nl.valraro.wmtlive.api.CameraSession;

/**
 * Dagger factory that binds ServerInfoRepositoryImpl to the CameraSession interface via
 * ServiceModule.
 */
public final class CameraModuleSessionFactory implements Factory<CameraSession> {
   private final ServiceModule module;
   private final Provider<ServerInfoRepositoryImpl> sessionSourceProvider;

   @Override
   public CameraSession get() {
      return provideSessionFromProvider(this.module, this.sessionSourceProvider);
   }

   public static CameraSession provideSessionFromProvider(ServiceModule module, Provider<ServerInfoRepositoryImpl> sessionSourceProvider) {
      // The repository comes from its provider on each get(), so sharing depends on that
      // provider's scope.
      return provideSession(module, sessionSourceProvider.get());
   }

   public static CameraSession provideSession(ServiceModule module, ServerInfoRepositoryImpl sessionStore) {
      // The module must not return null; a null result throws here.
      return Preconditions.checkNotNull(module.provideSession(sessionStore), "Cannot return null from a non-@Nullable @Provides method");
   }

   public static CameraModuleSessionFactory create(ServiceModule module, Provider<ServerInfoRepositoryImpl> sessionSourceProvider) {
      return new CameraModuleSessionFactory(module, sessionSourceProvider);
   }

   public CameraModuleSessionFactory(ServiceModule module, Provider<ServerInfoRepositoryImpl> sessionSourceProvider) {
      this.module = module;
      this.sessionSourceProvider = sessionSourceProvider;
   }
}
