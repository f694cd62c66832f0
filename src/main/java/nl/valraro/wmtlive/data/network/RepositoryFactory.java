/*
 * Dagger factory that binds the RemoteService interface to RemoteStreamRepository: it takes the
 * repository from its provider and returns it through NetworkModule.provideRepository, which hands
 * back the same object.
 */
package nl.valraro.wmtlive.data.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import nl.valraro.wmtlive.api.RemoteService;
import nl.valraro.wmtlive.data.remote.RemoteStreamRepository;

public final class RepositoryFactory implements Factory<RemoteService> {
	private NetworkModule module;
	private Provider<RemoteStreamRepository> repositoryProvider;

	public RepositoryFactory(NetworkModule module, Provider<RemoteStreamRepository> repositoryProvider) {
		this.module = module;
		this.repositoryProvider = repositoryProvider;
	}

	public static RepositoryFactory create(NetworkModule module, Provider<RemoteStreamRepository> repositoryProvider) {
		return new RepositoryFactory(module, repositoryProvider);
	}

	@Override
	public RemoteService get() {
		// Each call resolves the repository provider again, so the instance returned is whatever
		// that provider yields.
		return provideRepository(module, repositoryProvider);
	}

	public static RemoteService provideRepository(
			NetworkModule instance, Provider<RemoteStreamRepository> repositoryProvider) {
		return provideRepository(instance, repositoryProvider.get());
	}

	public static RemoteService provideRepository(
			NetworkModule instance, RemoteStreamRepository repository) {
		// Throws NullPointerException with this message if the provider gave null, since the
		// module returns its argument unchanged.
		return Preconditions.checkNotNull(
				instance.provideRepository(repository),
				"Cannot return null from a non-@Nullable @Provides method");
	}

	public RemoteService provideRepository() {
		return provideRepository(module, repositoryProvider);
	}
}
