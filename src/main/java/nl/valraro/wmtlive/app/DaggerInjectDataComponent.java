/*
 * Builds a smaller graph that exposes only the remote service and the server-info repository, with
 * the same network, mapper and storage wiring as DaggerInjectComponent but no camera, video or
 * work objects. The Builder requires an ApplicationModule and defaults the rest; initialize wires
 * the providers once, getDataSource returns the memoized repository and getRepository builds a
 * fresh RemoteService per call. A graph built from this class has its own memoized objects,
 * separate from those of any other component.
 */
package nl.valraro.wmtlive.app;

import android.content.Context;

import com.google.gson.Gson;

import retrofit2.Retrofit;

import nl.valraro.wmtlive.data.module.CameraModuleServerInfoRepositoryFactory;
import nl.valraro.wmtlive.data.module.ServiceModule;
import nl.valraro.wmtlive.data.network.Api;
import nl.valraro.wmtlive.data.network.ApiFactory;
import nl.valraro.wmtlive.data.network.GsonFactory;
import nl.valraro.wmtlive.data.network.HttpCacheFactory;
import nl.valraro.wmtlive.data.network.NetworkModule;
import nl.valraro.wmtlive.data.network.OkHttpClientFactory;
import nl.valraro.wmtlive.data.network.RepositoryFactory;
import nl.valraro.wmtlive.data.network.RetrofitFactory;
import nl.valraro.wmtlive.data.preferences.SharedPreferencesRepositoryFactory;
import nl.valraro.wmtlive.data.preferences.StorageModule;
import nl.valraro.wmtlive.data.preferences.StorageRepositoryFactory;
import nl.valraro.wmtlive.data.entities.mapper.AuthTokenEntityMapper;
import nl.valraro.wmtlive.data.entities.mapper.AuthTokenEntityMapper_Factory;
import nl.valraro.wmtlive.data.entities.mapper.InitMobileStreamMapper;
import nl.valraro.wmtlive.data.entities.mapper.InitMobileStreamMapper_Factory;
import nl.valraro.wmtlive.data.entities.mapper.PlayoutDecoderListEntityMapper;
import nl.valraro.wmtlive.data.entities.mapper.PlayoutDecoderListEntityMapper_Factory;
import nl.valraro.wmtlive.data.entities.mapper.ServerInfoEntityMapper;
import nl.valraro.wmtlive.data.entities.mapper.ServerInfoEntityMapper_Factory;
import nl.valraro.wmtlive.data.entities.mapper.SetStatusEntityMapper;
import nl.valraro.wmtlive.data.entities.mapper.SetStatusEntityMapper_Factory;
import nl.valraro.wmtlive.data.remote.RemoteStreamRepository;
import nl.valraro.wmtlive.data.repository.ServerInfoRepositoryFactory;
import nl.valraro.wmtlive.di.module.ApplicationModule;
import nl.valraro.wmtlive.di.module.ApplicationModule_ProvideContextFactory;
import nl.valraro.wmtlive.api.ServerInfoRepository;
import nl.valraro.wmtlive.api.RemoteService;

import okhttp3.OkHttpClient;

public final class DaggerInjectDataComponent implements InjectDataComponent {
    private javax.inject.Provider<Context> contextProvider;
    /**
     * Read by getRepository after construction, so initialize stores it from the builder first.
     */
    private NetworkModule networkModule;
    private javax.inject.Provider<Gson> gsonProvider;
    private javax.inject.Provider<okhttp3.Cache> cacheProvider;
    private javax.inject.Provider<OkHttpClient> okHttpClientProvider;
    private javax.inject.Provider<Retrofit> retrofitProvider;
    private javax.inject.Provider<Api> apiProvider;
    private javax.inject.Provider<ServerInfoEntityMapper> serverInfoMapperProvider;
    private javax.inject.Provider<AuthTokenEntityMapper> authTokenMapperProvider;
    private javax.inject.Provider<PlayoutDecoderListEntityMapper> playoutDecoderListMapperProvider;
    private javax.inject.Provider<InitMobileStreamMapper> initMobileStreamMapperProvider;
    private javax.inject.Provider<SetStatusEntityMapper> setStatusMapperProvider;
    private SharedPreferencesRepositoryFactory sharedPreferencesRepositoryFactory;
    private StorageRepositoryFactory storageRepositoryFactory;
    private ServerInfoRepositoryFactory serverInfoRepositoryFactory;
    /**
     * The only memoized object getDataSource exposes; the preference and storage factories above
     * exist just to build it.
     */
    private javax.inject.Provider<ServerInfoRepository> serverInfoRepositoryProvider;

    /**
     * Private; reached only through Builder.build, which has already filled every module field.
     */
    private DaggerInjectDataComponent(DaggerInjectDataComponent.Builder builder) {
        this.initialize(builder);
    }

    /**
     * Each Builder, once built, produces an independent graph.
     */
    public static DaggerInjectDataComponent.Builder builder() {
        return new DaggerInjectDataComponent.Builder();
    }

    /**
     * Same order rule as DaggerInjectComponent: each field must be assigned before a later factory
     * reads it. The server-info repository at the end needs the storage and server-info chain above it.
     */
    private void initialize(DaggerInjectDataComponent.Builder builder) {
        this.networkModule = builder.networkModule;
        this.gsonProvider = dagger.internal.DoubleCheck.provider(GsonFactory.create(builder.networkModule));
        // The HTTP cache, the HTTP client and shared preferences below all read this provider, so
        // it must precede all three.
        this.contextProvider = dagger.internal.DoubleCheck.provider(ApplicationModule_ProvideContextFactory.create(builder.applicationModule));
        this.cacheProvider = dagger.internal.DoubleCheck.provider(HttpCacheFactory.create(builder.networkModule, this.contextProvider));
        this.okHttpClientProvider = dagger.internal.DoubleCheck.provider(OkHttpClientFactory.create(builder.networkModule, this.cacheProvider, this.contextProvider));
        this.retrofitProvider = dagger.internal.DoubleCheck.provider(RetrofitFactory.create(builder.networkModule, this.gsonProvider, this.okHttpClientProvider));
        this.apiProvider = dagger.internal.DoubleCheck.provider(ApiFactory.create(builder.networkModule, this.retrofitProvider));
        // The mappers take no inputs; each is memoized and reused by every RemoteStreamRepository
        // this graph builds.
        this.serverInfoMapperProvider = dagger.internal.DoubleCheck.provider(ServerInfoEntityMapper_Factory.create());
        this.authTokenMapperProvider = dagger.internal.DoubleCheck.provider(AuthTokenEntityMapper_Factory.create());
        this.playoutDecoderListMapperProvider = dagger.internal.DoubleCheck.provider(PlayoutDecoderListEntityMapper_Factory.create());
        this.initMobileStreamMapperProvider = dagger.internal.DoubleCheck.provider(InitMobileStreamMapper_Factory.create());
        this.setStatusMapperProvider = dagger.internal.DoubleCheck.provider(SetStatusEntityMapper_Factory.create());
        // This Builder has no setter for the storage module, so builder.storageModule in the next
        // line is always the default StorageModule.
        this.sharedPreferencesRepositoryFactory = SharedPreferencesRepositoryFactory.create(this.contextProvider);
        this.storageRepositoryFactory = StorageRepositoryFactory.create(builder.storageModule, this.sharedPreferencesRepositoryFactory);
        this.serverInfoRepositoryFactory = ServerInfoRepositoryFactory.create(this.gsonProvider, this.storageRepositoryFactory);
        // Memoized: the first getDataSource call builds the repository and later calls return that
        // same object.
        this.serverInfoRepositoryProvider = dagger.internal.DoubleCheck.provider(CameraModuleServerInfoRepositoryFactory.create(builder.dataModule, this.serverInfoRepositoryFactory));
    }

    /**
     * New repository per call, built from the memoized Api and the five memoized mappers.
     */
    private RemoteStreamRepository getRemoteStreamRepository() {
        return new RemoteStreamRepository(this.apiProvider.get(), this.serverInfoMapperProvider.get(), this.authTokenMapperProvider.get(), this.playoutDecoderListMapperProvider.get(), this.initMobileStreamMapperProvider.get(), this.setStatusMapperProvider.get());
    }

    /**
     * Not cached: each call runs getRemoteStreamRepository and RepositoryFactory again, so a
     * caller that needs one shared RemoteService must keep the result.
     */
    @Override
    public RemoteService getRepository() {
        return RepositoryFactory.provideRepository(this.networkModule, this.getRemoteStreamRepository());
    }

    @Override
    public ServerInfoRepository getDataSource() {
        // Returns what serverInfoRepositoryProvider gives, built with the default ServiceModule.
        return this.serverInfoRepositoryProvider.get();
    }

    /**
     * Only the application and network modules can be set; build always supplies the service and
     * storage modules itself.
     */
    public static final class Builder {
        private ApplicationModule applicationModule;
        private ServiceModule dataModule;
        private NetworkModule networkModule;
        private StorageModule storageModule;

        private Builder() {
        }

        public DaggerInjectDataComponent.Builder setApplicationModule(ApplicationModule module) {
            this.applicationModule = dagger.internal.Preconditions.checkNotNull(module);
            return this;
        }

        public DaggerInjectDataComponent.Builder setNetworkModule(NetworkModule module) {
            this.networkModule = dagger.internal.Preconditions.checkNotNull(module);
            return this;
        }

        /**
         * The network module is defaulted before the required-module check and stays on the
         * Builder even if build then throws.
         */
        public InjectDataComponent build() {
            if (this.networkModule == null) {
                this.networkModule = new NetworkModule();
            }

            // applicationModule is the one required module. The message names its class, e.g.
            // "nl.valraro.wmtlive.di.module.ApplicationModule must be set".
            if (this.applicationModule == null) {
                String moduleName = ApplicationModule.class.getCanonicalName();
                throw new IllegalStateException(moduleName + " must be set");
            } else {
                // Always taken, as is the storage branch below, because no setter assigns these
                // two fields.
                if (this.dataModule == null) {
                    this.dataModule = new ServiceModule();
                }
                if (this.storageModule == null) {
                    this.storageModule = new StorageModule();
                }
                // All four module fields are non-null here, which initialize needs when it hands
                // them to factories.
                return new DaggerInjectDataComponent(this);
            }
        }
    }
}
