/*
 * Builds and holds the application's object graph and hands out the view models that AppComponent
 * declares. The Builder collects modules, fills in defaults and requires an ApplicationModule; the
 * constructor then runs initialize once, which wires providers in dependency order from context
 * and network through storage, camera, video and work objects. Providers wrapped with
 * DoubleCheck.provider hand out one shared instance each, while the private get methods build a
 * fresh RemoteStreamRepository, use case or view model on every call. Each view model getter
 * composes those private methods, so view models share the memoized objects but never the use
 * cases.
 */
package nl.valraro.wmtlive.app;

import android.content.ContentResolver;
import android.content.Context;
import android.hardware.camera2.CameraManager;

import com.google.gson.Gson;

import retrofit2.Retrofit;

import nl.valraro.wmtlive.data.camera.CameraDataManagerFactory;
import nl.valraro.wmtlive.data.camera.CameraPreviewSourceFactory;
import nl.valraro.wmtlive.data.module.CameraModuleCameraManagerFactory;
import nl.valraro.wmtlive.data.module.CameraModuleContentResolverFactory;
import nl.valraro.wmtlive.data.module.CameraModuleVideoRepositoryFactory;
import nl.valraro.wmtlive.data.module.CameraModulePreviewSourceFactory;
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
import nl.valraro.wmtlive.data.local.work.VideoUploaderFactory;
import nl.valraro.wmtlive.data.local.work.VideoUploaderImpl;
import nl.valraro.wmtlive.data.local.work.VideoUploaderProvider;
import nl.valraro.wmtlive.data.local.work.WorkDataManagerFactory;
import nl.valraro.wmtlive.data.local.work.WorkManagerFactory;
import nl.valraro.wmtlive.data.local.work.WorkModule;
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
import nl.valraro.wmtlive.data.repository.VideoRepositoryFactory;
import nl.valraro.wmtlive.di.module.ApplicationModule;
import nl.valraro.wmtlive.di.module.ApplicationModule_ProvideContextFactory;
import nl.valraro.wmtlive.api.ServerInfoRepository;
import nl.valraro.wmtlive.api.VideoRepository;
import nl.valraro.wmtlive.api.VideoUploader;
import nl.valraro.wmtlive.api.PreviewInfoSource;
import nl.valraro.wmtlive.api.RemoteService;
import nl.valraro.wmtlive.usecase.AddVideoUseCase;
import nl.valraro.wmtlive.usecase.CameraSurfaceUseCase;
import nl.valraro.wmtlive.usecase.DeleteVideoUseCase;
import nl.valraro.wmtlive.usecase.DisconnectConnectionUseCase;
import nl.valraro.wmtlive.usecase.FetchServerInfoUseCase;
import nl.valraro.wmtlive.usecase.GetChannelsUseCase;
import nl.valraro.wmtlive.usecase.InitMobileStreamUseCase;
import nl.valraro.wmtlive.usecase.StopMobileStreamUseCase;
import nl.valraro.wmtlive.usecase.SetStatusUseCase;
import nl.valraro.wmtlive.usecase.GetVideosUseCase;
import nl.valraro.wmtlive.usecase.UploadVideoUseCase;
import nl.valraro.wmtlive.usecase.LoginUseCase;
import nl.valraro.wmtlive.usecase.DisconnectAudioConnectionUseCase;
import nl.valraro.wmtlive.usecase.MakeAudioConnectionUseCase;
import nl.valraro.wmtlive.usecase.MakeConnectionUseCase;
import nl.valraro.wmtlive.usecase.StoreVideoFileUseCase;
import nl.valraro.wmtlive.ui.camera.CameraNewViewModel;
import nl.valraro.wmtlive.ui.camera.CameraViewModel;
import nl.valraro.wmtlive.ui.decoders.PlayoutDecoderViewModel;
import nl.valraro.wmtlive.ui.login.LoginViewModel;
import nl.valraro.wmtlive.ui.startup.StartupViewModel;
import nl.valraro.wmtlive.ui.videolist.VideoListViewModel;

import okhttp3.OkHttpClient;

public final class DaggerInjectComponent implements InjectComponent {
    /**
     * Memoized provider of the Application from ApplicationModule; the HTTP cache, HTTP client,
     * shared preferences, camera manager and content resolver factories all read from it.
     */
    private javax.inject.Provider<Context> contextProvider;
    /**
     * Kept past initialize because getRemoteService passes it to RepositoryFactory on every call;
     * initialize assigns it on its first line.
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
    /**
     * Held as plain factory fields rather than providers: they are only handed to later factories
     * inside initialize and no get method reads them.
     */
    private SharedPreferencesRepositoryFactory sharedPreferencesRepositoryFactory;
    private StorageRepositoryFactory storageRepositoryFactory;
    private ServerInfoRepositoryFactory serverInfoRepositoryFactory;
    /**
     * Memoized, so every remote use case in every view model receives the same
     * ServerInfoRepository object.
     */
    private javax.inject.Provider<ServerInfoRepository> serverInfoRepositoryProvider;
    private javax.inject.Provider<CameraManager> cameraManagerProvider;
    private CameraDataManagerFactory cameraDataManagerFactory;
    private CameraPreviewSourceFactory cameraPreviewSourceFactory;
    private javax.inject.Provider<PreviewInfoSource> previewInfoSourceProvider;
    private javax.inject.Provider<ContentResolver> contentResolverProvider;
    private VideoRepositoryFactory videoRepositoryFactory;
    private javax.inject.Provider<VideoRepository> videoRepositoryProvider;
    private WorkManagerFactory workManagerFactory;
    private WorkDataManagerFactory workDataManagerFactory;
    /**
     * Memoized concrete uploader; videoUploaderProvider feeds it through WorkModule to produce the
     * VideoUploader interface.
     */
    private javax.inject.Provider<VideoUploaderImpl> videoUploaderImplProvider;
    private javax.inject.Provider<VideoUploader> videoUploaderProvider;

    /**
     * Private so the only way in is Builder.build, which has already made every module field
     * non-null before initialize runs.
     */
    private DaggerInjectComponent(DaggerInjectComponent.Builder builder) {
        this.initialize(builder);
    }

    /**
     * Each call gives a new Builder and, after build, an independent graph with its own memoized
     * objects.
     */
    public static DaggerInjectComponent.Builder builder() {
        return new DaggerInjectComponent.Builder();
    }

    /**
     * Assigns every field once, in dependency order: each factory captures the provider objects it
     * is given when created, so a field read before its own line would be captured as null and
     * fail only later, on the first get. No line here calls get on a provider, so no memoized
     * object is built yet; construction happens when a view model getter first asks for it.
     */
    private void initialize(DaggerInjectComponent.Builder builder) {
        // Set from the builder first because getRemoteService reads this field, not the builder,
        // after construction.
        this.networkModule = builder.networkModule;
        // Gson needs only the network module, so it can come before the context provider; Retrofit
        // and both repository factories later share it.
        this.gsonProvider = dagger.internal.DoubleCheck.provider(GsonFactory.create(builder.networkModule));
        this.contextProvider = dagger.internal.DoubleCheck.provider(ApplicationModule_ProvideContextFactory.create(builder.applicationModule));
        // The HTTP cache reads contextProvider, so this must follow the line above; the client
        // then needs the cache, Retrofit needs the client and Gson, and the Api needs Retrofit.
        this.cacheProvider = dagger.internal.DoubleCheck.provider(HttpCacheFactory.create(builder.networkModule, this.contextProvider));
        this.okHttpClientProvider = dagger.internal.DoubleCheck.provider(OkHttpClientFactory.create(builder.networkModule, this.cacheProvider, this.contextProvider));
        this.retrofitProvider = dagger.internal.DoubleCheck.provider(RetrofitFactory.create(builder.networkModule, this.gsonProvider, this.okHttpClientProvider));
        this.apiProvider = dagger.internal.DoubleCheck.provider(ApiFactory.create(builder.networkModule, this.retrofitProvider));
        // The five mappers take no inputs; each is memoized so every RemoteStreamRepository built
        // later reuses the same mapper objects.
        this.serverInfoMapperProvider = dagger.internal.DoubleCheck.provider(ServerInfoEntityMapper_Factory.create());
        this.authTokenMapperProvider = dagger.internal.DoubleCheck.provider(AuthTokenEntityMapper_Factory.create());
        this.playoutDecoderListMapperProvider = dagger.internal.DoubleCheck.provider(PlayoutDecoderListEntityMapper_Factory.create());
        this.initMobileStreamMapperProvider = dagger.internal.DoubleCheck.provider(InitMobileStreamMapper_Factory.create());
        this.setStatusMapperProvider = dagger.internal.DoubleCheck.provider(SetStatusEntityMapper_Factory.create());
        // Unlike the provider fields around them, these factories are stored as they are, without
        // DoubleCheck.provider.
        this.sharedPreferencesRepositoryFactory = SharedPreferencesRepositoryFactory.create(this.contextProvider);
        this.storageRepositoryFactory = StorageRepositoryFactory.create(builder.storageModule, this.sharedPreferencesRepositoryFactory);
        this.serverInfoRepositoryFactory = ServerInfoRepositoryFactory.create(this.gsonProvider, this.storageRepositoryFactory);
        // builder.dataModule here and in the camera and video lines is the ServiceModule from
        // setDataModule or the default from build.
        this.serverInfoRepositoryProvider = dagger.internal.DoubleCheck.provider(CameraModuleServerInfoRepositoryFactory.create(builder.dataModule, this.serverInfoRepositoryFactory));
        // Camera manager and content resolver both come from the same memoized Context.
        this.cameraManagerProvider = dagger.internal.DoubleCheck.provider(CameraModuleCameraManagerFactory.create(builder.dataModule, this.contextProvider));
        this.cameraDataManagerFactory = CameraDataManagerFactory.create(this.cameraManagerProvider);
        this.cameraPreviewSourceFactory = CameraPreviewSourceFactory.create(this.cameraDataManagerFactory);
        // Needs the chain cameraManagerProvider, cameraDataManagerFactory, cameraPreviewSourceFactory
        // assigned just above.
        this.previewInfoSourceProvider = dagger.internal.DoubleCheck.provider(CameraModulePreviewSourceFactory.create(builder.dataModule, this.cameraPreviewSourceFactory));
        this.contentResolverProvider = dagger.internal.DoubleCheck.provider(CameraModuleContentResolverFactory.create(builder.dataModule, this.contextProvider));
        // Shares gsonProvider and storageRepositoryFactory with the server-info repository
        // factory, so both build on one Gson and one storage chain.
        this.videoRepositoryFactory = VideoRepositoryFactory.create(this.gsonProvider, this.storageRepositoryFactory, this.contentResolverProvider);
        this.videoRepositoryProvider = dagger.internal.DoubleCheck.provider(CameraModuleVideoRepositoryFactory.create(builder.dataModule, this.videoRepositoryFactory));
        // builder.workModule is always the default WorkModule created in build, since the Builder
        // has no setter for it.
        this.workManagerFactory = WorkManagerFactory.create(builder.workModule);
        this.workDataManagerFactory = WorkDataManagerFactory.create(this.workManagerFactory);
        this.videoUploaderImplProvider = dagger.internal.DoubleCheck.provider(VideoUploaderFactory.create(this.workDataManagerFactory));
        // Needs videoUploaderImplProvider first. This yields the VideoUploader that
        // UploadVideoUseCase receives.
        this.videoUploaderProvider = dagger.internal.DoubleCheck.provider(VideoUploaderProvider.create(builder.workModule, this.videoUploaderImplProvider));
    }

    /**
     * Builds a new repository on every call, but from the memoized Api and mappers, so only the
     * wrapper object differs between callers.
     */
    private RemoteStreamRepository getRemoteStreamRepository() {
        return new RemoteStreamRepository(this.apiProvider.get(), this.serverInfoMapperProvider.get(), this.authTokenMapperProvider.get(), this.playoutDecoderListMapperProvider.get(), this.initMobileStreamMapperProvider.get(), this.setStatusMapperProvider.get());
    }

    /**
     * Called once per remote use case, so a view model holding several remote use cases gets
     * several RemoteService objects, each over its own RemoteStreamRepository.
     */
    private RemoteService getRemoteService() {
        return RepositoryFactory.provideRepository(this.networkModule, this.getRemoteStreamRepository());
    }

    private FetchServerInfoUseCase getFetchServerInfoUseCase() {
        // The other remote use cases follow this pattern: a RemoteService plus the ServerInfoRepository
        // from serverInfoRepositoryProvider.
        return new FetchServerInfoUseCase(this.getRemoteService(), this.serverInfoRepositoryProvider.get());
    }

    private LoginUseCase getLoginUseCase() {
        return new LoginUseCase(this.getRemoteService(), this.serverInfoRepositoryProvider.get());
    }

    /**
     * Uses the memoized preview source, so every CameraViewModel reads the same preview info
     * chain.
     */
    private CameraSurfaceUseCase getCameraSurfaceUseCase() {
        return new CameraSurfaceUseCase(this.previewInfoSourceProvider.get());
    }

    /**
     * This and the next three video use cases all receive the one memoized VideoRepository object.
     */
    private GetVideosUseCase getGetVideosUseCase() {
        return new GetVideosUseCase(this.videoRepositoryProvider.get());
    }

    private AddVideoUseCase getAddVideoUseCase() {
        return new AddVideoUseCase(this.videoRepositoryProvider.get());
    }

    private DeleteVideoUseCase getDeleteVideoUseCase() {
        return new DeleteVideoUseCase(this.videoRepositoryProvider.get());
    }

    private StoreVideoFileUseCase getStoreVideoFileUseCase() {
        return new StoreVideoFileUseCase(this.videoRepositoryProvider.get());
    }

    /**
     * Memoized VideoUploader, the same instance for every VideoListViewModel built from this
     * graph.
     */
    private UploadVideoUseCase getUploadVideoUseCase() {
        return new UploadVideoUseCase(this.videoUploaderProvider.get());
    }

    private GetChannelsUseCase getGetChannelsUseCase() {
        return new GetChannelsUseCase(this.getRemoteService(), this.serverInfoRepositoryProvider.get());
    }

    private MakeAudioConnectionUseCase getMakeAudioConnectionUseCase() {
        return new MakeAudioConnectionUseCase(this.getRemoteService(), this.serverInfoRepositoryProvider.get());
    }

    private DisconnectAudioConnectionUseCase getDisconnectAudioConnectionUseCase() {
        return new DisconnectAudioConnectionUseCase(this.getRemoteService(), this.serverInfoRepositoryProvider.get());
    }

    private MakeConnectionUseCase getMakeConnectionUseCase() {
        return new MakeConnectionUseCase(this.getRemoteService(), this.serverInfoRepositoryProvider.get());
    }

    private DisconnectConnectionUseCase getDisconnectConnectionUseCase() {
        return new DisconnectConnectionUseCase(this.getRemoteService(), this.serverInfoRepositoryProvider.get());
    }

    private InitMobileStreamUseCase getInitMobileStreamUseCase() {
        return new InitMobileStreamUseCase(this.getRemoteService(), this.serverInfoRepositoryProvider.get());
    }

    private SetStatusUseCase getSetStatusUseCase() {
        return new SetStatusUseCase(this.getRemoteService(), this.serverInfoRepositoryProvider.get());
    }

    private StopMobileStreamUseCase getStopMobileStreamUseCase() {
        return new StopMobileStreamUseCase(this.getRemoteService(), this.serverInfoRepositoryProvider.get());
    }

    /**
     * Built with no dependencies and never cached; every call returns a new StartupViewModel.
     */
    @Override
    public StartupViewModel getStartupComponent() {
        return new StartupViewModel();
    }

    @Override
    public LoginViewModel getMainComponent() {
        // Each call builds a new LoginViewModel with two new use cases, both holding the memoized
        // ServerInfoRepository.
        return new LoginViewModel(this.getFetchServerInfoUseCase(), this.getLoginUseCase());
    }

    @Override
    public CameraViewModel getCameraComponent() {
        return new CameraViewModel(this.getCameraSurfaceUseCase());
    }

    @Override
    public VideoListViewModel getVideoListComponent() {
        // Four use cases read videoRepositoryProvider. UploadVideoUseCase takes the video uploader
        // instead.
        return new VideoListViewModel(this.getGetVideosUseCase(), this.getAddVideoUseCase(), this.getDeleteVideoUseCase(), this.getStoreVideoFileUseCase(), this.getUploadVideoUseCase());
    }

    @Override
    public PlayoutDecoderViewModel getDecoderComponent() {
        // Five remote use cases, hence five calls to getRemoteService and five
        // RemoteStreamRepository objects per view model.
        return new PlayoutDecoderViewModel(this.getGetChannelsUseCase(), this.getMakeAudioConnectionUseCase(), this.getDisconnectAudioConnectionUseCase(), this.getMakeConnectionUseCase(), this.getDisconnectConnectionUseCase());
    }

    @Override
    public CameraNewViewModel getCameraSettingsComponent() {
        // Three remote use cases, each with its own RemoteService; a new view model is built on
        // every call.
        return new CameraNewViewModel(this.getInitMobileStreamUseCase(), this.getSetStatusUseCase(), this.getStopMobileStreamUseCase());
    }

    /**
     * Collects the modules for one graph; only the ApplicationModule is required, and there is no
     * setter for the work module.
     */
    public static final class Builder {
        /**
         * All fields start null; build replaces each unset one with a default module, except
         * applicationModule, which it requires.
         */
        private ApplicationModule applicationModule;
        private ServiceModule dataModule;
        private NetworkModule networkModule;
        private StorageModule storageModule;
        private WorkModule workModule;

        private Builder() {
        }

        public DaggerInjectComponent.Builder setApplicationModule(ApplicationModule module) {
            // Every setter passes the module through Preconditions.checkNotNull before storing it.
            this.applicationModule = dagger.internal.Preconditions.checkNotNull(module);
            return this;
        }

        public DaggerInjectComponent.Builder setDataModule(ServiceModule module) {
            this.dataModule = dagger.internal.Preconditions.checkNotNull(module);
            return this;
        }

        public DaggerInjectComponent.Builder setNetworkModule(NetworkModule module) {
            this.networkModule = dagger.internal.Preconditions.checkNotNull(module);
            return this;
        }

        public DaggerInjectComponent.Builder setStorageModule(StorageModule module) {
            this.storageModule = dagger.internal.Preconditions.checkNotNull(module);
            return this;
        }

        /**
         * NetworkModule is defaulted before the applicationModule check, so it stays set on this
         * Builder even if build throws. Defaults go into the Builder's own fields, so calling
         * build twice passes the same module objects to both graphs.
         */
        public InjectComponent build() {
            if (this.networkModule == null) {
                this.networkModule = new NetworkModule();
            }

            if (this.applicationModule == null) {
                String moduleName = ApplicationModule.class.getCanonicalName();
                // The message names the module class, e.g.
                // "nl.valraro.wmtlive.di.module.ApplicationModule must be set".
                throw new IllegalStateException(moduleName + " must be set");
            } else {
                if (this.dataModule == null) {
                    this.dataModule = new ServiceModule();
                }
                if (this.storageModule == null) {
                    this.storageModule = new StorageModule();
                }
                // With no setWorkModule on this Builder, this branch is always taken.
                if (this.workModule == null) {
                    this.workModule = new WorkModule();
                }
                // Every module field is non-null here, which initialize relies on when it passes
                // builder modules to factories.
                return new DaggerInjectComponent(this);
            }
        }
    }
}
