package nl.valraro.wmtlive.data.component;

import nl.valraro.wmtlive.api.ServerInfoRepository;
import nl.valraro.wmtlive.api.RemoteService;

/**
 * Exposes the dependencies of the data layer.
 */
public interface DataComponent {

    RemoteService getRepository();

    ServerInfoRepository getDataSource();

}
