package nl.valraro.wmtlive.data.network;

import io.reactivex.Single;

import kotlin.Unit;

import nl.valraro.wmtlive.data.entities.AuthTokenEntity;
import nl.valraro.wmtlive.data.entities.DisconnectAudioConnectionResult;
import nl.valraro.wmtlive.data.entities.DisconnectConnectionResult;
import nl.valraro.wmtlive.data.entities.InitMobileStreamResult;
import nl.valraro.wmtlive.data.entities.MakeAudioConnectionResult;
import nl.valraro.wmtlive.data.entities.MakeConnectionResult;
import nl.valraro.wmtlive.data.entities.PlayoutResultEntity;
import nl.valraro.wmtlive.data.entities.ServerInfoEntity;
import nl.valraro.wmtlive.data.entities.SetStatusResults;
import nl.valraro.wmtlive.data.entities.StopMobileStreamResult;
import nl.valraro.wmtlive.data.entities.body.DisconnectAudioConnectionBySerialBody;
import nl.valraro.wmtlive.data.entities.body.DisconnectConnectionBySerialBody;
import nl.valraro.wmtlive.data.entities.body.GetPlayoutListForClientBody;
import nl.valraro.wmtlive.data.entities.body.InitMobileStreamBody;
import nl.valraro.wmtlive.data.entities.body.MakeAudioConnectionBySerialBody;
import nl.valraro.wmtlive.data.entities.body.MakeConnectionBySerialBody;
import nl.valraro.wmtlive.data.entities.body.SetStatusBody;
import nl.valraro.wmtlive.data.entities.body.StopMobileStreamBody;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * API endpoints
 */
public interface Api {

    /**
     * Gets a login/auth token.
     * @param name Authorization Endpoint
     * @param username Username used for authentication
     * @param password Password used for authentication
     * @param clientId Client Id
     * @return Login (Auth) Response
     */
    @FormUrlEncoded
    @POST
    Single<Response<AuthTokenEntity>> login(@Url String name,
                                       @Field("username") String username,
                                       @Field("password") String password,
                                       @Field("clientid") String clientId);

    /**
     * Requests the server info.
     * @param name Name sent to the server
     * @param appVersion The app version of the app making the API call
     * @param apiVersion The api version
     * @return ServerInfo
     */
    @GET("GetServerInfo")
    Single<Response<ServerInfoEntity>> getServerInfo(@Query("name") String name,
                                                @Query("appversion") String appVersion,
                                                @Query("apiversion") String apiVersion);

    /**
     * Sends a status change of the client.
     * @param url Api endpoint
     * @param setStatusBody Status Body
     * @return SetStatus response
     */
    @POST
    Single<Response<SetStatusResults>> setStatus(@Url String url, @Body SetStatusBody setStatusBody);

    /**
     * Initializes a mobile stream.
     * @param url Api endpoint
     * @param body Initial stream body
     * @return InitialStream response
     */
    @POST
    Single<Response<InitMobileStreamResult>> initMobileStream(@Url String url, @Body InitMobileStreamBody body);

    /**
     * Stops a mobile stream.
     * @param url Api endpoint
     * @param body Stop stream body
     * @return StopStream response
     */
    @POST
    Single<Response<StopMobileStreamResult>> stopMobileStream(@Url String url, @Body StopMobileStreamBody body);

    /**
     * Uploads a video.
     * @param name Endpoint
     * @param videoData video
     * @return Http Response
     */
    @Multipart
    @PUT
    Single<Response<Unit>> uploadVideo(@Url String name, @Part("video") RequestBody videoData);

    /**
     * Makes a connection.
     * @param url Api endpoint
     * @param body Connection body
     * @return Connection response
     */
    @POST
    Single<Response<MakeConnectionResult>> makeConnection(@Url String url, @Body MakeConnectionBySerialBody body);

    /**
     * Makes an audio connection.
     * @param url Api endpoint
     * @param body Connection body
     * @return AudioConnection response
     */
    @POST
    Single<Response<MakeAudioConnectionResult>> makeAudioConnection(@Url String url, @Body MakeAudioConnectionBySerialBody body);

    /**
     * Disconnects a connection.
     * @param url Api endpoint
     * @param body Disconnection body
     * @return Disconnection response
     */
    @POST
    Single<Response<DisconnectConnectionResult>> disconnectConnection(@Url String url, @Body DisconnectConnectionBySerialBody body);

    /**
     * Disconnects an audio connection.
     * @param url Api endpoint
     * @param body Disconnection body
     * @return Disconnection response
     */
    @POST
    Single<Response<DisconnectAudioConnectionResult>> disconnectAudioConnection(@Url String url, @Body DisconnectAudioConnectionBySerialBody body);

    /**
     * Get active videos
     * @param url Api endpoint
     * @param body Active Videos body
     * @return active videos response
     */
    @POST
    Single<Response<PlayoutResultEntity>> getPlayoutListForClient(@Url String url, @Body GetPlayoutListForClientBody body);
}
