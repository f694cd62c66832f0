/*
 * Asks the server to set up a mobile stream and returns RemoteService's Single of MobileStream. It
 * passes the API URL from the stored server info, and the component id and token from the stored
 * auth token.
 */
package nl.valraro.wmtlive.usecase;

import com.base.domain.interactor.usecase.NoParamSingleUseCase;
import io.reactivex.Single;
import nl.valraro.wmtlive.api.ServerInfoRepository;
import nl.valraro.wmtlive.api.RemoteService;
import nl.valraro.wmtlive.model.MobileStream;

public final class InitMobileStreamUseCase extends NoParamSingleUseCase {

    private final RemoteService apiRepository;

    private final ServerInfoRepository serverInfoRepository;

    public InitMobileStreamUseCase(RemoteService apiRepository, ServerInfoRepository serverInfoRepository) {
        super();
        this.apiRepository = apiRepository;
        this.serverInfoRepository = serverInfoRepository;
    }

    @Override
    public Single buildUseCase() {
        // The base-class entry point delegates here, so callers get the same Single as from
        // initMobileStream.
        return initMobileStream();
    }

    public Single<MobileStream> initMobileStream() {
        // Needs session and config set first. Integer.parseInt throws NumberFormatException
        // synchronously when the component id is not numeric.
        return apiRepository.initMobileStream(serverInfoRepository.getServerInfo().getApiUrl(), Integer.parseInt(serverInfoRepository.getAuthToken().getComponentId()), serverInfoRepository.getAuthToken().getAuthToken());
    }
}
