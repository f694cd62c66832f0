package nl.valraro.wmtlive.data.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import nl.valraro.wmtlive.data.repository.VideoRepositoryImpl;
import nl.valraro.wmtlive.api.ItemStore;

/**
 * Dagger factory that binds VideoRepositoryImpl to the ItemStore interface via ServiceModule.
 */
public final class CameraModuleItemStoreFactory implements Factory<ItemStore> {
	private final ServiceModule module;
	private final Provider<VideoRepositoryImpl> itemStoreSourceProvider;

	@Override
	public ItemStore get() {
		return provideItemStoreFromProvider(this.module, this.itemStoreSourceProvider);
	}

	public static ItemStore provideItemStoreFromProvider(ServiceModule module, Provider<VideoRepositoryImpl> itemStoreSourceProvider) {
		// The repository is requested from its provider on every get().
		return provideItemStore(module, itemStoreSourceProvider.get());
	}

	public static ItemStore provideItemStore(ServiceModule module, VideoRepositoryImpl repository) {
		// A null from provideItemStore throws a NullPointerException with this message.
		return Preconditions.checkNotNull(module.provideItemStore(repository), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static CameraModuleItemStoreFactory create(ServiceModule module, Provider<VideoRepositoryImpl> itemStoreSourceProvider) {
		return new CameraModuleItemStoreFactory(module, itemStoreSourceProvider);
	}

	public CameraModuleItemStoreFactory(ServiceModule module, Provider<VideoRepositoryImpl> itemStoreSourceProvider) {
		this.module = module;
		this.itemStoreSourceProvider = itemStoreSourceProvider;
	}
}
