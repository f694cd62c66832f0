/*
 * Asks the server to stop the mobile stream, using the stored API URL, component id and auth
 * token, and returns RemoteService's Single of Boolean.
 */
package nl.valraro.wmtlive.usecase;

import com.base.domain.interactor.usecase.NoParamSingleUseCase;
import io.reactivex.Single;
import nl.valraro.wmtlive.api.ServerInfoRepository;
import nl.valraro.wmtlive.api.RemoteService;

public final class StopMobileStreamUseCase extends NoParamSingleUseCase {

    private final RemoteService apiRepository;

    private final ServerInfoRepository serverInfoRepository;

    public StopMobileStreamUseCase(RemoteService apiRepository, ServerInfoRepository serverInfoRepository) {
        super();
        this.apiRepository = apiRepository;
        this.serverInfoRepository = serverInfoRepository;
    }

    @Override
    public Single buildUseCase() {
        // This is the untyped base-class entry point; because it delegates, callers of either
        // method get the same request.
        return stopMobileStream();
    }

    /**
     * Typed variant for callers that want Single<Boolean> without the raw base type.
     */
    public Single<Boolean> stopMobileStream() {
        // Session and config must be set. A non-numeric component id throws NumberFormatException
        // synchronously, before the Single is returned.
        return apiRepository.stopMobileStream(serverInfoRepository.getServerInfo().getApiUrl(), Integer.parseInt(serverInfoRepository.getAuthToken().getComponentId()), serverInfoRepository.getAuthToken().getAuthToken());
    }
}
