/*
 * Asks the remote service to disconnect a connection, identified by serial number and output
 * number, and returns its Boolean result as a Single. The API URL, component id and auth token
 * come from the server info repository when buildUseCase is called. Unlike the other use cases,
 * this class also defines equals, hashCode and toString based on its two collaborators, so two
 * instances that share the same repositories compare equal.
 */
package nl.valraro.wmtlive.usecase;

import com.base.domain.interactor.usecase.SingleUseCase;
import io.reactivex.Single;
import kotlin.jvm.internal.Intrinsics;
import nl.valraro.wmtlive.api.ServerInfoRepository;
import nl.valraro.wmtlive.api.RemoteService;

public final class DisconnectConnectionUseCase extends SingleUseCase<Boolean, DisconnectConnectionUseCase.DisconnectParams> {

    private final RemoteService apiRepository;

    private final ServerInfoRepository serverInfoRepository;

    public DisconnectConnectionUseCase(RemoteService apiRepository, ServerInfoRepository serverInfoRepository) {
        super();
        this.apiRepository = apiRepository;
        this.serverInfoRepository = serverInfoRepository;
    }

    @Override
    public Single<Boolean> buildUseCase(DisconnectParams params) {
        // The component id is parsed synchronously, so a non-numeric id throws here rather than as
        // onError. The output number goes before the serial number.
        return apiRepository.disconnectConnection(serverInfoRepository.getServerInfo().getApiUrl(), Integer.parseInt(serverInfoRepository.getAuthToken().getComponentId()), serverInfoRepository.getAuthToken().getAuthToken(), params.getOutputNo(), params.getSerialNumber());
    }

    @Override
    public boolean equals(Object object) {
        // Equality depends only on the two collaborators, compared with areEqual so that null
        // fields match each other.
        return this == object
                || object instanceof DisconnectConnectionUseCase &&
                (Intrinsics.areEqual(apiRepository, ((DisconnectConnectionUseCase) object).apiRepository) &&
                Intrinsics.areEqual(serverInfoRepository, ((DisconnectConnectionUseCase) object).serverInfoRepository));
    }

    @Override
    public int hashCode() {
        // The hash is 31 times the service hash plus the repository hash, with a null collaborator
        // counting as 0.
        RemoteService api = apiRepository;
        int result = (api != null ? api.hashCode() : 0) * 31;
        ServerInfoRepository session = serverInfoRepository;
        return result + (session != null ? session.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "DisconnectConnectionBySerial(apiRepository=" + apiRepository + ", serverInfoRepository=" + serverInfoRepository + ')';
    }

    /**
     * Parameters for one disconnect. The constructor takes the serial number before the output
     * number.
     */
    public static final class DisconnectParams {

        private final int serialNumber;

        private final int outputNo;

        public DisconnectParams(int serialNumber, int outputNo) {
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
                   object instanceof DisconnectParams &&
                    (this.serialNumber == ((DisconnectParams) object).serialNumber) &&
                    (this.outputNo == ((DisconnectParams) object).outputNo);
        }

        @Override
        public int hashCode() {
            // Different pairs can share a hash. (1, 0) and (0, 31) both give 31, and equals still
            // tells them apart.
            return 31 * this.serialNumber + this.outputNo;
        }

        @Override
        public String toString() {
            return "Params(serialNumber=" + this.serialNumber + ", outputNo=" + this.outputNo + ')';
        }
    }
}
