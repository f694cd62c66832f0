package nl.valraro.wmtlive.api;

import kotlin.Unit;

import io.reactivex.Single;

import java.util.List;

import nl.valraro.wmtlive.model.AuthToken;
import nl.valraro.wmtlive.model.MobileStream;
import nl.valraro.wmtlive.model.PlayoutDecoderFull;
import nl.valraro.wmtlive.model.ServerInfo;
import nl.valraro.wmtlive.model.Status;

/**
 * Each call returns a Single, so a subscriber gets exactly one value or one error. Boolean results
 * carry the outcome as a value, and failures arrive through the error path.
 */
public interface RemoteService {
	Single<Unit> login(String username, String password);
	Single<ServerInfo> openSession(String username, String password, String clientId);
	Single<AuthToken> fetchConfig(String serverDomain, String id, String auth, String clientId);
	Single<MobileStream> fetchSchedule(String auth, int year, String domain);
	Single<Boolean> verifyToken(String auth, int mId, String domain, int year, int recordingId);
	Single<Boolean> fetchStatus(String auth, int mId, String domain);
	Single<Boolean> updateStatus(String auth, int mId, String domain, int year, int RecordingId);
	Single<Boolean> removeRecord(String auth, int mId, String domain, int year, int RecordingId);
	Single<List<PlayoutDecoderFull>> fetchRecords(String auth, int mId, String domain);
	Single<Status> fetchDetail(String auth, int mId, String domain, boolean ad);
	Single<Boolean> checkAvailability(String auth, int mId, String domain, int year, int RecordingId);
}
