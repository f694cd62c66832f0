package nl.valraro.wmtlive.usecase;

import com.base.domain.interactor.usecase.SingleUseCase;
import io.reactivex.Single;
import nl.valraro.wmtlive.api.ServerInfoRepository;
import nl.valraro.wmtlive.api.RemoteService;

public final class SetOutputUseCase extends SingleUseCase<Boolean, SetOutputUseCase.SetOutputParams> {

    private final RemoteService apiRepository;

    private final ServerInfoRepository serverInfoRepository;

    public SetOutputUseCase(RemoteService apiRepository, ServerInfoRepository serverInfoRepository) {
        super();
        this.apiRepository = apiRepository;
        this.serverInfoRepository = serverInfoRepository;
    }

    @Override
    public Single<Boolean> buildUseCase(SetOutputParams params) {
        // Needs session and config set. A non-numeric component id throws NumberFormatException
        // immediately, not via the Single. Note that outputNo comes before serialNumber.
        return apiRepository.makeConnection(serverInfoRepository.getServerInfo().getApiUrl(), Integer.parseInt(serverInfoRepository.getAuthToken().getComponentId()), serverInfoRepository.getAuthToken().getAuthToken(), params.getOutputNo(), params.getSerialNumber());
    }

    /**
     * Value object, equal only when serial number and output number both match.
     */
    public static final class SetOutputParams {

        private final int serialNumber;

        private final int outputNo;

        public SetOutputParams(int serialNumber, int outputNo) {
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
                    object instanceof SetOutputParams &&
                            (this.serialNumber == ((SetOutputParams) object).serialNumber) &&
                            (this.outputNo == ((SetOutputParams) object).outputNo);
        }

        @Override
        public int hashCode() {
            // Example: serial 3 and output 2 hash to 31*3+2 = 95.
            return 31 * serialNumber + outputNo;
        }

        @Override
        public String toString() {
            return "Params(serialNumber=" + serialNumber + ", outputNo=" + outputNo + ')';
        }
    }
}
