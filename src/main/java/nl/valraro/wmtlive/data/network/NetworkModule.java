/*
 * Builds the network stack in layers: a Gson with a fixed date format, a 10 MB disk cache, an
 * OkHttpClient using that cache, a Retrofit that joins Gson and the client, and the Api proxy
 * created from that Retrofit. The factory classes call these methods in dependency order, so Gson
 * and the OkHttpClient exist before provideRetrofit runs, and Retrofit exists before provideApi.
 * provideRepository only returns its argument typed as RemoteService.
 */
package nl.valraro.wmtlive.data.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;

import nl.valraro.wmtlive.api.RemoteService;
import nl.valraro.wmtlive.data.remote.RemoteStreamRepository;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Dagger Network Module
 */
public final class NetworkModule {

    public static final Companion Companion = new Companion(null);

    /**
     * Used when the system property wmtlive.apiUrl is unset; Retrofit requires a base URL ending
     * in a slash, so an override must end in one too.
     */
    private static final String DEFAULT_API_URL = "https://service.example/Api/";
    /**
     * 10 * 1024 * 1024 = 10485760 bytes.
     */
    private static final int cacheSize = 10 * 1024 * 1024; // 10 MB

    public final Gson provideGson() {
        // The pattern has no zone field, so dates are read and written in the default time zone.
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();
    }

    public final Retrofit provideRetrofit(Gson gson, OkHttpClient okHttpClient) {
        // Relative paths such as GetServerInfo resolve against this base URL, while @Url arguments
        // replace it. Calls are subscribed on the io scheduler.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("wmtlive.apiUrl", DEFAULT_API_URL))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(okHttpClient)
                .build();
    }

    public final RemoteService provideRepository(RemoteStreamRepository repository) {
        return repository;
    }

    public final Api provideApi(Retrofit retrofit) {
        return retrofit.create(Api.class);
    }

    public final Cache provideHttpCache(Context context) {
        return new Cache(context.getCacheDir(), cacheSize);
    }


    public final OkHttpClient provideOkHttpClient(Cache cache, Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().cache(cache);

        long timeOut = 30;

        // the same timeout in seconds for each of the builder's three timeout settings
        return builder
                .connectTimeout(timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .writeTimeout(timeOut, TimeUnit.SECONDS)
                .build();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
