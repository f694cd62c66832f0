/*
 * Turns each RemoteService call into one Api request and maps the reply into a model type. The
 * JSON-RPC calls build an outer body plus a params body whose argument order differs per endpoint,
 * then chain a shared response step with either a result flag step, an inner mapper applied to
 * getResult(), or a transformer over the whole entity. Login and server info pass their arguments
 * to Api as given, and upload sends a file body. The injected mappers are final fields fixed at
 * construction, and every call reads them from this one instance.
 */
package nl.valraro.wmtlive.data.remote;

import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.io.File;
import java.util.List;

import kotlin.Unit;

import nl.valraro.wmtlive.model.AuthToken;
import nl.valraro.wmtlive.model.MobileStream;
import nl.valraro.wmtlive.model.PlayoutDecoderFull;
import nl.valraro.wmtlive.model.ServerInfo;
import nl.valraro.wmtlive.model.Status;
import nl.valraro.wmtlive.api.RemoteService;
import nl.valraro.wmtlive.data.entities.InitMobileStreamResult;
import nl.valraro.wmtlive.data.entities.SetStatusResults;
import nl.valraro.wmtlive.data.entities.body.DisconnectAudioConnectionBySerialBody;
import nl.valraro.wmtlive.data.entities.body.DisconnectAudioConnectionBySerialParamsBody;
import nl.valraro.wmtlive.data.entities.body.DisconnectConnectionBySerialBody;
import nl.valraro.wmtlive.data.entities.body.DisconnectConnectionBySerialParamsBody;
import nl.valraro.wmtlive.data.entities.body.GetPlayoutListForClientBody;
import nl.valraro.wmtlive.data.entities.body.GetPlayoutListForClientParamsBody;
import nl.valraro.wmtlive.data.entities.body.InitMobileStreamBody;
import nl.valraro.wmtlive.data.entities.body.InitMobileStreamParamsBody;
import nl.valraro.wmtlive.data.entities.body.MakeAudioConnectionBySerialBody;
import nl.valraro.wmtlive.data.entities.body.MakeAudioConnectionBySerialParamsBody;
import nl.valraro.wmtlive.data.entities.body.MakeConnectionBySerialBody;
import nl.valraro.wmtlive.data.entities.body.MakeConnectionBySerialParamsBody;
import nl.valraro.wmtlive.data.entities.body.SetStatusBody;
import nl.valraro.wmtlive.data.entities.body.SetStatusParamsBody;
import nl.valraro.wmtlive.data.entities.body.StopMobileStreamBody;
import nl.valraro.wmtlive.data.entities.body.StopMobileStreamParamsBody;
import nl.valraro.wmtlive.data.entities.mapper.AuthTokenEntityMapper;
import nl.valraro.wmtlive.data.entities.mapper.InitMobileStreamMapper;
import nl.valraro.wmtlive.data.entities.mapper.PlayoutDecoderListEntityMapper;
import nl.valraro.wmtlive.data.entities.mapper.ServerInfoEntityMapper;
import nl.valraro.wmtlive.data.entities.mapper.SetStatusEntityMapper;
import nl.valraro.wmtlive.data.network.Api;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Implements RemoteService on top of Api. Every JSON call builds a JSON-RPC body (version, method,
 * id "MS-1" and a params body), then runs the response through a per-endpoint response mapper and
 * a step that extracts the returned value.
 */
public final class RemoteStreamRepository implements RemoteService {

    // Accessors used by the anonymous mapping functions below.
    public static final InitMobileStreamMapper getInitMobileStreamMapper(RemoteStreamRepository repository) {
        return repository.initMobileStreamMapper;
    }

    public static final SetStatusEntityMapper getSetStatusMapper(RemoteStreamRepository repository) {
        return repository.setStatusMapper;
    }

    // Wraps the file at the given path as a binary request body.
    private final RequestBody createVideoBody(String videoPath) {
        // The path is not checked here; the file is read when OkHttp writes the request body, so a
        // missing or unreadable file surfaces as an error of the upload request.
        File file = new File(videoPath);
        // The content type stays octet-stream whatever the file's extension is.
        MediaType mediaType = MediaType.parse("application/octet-stream");
        return RequestBody.create(mediaType, file);
    }

    /**
     * Turns the AuthTokenEntity from login into an AuthToken; a new AuthTokenTransformer binds it
     * on each login.
     */
    private final AuthTokenEntityMapper authTokenMapper;

    /**
     * Api sends the HTTP requests; each mapper below serves one endpoint: serverInfoMapper
     * getServerInfo, initMobileStreamMapper initMobileStream, playoutDecoderListMapper
     * getPlayoutListForClient and setStatusMapper setStatus.
     */
    private final Api api;
    private final ServerInfoEntityMapper serverInfoMapper;
    private final InitMobileStreamMapper initMobileStreamMapper;
    private final PlayoutDecoderListEntityMapper playoutDecoderListMapper;
    private final SetStatusEntityMapper setStatusMapper;

    /**
     * Stores the collaborators without checks, so a null mapper shows up only when its endpoint's
     * result is mapped.
     */
    public RemoteStreamRepository(Api api, ServerInfoEntityMapper serverInfoEntityMapper, AuthTokenEntityMapper authTokenEntityMapper,
                                  PlayoutDecoderListEntityMapper playoutDecoderListEntityMapper, InitMobileStreamMapper initMobileStreamMapper,
                                  SetStatusEntityMapper setStatusEntityMapper) {
        super();
        this.api = api;
        this.serverInfoMapper = serverInfoEntityMapper;
        this.authTokenMapper = authTokenEntityMapper;
        this.playoutDecoderListMapper = playoutDecoderListEntityMapper;
        this.initMobileStreamMapper = initMobileStreamMapper;
        this.setStatusMapper = setStatusEntityMapper;
    }

    @Override
    public Single<Status> setStatus(String url, int componentId, String authToken, boolean streaming) {
        // Sends a setStatus request. The params are streaming, componentId, authToken and the mobile
        // type, in that order. Only getResult() of the SetStatusResults wrapper reaches the set-status
        // mapper.
        return api.setStatus(url,
                new SetStatusBody("2.0", "SetStatus", "MS-1",
                        new SetStatusParamsBody(streaming, componentId, authToken, "android")))
                .map(SetStatusResponseMapper.INSTANCE).map(new Function() {
                    @Override
                    public Object apply(Object result) {
                        return transformResult((SetStatusResults) result);
                    }

                    public final Status transformResult(SetStatusResults it) {
                        // Reaches the mapper through the static accessor on the outer instance;
                        // only the inner result is mapped, so other fields of the wrapper are not
                        // used here.
                        return RemoteStreamRepository.getSetStatusMapper(RemoteStreamRepository.this).transform(it.getResult());
                    }
                });
    }

    /**
     * Sends url, username, password and clientId to Api as given, with no JSON-RPC body.
     */
    @Override
    public Single<AuthToken> login(String url, String username, String password, String clientId) {
        // Raw Single: the response step yields an AuthTokenEntity, which the next map turns into
        // an AuthToken.
        Single call = api.login(url, username, password, clientId).map(AuthTokenResponseMapper.INSTANCE);
        // A new transformer per call binds the current authTokenMapper as its receiver.
        AuthTokenTransformer transformer = new AuthTokenTransformer(this.authTokenMapper);
        // CallbackAdapter wraps the Kotlin Function1 so it can be passed to map.
        return call.map(new CallbackAdapter(transformer));
    }

    /**
     * The Unit result carries nothing, so callers learn only whether the upload finished or
     * failed.
     */
    @Override
    public Single<Unit> uploadVideo(String url, String videoPath) {
        return api.uploadVideo(url, createVideoBody(videoPath)).map(UploadResponseMapper.INSTANCE);
    }

    /**
     * Takes no url, unlike the other calls; name, appVersion and apiVersion go to Api as given,
     * and the same response-then-transformer chain as login yields the ServerInfo.
     */
    @Override
    public Single<ServerInfo> getServerInfo(String name, String appVersion, String apiVersion) {
        Single call = api.getServerInfo(name, appVersion, apiVersion).map(ServerInfoResponseMapper.INSTANCE);
        ServerInfoTransformer transformer = new ServerInfoTransformer(this.serverInfoMapper);
        return call.map(new CallbackAdapter(transformer));
    }

    @Override
    public Single<Boolean> makeConnection(String url, int componentId, String authToken, int outputNo, int serialNo) {
        // Sends makeConnection. These params take the token first, then componentId, outputNo and
        // serialNo. The init, stop and playout params take componentId first, so keep each
        // constructor's order. The Boolean is the result flag of MakeConnectionResult.
        return api.makeConnection(url,
                new MakeConnectionBySerialBody("2.0", "MakeConnectionBySerialOutputno", "MS-1",
                        new MakeConnectionBySerialParamsBody(authToken, componentId, outputNo, serialNo)))
                .map(MakeConnectionResponseMapper.INSTANCE)
                .map(MakeConnectionResultFunc.INSTANCE);
    }

    /**
     * Params take componentId, then authToken. The response step yields InitMobileStreamResult,
     * and only its getResult() value reaches initMobileStreamMapper, which builds the
     * MobileStream.
     */
    @Override
    public Single<MobileStream> initMobileStream(String url, int componentId, String authToken) {
        return api.initMobileStream(url,
                new InitMobileStreamBody("2.0", "InitMobileStream", "MS-1",
                        new InitMobileStreamParamsBody(componentId, authToken)))
                .map(InitMobileStreamResponseMapper.INSTANCE).map(new Function() {
                    // Casts the untyped output of the response step; any other type here throws
                    // ClassCastException.
                    @Override
                    public Object apply(Object result) {
                        return transformResult((InitMobileStreamResult) result);
                    }

                    public final MobileStream transformResult(InitMobileStreamResult it) {
                        return RemoteStreamRepository.getInitMobileStreamMapper(RemoteStreamRepository.this).transform(it.getResult());
                    }
                });
    }

    /**
     * Uses the same componentId, authToken params order as initMobileStream. The Boolean is
     * getResult().getSuccess(), one level deeper than the flag read by the connection calls.
     */
    @Override
    public Single<Boolean> stopMobileStream(String url, int componentId, String authToken) {
        return api.stopMobileStream(url,
                new StopMobileStreamBody("2.0", "StopMobileStream", "MS-1",
                        new StopMobileStreamParamsBody(componentId, authToken)))
                .map(StopMobileStreamResponseMapper.INSTANCE)
                .map(StopMobileStreamResultFunc.INSTANCE);
    }

    /**
     * With componentId 7, outputNo 2 and serialNo 5, the params here hold (token, 7, 5, 2), while
     * disconnectAudioConnection with the same arguments builds (token, 7, 2, 5).
     */
    @Override
    public Single<Boolean> makeAudioConnection(String url, int componentId, String authToken, int outputNo, int serialNo) {
        // Sends makeAudioConnection. Its params body takes the serial (serialNo) before the output
        // (outputNo). The Boolean is the result flag of MakeAudioConnectionResult.
        return api.makeAudioConnection(url,
                new MakeAudioConnectionBySerialBody("2.0", "makeAudioretourConnectionBySerialOutputno", "MS-1",
                        new MakeAudioConnectionBySerialParamsBody(authToken, componentId, serialNo, outputNo)))
                .map(MakeAudioResponseMapper.INSTANCE)
                .map(MakeAudioResultFunc.INSTANCE);
    }

    /**
     * The whole PlayoutResultEntity goes to playoutDecoderListMapper through a new
     * PlayoutListTransformer, not its getResult() value as in setStatus and initMobileStream.
     */
    @Override
    public Single<List<PlayoutDecoderFull>> getPlayoutListForClient(String url, int componentId, String authToken) {
        Single call = api.getPlayoutListForClient(url,
                new GetPlayoutListForClientBody("2.0", "GetPlayoutListForClient", "MS-1",
                        new GetPlayoutListForClientParamsBody(componentId, authToken)))
                .map(PlayoutResponseMapper.INSTANCE);

        PlayoutListTransformer transformer = new PlayoutListTransformer(this.playoutDecoderListMapper);
        return call.map(new CallbackAdapter(transformer));
    }

    /**
     * Params order is token, componentId, outputNo, serialNo, as in makeConnection and
     * disconnectConnection but not makeAudioConnection. The Boolean is the result flag of
     * DisconnectAudioConnectionResult.
     */
    @Override
    public Single<Boolean> disconnectAudioConnection(String url, int componentId, String authToken, int outputNo, int serialNo) {
        return api.disconnectAudioConnection(url,
                new DisconnectAudioConnectionBySerialBody("2.0", "disconnectAudioretourConnectionBySerialOutputno", "MS-1",
                        new DisconnectAudioConnectionBySerialParamsBody(authToken, componentId, outputNo, serialNo)))
                .map(DisconnectAudioResponseMapper.INSTANCE)
                .map(DisconnectAudioResultFunc.INSTANCE);
    }

    /**
     * Same params order as makeConnection. The Boolean is the result flag of
     * DisconnectConnectionResult, so a false flag is emitted as the value false, not as an error.
     */
    @Override
    public Single<Boolean> disconnectConnection(String url, int componentId, String authToken, int outputNo, int serialNo) {
        return api.disconnectConnection(url,
                new DisconnectConnectionBySerialBody("2.0", "disconnectConnectionBySerialOutputno", "MS-1",
                        new DisconnectConnectionBySerialParamsBody(authToken, componentId, outputNo, serialNo)))
                .map(DisconnectConnectionResponseMapper.INSTANCE)
                .map(DisconnectConnectionResultFunc.INSTANCE);
    }
}
