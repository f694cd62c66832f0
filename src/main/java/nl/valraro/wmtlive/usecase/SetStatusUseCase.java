/*
 * Sends a start or stop status to the remote service, using the stored API URL, component id and
 * auth token, and returns the resulting Status as a Single.
 */
package nl.valraro.wmtlive.usecase;

import com.base.domain.interactor.usecase.SingleUseCase;
import io.reactivex.Single;
import nl.valraro.wmtlive.api.ServerInfoRepository;
import nl.valraro.wmtlive.api.RemoteService;
import nl.valraro.wmtlive.model.Status;

public final class SetStatusUseCase extends SingleUseCase {

    private final RemoteService apiRepository;

    private final ServerInfoRepository serverInfoRepository;

    public SetStatusUseCase(RemoteService apiRepository, ServerInfoRepository serverInfoRepository) {
        super();
        this.apiRepository = apiRepository;
        this.serverInfoRepository = serverInfoRepository;
    }

    public Single<Status> setStatus(boolean startStop) {
        return apiRepository.setStatus(serverInfoRepository.getServerInfo().getApiUrl(), Integer.parseInt(serverInfoRepository.getAuthToken().getComponentId()), serverInfoRepository.getAuthToken().getAuthToken(), startStop);
    }

    @Override
    public Single buildUseCase(Object startStop) {
        // The raw parameter has to be a Boolean. Any other type throws ClassCastException and null
        // throws NullPointerException on unboxing, both before a Single is built.
        return setStatus(((Boolean) startStop).booleanValue());
    }
}
