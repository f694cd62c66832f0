package nl.valraro.wmtlive.data.component;

import nl.valraro.wmtlive.api.CameraSession;
import nl.valraro.wmtlive.api.RemoteService;

/**
 * Exposes the dependencies of the data layer.
 */
public interface DataComponent {

    RemoteService getRepository();

    CameraSession getDataSource();

}
