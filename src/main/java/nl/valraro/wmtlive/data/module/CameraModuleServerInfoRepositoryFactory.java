/*
 * Supplies a ServerInfoRepository each time get() runs: it asks the injected provider for a
 * ServerInfoRepositoryImpl, hands it to ServiceModule.provideServerInfoRepository and returns the
 * module's result. The static methods let generated code enter that chain with or without a
 * factory instance or a provider.
 */
package nl.valraro.wmtlive.data.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import nl.valraro.wmtlive.data.repository.ServerInfoRepositoryImpl;
import nl.valraro.wmtlive.api.ServerInfoRepository;

/**
 * Dagger factory that binds ServerInfoRepositoryImpl to the ServerInfoRepository interface via
 * ServiceModule.
 */
public final class CameraModuleServerInfoRepositoryFactory implements Factory<ServerInfoRepository> {
   private final ServiceModule module;
   private final Provider<ServerInfoRepositoryImpl> repositoryProvider;

   @Override
   public ServerInfoRepository get() {
      return provideServerInfoRepositoryFromProvider(this.module, this.repositoryProvider);
   }

   public static ServerInfoRepository provideServerInfoRepositoryFromProvider(ServiceModule module, Provider<ServerInfoRepositoryImpl> repositoryProvider) {
      // Calls repositoryProvider.get() on every request, so whether each call yields a new
      // instance depends on that provider's scope.
      return provideServerInfoRepository(module, repositoryProvider.get());
   }

   public static ServerInfoRepository provideServerInfoRepository(ServiceModule module, ServerInfoRepositoryImpl repository) {
      // A null from the module makes checkNotNull throw a NullPointerException with this message,
      // so get() never returns null.
      return Preconditions.checkNotNull(module.provideServerInfoRepository(repository), "Cannot return null from a non-@Nullable @Provides method");
   }

   public static CameraModuleServerInfoRepositoryFactory create(ServiceModule module, Provider<ServerInfoRepositoryImpl> repositoryProvider) {
      return new CameraModuleServerInfoRepositoryFactory(module, repositoryProvider);
   }

   public CameraModuleServerInfoRepositoryFactory(ServiceModule module, Provider<ServerInfoRepositoryImpl> repositoryProvider) {
      this.module = module;
      this.repositoryProvider = repositoryProvider;
   }
}
