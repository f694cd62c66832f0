/*
 * Fetches server info for a given name from the remote service and stores it in the server info
 * repository, completing once it is stored. The store step is a Kotlin function-reference object
 * wrapped in a FunctionConsumer, so storeServerInfo runs as the doOnSuccess side effect.
 * toCompletable then discards the ServerInfo value. Other use cases read this stored info when
 * they build their requests.
 */
package nl.valraro.wmtlive.usecase;

import com.base.domain.interactor.usecase.CompletableUseCase;
import io.reactivex.Completable;
import io.reactivex.Single;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import nl.valraro.wmtlive.api.ServerInfoRepository;
import nl.valraro.wmtlive.api.RemoteService;
import nl.valraro.wmtlive.model.ServerInfo;

public final class FetchServerInfoUseCase extends CompletableUseCase<String> {

    private final RemoteService apiRepository;

    private final ServerInfoRepository serverInfoRepository;

    public FetchServerInfoUseCase(RemoteService apiRepository, ServerInfoRepository serverInfoRepository) {
        super();
        this.apiRepository = apiRepository;
        this.serverInfoRepository = serverInfoRepository;
    }

    @Override
    public Completable buildUseCase(String name) {
        // The two extra arguments are sent as the strings "1" and "2.0", because
        // String.valueOf(2.0) keeps the decimal.
        Single<ServerInfo> serverInfoSingle = apiRepository.getServerInfo(name,
                String.valueOf(1),
                String.valueOf(2.0));
        Function1 function = new StoreServerInfoReference(this);
        // If the fetch fails, doOnSuccess is skipped, nothing is stored and the Completable ends
        // with the error.
        return serverInfoSingle.doOnSuccess(new FunctionConsumer(function)).toCompletable();
    }

    private void storeServerInfo(ServerInfo serverInfo) {
        serverInfoRepository.setServerInfo(serverInfo);
    }

    // Function reference to storeServerInfo, invoked for the fetched server info
    private final class StoreServerInfoReference extends FunctionReference implements Function1 {

        /**
         * Generic entry point called by FunctionConsumer. It casts its argument to ServerInfo, so
         * any other type throws ClassCastException, and it returns Unit, as Kotlin functions
         * returning nothing do.
         */
        @Override
        public Object invoke(Object serverInfo) {
            invoke((ServerInfo) serverInfo);
            return Unit.INSTANCE;
        }

        public final void invoke(ServerInfo serverInfo) {
            ((FetchServerInfoUseCase) receiver).storeServerInfo(serverInfo);
        }

        /**
         * The name, owner and signature describe the referenced method for Kotlin reflection. The
         * signature matches storeServerInfo's JVM descriptor: it takes a ServerInfo and returns
         * void.
         */
        @Override
        public final String getName() {
            return "storeServerInfo";
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(FetchServerInfoUseCase.class);
        }

        @Override
        public final String getSignature() {
            return "storeServerInfo(Lnl/valraro/wmtlive/model/ServerInfo;)V";
        }

        /**
         * Arity 1, with the use case as the bound receiver, which invoke casts back in order to
         * call storeServerInfo.
         */
        StoreServerInfoReference(FetchServerInfoUseCase useCase) {
            super(1, useCase);
        }
    }
}
