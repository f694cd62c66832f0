/*
 * Declares the remote calls the app makes: server info lookup, login, starting and stopping a
 * mobile stream, listing playout decoders, setting the streaming status, making and dropping
 * connections and audio connections, and video upload. Each returns an RxJava Single, so results
 * and errors arrive asynchronously. Login returns an AuthToken, while the stream, status and
 * connection calls take the token as a string, together with a url and a component id.
 */
package nl.valraro.wmtlive.api;

import kotlin.Unit;

import io.reactivex.Single;

import java.util.List;

import nl.valraro.wmtlive.model.AuthToken;
import nl.valraro.wmtlive.model.MobileStream;
import nl.valraro.wmtlive.model.PlayoutDecoderFull;
import nl.valraro.wmtlive.model.ServerInfo;
import nl.valraro.wmtlive.model.Status;

public interface RemoteService {
	Single<Unit> uploadVideo(String url, String videoPath);
	Single<ServerInfo> getServerInfo(String name, String appVersion, String apiVersion);
	Single<AuthToken> login(String url, String username, String password, String clientId);
	Single<MobileStream> initMobileStream(String url, int componentId, String authToken);
	Single<Boolean> disconnectAudioConnection(String url, int componentId, String authToken, int outputNo, int serialNo);
	Single<Boolean> stopMobileStream(String url, int componentId, String authToken);
	Single<Boolean> makeConnection(String url, int componentId, String authToken, int outputNo, int serialNo);
	Single<Boolean> disconnectConnection(String url, int componentId, String authToken, int outputNo, int serialNo);
	Single<List<PlayoutDecoderFull>> getPlayoutListForClient(String url, int componentId, String authToken);
	Single<Status> setStatus(String url, int componentId, String authToken, boolean streaming);
	Single<Boolean> makeAudioConnection(String url, int componentId, String authToken, int outputNo, int serialNo);
}
