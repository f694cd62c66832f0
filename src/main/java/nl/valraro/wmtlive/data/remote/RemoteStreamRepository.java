package nl.valraro.wmtlive.data.remote;

import b.a.d.e_2;
import b.a.j;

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
 * Implements RemoteService on top of Api. Every JSON call builds a body of three nulls, a params
 * body, the literal 7 and a trailing null, then runs the response through a per-endpoint response
 * mapper and a step that extracts the returned value.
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
        String p1 = "application/octet-stream";
        // OkHttp opens the file only when the body is written. A missing or unreadable path
        // therefore fails during the upload, not at this call.
        File file = new File(videoPath);
        MediaType mediaType = MediaType.parse(p1);
        RequestBody tmpBody = RequestBody.create(mediaType, file);
        return tmpBody;
    }

    private final AuthTokenEntityMapper authTokenMapper;

    private final Api api;
    private final ServerInfoEntityMapper serverInfoMapper;
    private final InitMobileStreamMapper initMobileStreamMapper;
    private final PlayoutDecoderListEntityMapper playoutDecoderListMapper;
    private final SetStatusEntityMapper setStatusMapper;

    /**
     * Each mapper is kept for the lifetime of the repository and reused for every response of its
     * endpoint.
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
    public j<Status> fetchDetail(String url, int decoderId, String authToken, boolean status) {
        // Sends a setStatus request. The params are status, decoderId, authToken, null, 8, null,
        // in that order. Only getResult() of the SetStatusResults wrapper reaches the set-status
        // mapper.
        j call = api.setStatus(url,
                new SetStatusBody(null, null, null,
                        new SetStatusParamsBody(status, decoderId, authToken, null, 8, null),
                        7, null))
                .a(SetStatusResponseMapper.INSTANCE).a(new e_2() {
                    @Override
                    public Object a(Object o1) {
                        return transformResult((SetStatusResults) o1);
                    }

                    // Reads the mapper through the static accessor on the enclosing repository, so
                    // every call uses the instance injected at construction.
                    public final Status transformResult(SetStatusResults it) {
                        return RemoteStreamRepository.getSetStatusMapper(RemoteStreamRepository.this).transform(it.getResult());
                    }
                });
        return call;
    }

    @Override
    public j<AuthToken> fetchConfig(String url, String username, String password, String clientId) {
        // Credentials go to Api.login as separate arguments, not in a body. The token entity then
        // passes through AuthTokenTransformer wrapped in CallbackAdapter to become AuthToken.
        j call = api.login(url, username, password, clientId).a(AuthTokenResponseMapper.INSTANCE);
        AuthTokenTransformer transformer = new AuthTokenTransformer(this.authTokenMapper);
        j result = call.a(new CallbackAdapter(transformer));
        return result;
    }

    @Override
    public j<Unit> login(String url, String videoPath) {
        // Uploads the file at videoPath as the request body. UploadResponseMapper turns the
        // response into Unit, so no response data reaches the caller.
        j call = api.uploadVideo(url, createVideoBody(videoPath)).a(UploadResponseMapper.INSTANCE);
        return call;
    }

    @Override
    public j<ServerInfo> openSession(String name, String appVersion, String apiVersion) {
        // The only call here without a url or auth token; it takes name, appVersion and apiVersion
        // as they are.
        j call = api.getServerInfo(name, appVersion, apiVersion).a(ServerInfoResponseMapper.INSTANCE);
        ServerInfoTransformer transformer = new ServerInfoTransformer(this.serverInfoMapper);
        j result = call.a(new CallbackAdapter(transformer));
        return result;
    }

    @Override
    public j<Boolean> updateStatus(String url, int decoderId, String authtoken, int deviceId, int streamNo) {
        // Sends makeConnection. These params take the token first, then decoderId, deviceId and
        // streamNo. The init, stop and playout params take decoderId first, so keep each
        // constructor's order. The Boolean is the result flag of MakeConnectionResult.
        j call = api.makeConnection(url,
                new MakeConnectionBySerialBody(null, null, null,
                        new MakeConnectionBySerialParamsBody(authtoken, decoderId, deviceId, streamNo),
                        7, null))
                .a(MakeConnectionResponseMapper.INSTANCE)
                .a(MakeConnectionResultFunc.INSTANCE);
        return call;
    }

    @Override
    public j<MobileStream> fetchSchedule(String url, int decoderId, String authtoken) {
        // Sends initMobileStream. Only getResult() of the response is handed to the init mapper to
        // build MobileStream.
        j call = api.initMobileStream(url,
                new InitMobileStreamBody(null, null, null,
                        new InitMobileStreamParamsBody(decoderId, authtoken),
                        7, null))
                .a(InitMobileStreamResponseMapper.INSTANCE).a(new e_2() {
                    @Override
                    public Object a(Object o1) {
                        return transformResult((InitMobileStreamResult) o1);
                    }

                    public final MobileStream transformResult(InitMobileStreamResult it) {
                        return RemoteStreamRepository.getInitMobileStreamMapper(RemoteStreamRepository.this).transform(it.getResult());
                    }
                });
        return call;
    }

    @Override
    public j<Boolean> fetchStatus(String url, int decoderId, String authtoken) {
        // Sends stopMobileStream. The Boolean comes from the nested success flag, read one level
        // below the result.
        j call = api.stopMobileStream(url,
                new StopMobileStreamBody(null, null, null,
                        new StopMobileStreamParamsBody(decoderId, authtoken),
                        7, null))
                .a(StopMobileStreamResponseMapper.INSTANCE)
                .a(StopMobileStreamResultFunc.INSTANCE);
        return call;
    }

    @Override
    public j<Boolean> checkAvailability(String url, int decoderId, String authtoken, int deviceId, int streamNo) {
        // Sends makeAudioConnection with the same param order as makeConnection. The Boolean is
        // the result flag of MakeAudioConnectionResult.
        j call = api.makeAudioConnection(url,
                new MakeAudioConnectionBySerialBody(null, null, null,
                        new MakeAudioConnectionBySerialParamsBody(authtoken, decoderId, deviceId, streamNo),
                        7, null))
                .a(MakeAudioResponseMapper.INSTANCE)
                .a(MakeAudioResultFunc.INSTANCE);
        return call;
    }

    @Override
    public j<List<PlayoutDecoderFull>> fetchRecords(String url, int decoderId, String authtoken) {
        // Sends getPlayoutListForClient. The whole PlayoutResultEntity, not just an inner result,
        // is passed to the list mapper below.
        j call = api.getPlayoutListForClient(url,
                new GetPlayoutListForClientBody(null, null, null,
                        new GetPlayoutListForClientParamsBody(decoderId, authtoken),
                        7, null))
                .a(PlayoutResponseMapper.INSTANCE);

        PlayoutListTransformer transformer2 = new PlayoutListTransformer(this.playoutDecoderListMapper);
        j result = call.a(new CallbackAdapter(transformer2));
        return result;
    }

    @Override
    public j<Boolean> verifyToken(String url, int decoderId, String authtoken, int deviceId, int streamNo) {
        // Sends disconnectAudioConnection. The param order matches makeAudioConnection, and the
        // Boolean is the result flag of the response.
        j call = api.disconnectAudioConnection(url,
                new DisconnectAudioConnectionBySerialBody(null, null, null,
                        new DisconnectAudioConnectionBySerialParamsBody(authtoken, decoderId, deviceId, streamNo),
                        7, null))
                .a(DisconnectAudioResponseMapper.INSTANCE)
                .a(DisconnectAudioResultFunc.INSTANCE);
        return call;
    }

    @Override
    public j<Boolean> removeRecord(String url, int decoderId, String authtoken, int deviceId, int streamNo) {
        // Sends disconnectConnection. The param order matches makeConnection, and the Boolean is
        // the result flag of the response.
        j call = api.disconnectConnection(url,
                new DisconnectConnectionBySerialBody(null, null, null,
                        new DisconnectConnectionBySerialParamsBody(authtoken, decoderId, deviceId, streamNo),
                        7, null))
                .a(DisconnectConnectionResponseMapper.INSTANCE)
                .a(DisconnectConnectionResultFunc.INSTANCE);
        return call;
    }
}
