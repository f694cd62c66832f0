/*
 * Asks the remote service to disconnect an audio connection, identified by serial number and
 * output number, and returns the service's Boolean result as a Single. The API URL, component id
 * and auth token are read from the server info repository at the moment buildUseCase is called.
 * That repository is filled by FetchServerInfoUseCase and LoginUseCase, so those have to have
 * stored their data first.
 */
package nl.valraro.wmtlive.usecase;

import com.base.domain.interactor.usecase.SingleUseCase;
import io.reactivex.Single;
import nl.valraro.wmtlive.api.ServerInfoRepository;
import nl.valraro.wmtlive.api.RemoteService;

public final class DisconnectAudioConnectionUseCase extends SingleUseCase<Boolean, DisconnectAudioConnectionUseCase.AudioDisconnectParams> {

    private final RemoteService apiRepository;

    private final ServerInfoRepository serverInfoRepository;

    public DisconnectAudioConnectionUseCase(RemoteService apiRepository, ServerInfoRepository serverInfoRepository) {
        super();
        this.apiRepository = apiRepository;
        this.serverInfoRepository = serverInfoRepository;
    }

    @Override
    public Single<Boolean> buildUseCase(AudioDisconnectParams params) {
        // The component id is a String parsed here. A non-numeric id throws NumberFormatException
        // from buildUseCase itself, before any Single exists. The output number is passed before
        // the serial number, the reverse of the params constructor.
        return apiRepository.disconnectAudioConnection(serverInfoRepository.getServerInfo().getApiUrl(), Integer.parseInt(serverInfoRepository.getAuthToken().getComponentId()), serverInfoRepository.getAuthToken().getAuthToken(), params.getOutputNo(), params.getSerialNumber());
    }

    /**
     * The constructor takes the serial number first. The hash is 31*serial + output, so (2, 5)
     * gives 67.
     */
    public static final class AudioDisconnectParams {

        private final int serialNumber;

        private final int outputNo;

        public AudioDisconnectParams(int serialNumber, int outputNo) {
            super();
            this.serialNumber = serialNumber;
            this.outputNo = outputNo;
        }

        public final int getSerialNumber() {
            return this.serialNumber;
        }

        public final int getOutputNo() {
            return this.outputNo;
        }

        @Override
        public boolean equals(Object object) {
            return this == object ||
                    object instanceof AudioDisconnectParams &&
                            (serialNumber == ((AudioDisconnectParams)object).serialNumber) &&
                            (outputNo == ((AudioDisconnectParams)object).outputNo);
        }

        @Override
        public int hashCode() {
            return 31 * serialNumber + outputNo;
        }

        @Override
        public String toString() {
            return "Params(serialNumber=" + serialNumber + ", outputNo=" + outputNo + ')';
        }
    }
}
