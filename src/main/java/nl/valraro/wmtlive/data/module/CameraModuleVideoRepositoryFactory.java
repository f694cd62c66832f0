/*
 * Builds a VideoRepository each time get() runs by fetching a VideoRepositoryImpl from the
 * injected provider and passing it through ServiceModule.provideVideoRepository, which decides the
 * instance returned. Both static methods follow the same steps as the server-info factory.
 */
package nl.valraro.wmtlive.data.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import nl.valraro.wmtlive.data.repository.VideoRepositoryImpl;
import nl.valraro.wmtlive.api.VideoRepository;

/**
 * Dagger factory that binds VideoRepositoryImpl to the VideoRepository interface via ServiceModule.
 */
public final class CameraModuleVideoRepositoryFactory implements Factory<VideoRepository> {
	private final ServiceModule module;
	private final Provider<VideoRepositoryImpl> repositoryProvider;

	@Override
	public VideoRepository get() {
		return provideVideoRepositoryFromProvider(this.module, this.repositoryProvider);
	}

	public static VideoRepository provideVideoRepositoryFromProvider(ServiceModule module, Provider<VideoRepositoryImpl> repositoryProvider) {
		// Any scoping or caching comes from the provider given to create or the constructor, not
		// from this factory.
		return provideVideoRepository(module, repositoryProvider.get());
	}

	public static VideoRepository provideVideoRepository(ServiceModule module, VideoRepositoryImpl repository) {
		// A null from provideVideoRepository throws a NullPointerException with this message.
		return Preconditions.checkNotNull(module.provideVideoRepository(repository), "Cannot return null from a non-@Nullable @Provides method");
	}

	/**
	 * Neither create nor the constructor checks its arguments, so a null module or provider fails
	 * only at the first get().
	 */
	public static CameraModuleVideoRepositoryFactory create(ServiceModule module, Provider<VideoRepositoryImpl> repositoryProvider) {
		return new CameraModuleVideoRepositoryFactory(module, repositoryProvider);
	}

	public CameraModuleVideoRepositoryFactory(ServiceModule module, Provider<VideoRepositoryImpl> repositoryProvider) {
		this.module = module;
		this.repositoryProvider = repositoryProvider;
	}
}
