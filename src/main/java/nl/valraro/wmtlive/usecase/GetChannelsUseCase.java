/*
 * Fetches this client's playout decoder list from the remote service, using the API URL, component
 * id and auth token held in the server info repository. buildUseCase only delegates to
 * getChannels, which returns a raw Single.
 */
package nl.valraro.wmtlive.usecase;

import com.base.domain.interactor.usecase.NoParamSingleUseCase;
import io.reactivex.Single;
import java.util.List;
import nl.valraro.wmtlive.api.ServerInfoRepository;
import nl.valraro.wmtlive.api.RemoteService;
import nl.valraro.wmtlive.model.PlayoutDecoderFull;

public final class GetChannelsUseCase extends NoParamSingleUseCase {

    private final RemoteService apiRepository;

    private final ServerInfoRepository serverInfoRepository;

    public GetChannelsUseCase(RemoteService apiRepository, ServerInfoRepository serverInfoRepository) {
        super();
        this.apiRepository = apiRepository;
        this.serverInfoRepository = serverInfoRepository;
    }

    @Override
    public Single buildUseCase() {
        return getChannels();
    }

    public Single<List<PlayoutDecoderFull>> getChannels() {
        // The credentials are read when getChannels is called, so a Single that has already been
        // built keeps those values. A non-numeric component id throws right here.
        return apiRepository.getPlayoutListForClient(serverInfoRepository.getServerInfo().getApiUrl(),
                Integer.parseInt(serverInfoRepository.getAuthToken().getComponentId()),
                serverInfoRepository.getAuthToken().getAuthToken());
    }
}
