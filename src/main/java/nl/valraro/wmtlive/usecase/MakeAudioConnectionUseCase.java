/*
 * Requests an audio connection from the server. buildUseCase combines the stored API URL,
 * component id and token with the output and serial numbers carried by AudioConnectParams, and
 * returns RemoteService's Single of Boolean.
 */
package nl.valraro.wmtlive.usecase;

import com.base.domain.interactor.usecase.SingleUseCase;
import io.reactivex.Single;
import nl.valraro.wmtlive.api.ServerInfoRepository;
import nl.valraro.wmtlive.api.RemoteService;

public final class MakeAudioConnectionUseCase extends SingleUseCase<Boolean, MakeAudioConnectionUseCase.AudioConnectParams> {

    private final RemoteService apiRepository;

    private final ServerInfoRepository serverInfoRepository;

    public MakeAudioConnectionUseCase(RemoteService apiRepository, ServerInfoRepository serverInfoRepository) {
        super();
        this.apiRepository = apiRepository;
        this.serverInfoRepository = serverInfoRepository;
    }

    @Override
    public Single<Boolean> buildUseCase(AudioConnectParams params) {
        // Session and config must be set before calling. A non-numeric component id throws
        // NumberFormatException here, before any Single exists. outputNo is passed ahead of
        // serialNumber.
        return apiRepository.makeAudioConnection(serverInfoRepository.getServerInfo().getApiUrl(), Integer.parseInt(serverInfoRepository.getAuthToken().getComponentId()), serverInfoRepository.getAuthToken().getAuthToken(), params.getOutputNo(), params.getSerialNumber());
    }

    /**
     * Value object: two params are equal only when both numbers match.
     */
    public static final class AudioConnectParams {

        private final int serialNumber;

        private final int outputNo;

        /**
         * Argument order is serial, then output: new AudioConnectParams(4, 1) is serial 4, output
         * 1.
         */
        public AudioConnectParams(int serialNumber, int outputNo) {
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
            // Compares by field values, so params built separately with the same numbers count as
            // one key in a set or map.
            return this == object ||
                    object instanceof AudioConnectParams &&
                            (serialNumber == ((AudioConnectParams) object).serialNumber) &&
                            (outputNo == ((AudioConnectParams) object).outputNo);
        }

        /**
         * Different params can collide: serial 0 with output 31 and serial 1 with output 0 both
         * give 31; equals still separates them.
         */
        @Override
        public int hashCode() {
            // Example: serial 4 and output 1 hash to 31*4+1 = 125.
            return 31 * serialNumber + outputNo;
        }

        @Override
        public String toString() {
            // Prints the prefix Params, the same text MakeConnectionUseCase's params print, so a
            // log line alone does not tell the two apart.
            return "Params(serialNumber=" + serialNumber + ", outputNo=" + outputNo + ')';
        }
    }
}
