/*
 * Requests a connection from the server. buildUseCase reads the API URL from server info and the
 * component id and token from the auth token, adds the output and serial numbers from
 * ConnectParams, and returns RemoteService's Single of Boolean.
 */
package nl.valraro.wmtlive.usecase;

import com.base.domain.interactor.usecase.SingleUseCase;
import io.reactivex.Single;
import nl.valraro.wmtlive.api.ServerInfoRepository;
import nl.valraro.wmtlive.api.RemoteService;

public final class MakeConnectionUseCase extends SingleUseCase<Boolean, MakeConnectionUseCase.ConnectParams> {

    private final RemoteService apiRepository;

    private final ServerInfoRepository serverInfoRepository;

    public MakeConnectionUseCase(RemoteService apiRepository, ServerInfoRepository serverInfoRepository) {
        super();
        this.apiRepository = apiRepository;
        this.serverInfoRepository = serverInfoRepository;
    }

    @Override
    public Single<Boolean> buildUseCase(ConnectParams params) {
        // Needs session and config set. A non-numeric component id throws NumberFormatException
        // immediately, not via the Single. Note that outputNo comes before serialNumber.
        return apiRepository.makeConnection(serverInfoRepository.getServerInfo().getApiUrl(), Integer.parseInt(serverInfoRepository.getAuthToken().getComponentId()), serverInfoRepository.getAuthToken().getAuthToken(), params.getOutputNo(), params.getSerialNumber());
    }

    /**
     * Value object, equal only when serial number and output number both match.
     */
    public static final class ConnectParams {

        private final int serialNumber;

        private final int outputNo;

        /**
         * Takes serial first and output second, the reverse of the order buildUseCase passes them
         * on.
         */
        public ConnectParams(int serialNumber, int outputNo) {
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
            // Identity is checked first, then both numbers; a null or other-typed object fails the
            // instanceof and gives false.
            return this == object ||
                    object instanceof ConnectParams &&
                            (this.serialNumber == ((ConnectParams) object).serialNumber) &&
                            (this.outputNo == ((ConnectParams) object).outputNo);
        }

        /**
         * Collisions are possible: serial 2 with output 0 and serial 1 with output 31 both hash to
         * 62, and equals still tells them apart.
         */
        @Override
        public int hashCode() {
            // Example: serial 3 and output 2 hash to 31*3+2 = 95.
            return 31 * serialNumber + outputNo;
        }

        @Override
        public String toString() {
            // For serial 3 and output 2 this reads Params(serialNumber=3, outputNo=2).
            return "Params(serialNumber=" + serialNumber + ", outputNo=" + outputNo + ')';
        }
    }
}
