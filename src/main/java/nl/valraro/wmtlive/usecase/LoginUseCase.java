/*
 * Logs in against the stored server's GetAuthToken endpoint and keeps the returned token for later
 * requests. The URL is the stored API URL with "/GetAuthToken" appended, and the username and
 * password come from LoginParams. A returned AuthToken that reports success is written to the
 * server info repository, where the other remote use cases read the component id and token. An
 * unsuccessful token is still emitted to the caller but is not stored.
 */
package nl.valraro.wmtlive.usecase;

import com.base.domain.interactor.usecase.SingleUseCase;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;
import nl.valraro.wmtlive.api.ServerInfoRepository;
import nl.valraro.wmtlive.api.RemoteService;
import nl.valraro.wmtlive.model.AuthToken;

public final class LoginUseCase extends SingleUseCase<AuthToken, LoginUseCase.LoginParams> {

    private final RemoteService apiRepository;

    private final ServerInfoRepository serverInfoRepository;

    public LoginUseCase(RemoteService apiRepository, ServerInfoRepository serverInfoRepository) {
        super();
        this.apiRepository = apiRepository;
        this.serverInfoRepository = serverInfoRepository;
    }

    @Override
    public Single<AuthToken> buildUseCase(LoginParams loginParams) {
        // The fourth argument is a fixed string sent with every login.
        return apiRepository.login(serverInfoRepository.getServerInfo().getApiUrl() + "/GetAuthToken", loginParams.getUsername(), loginParams.getPassword(), "YOUR_APP_KEY").doOnSuccess(new Consumer<AuthToken>() {
            @Override
            public final void accept(AuthToken it) {
                // Because this runs in doOnSuccess, the token is stored before the subscriber
                // receives it. An error from the call skips this step, and no token is written.
                if (it.getSuccess()) {
                    storeAuthToken(it);
                }
            }
        });
    }

    private void storeAuthToken(AuthToken authToken) {
        serverInfoRepository.setAuthToken(authToken);
    }

    /**
     * Credentials for one login. Equality and hashing use both fields and treat null as equal to
     * null.
     */
    public static final class LoginParams {

        private final String username;

        private final String password;

        public LoginParams(String username, String password) {
            super();
            this.username = username;
            this.password = password;
        }

        public final String getUsername() {
            return this.username;
        }

        public final String getPassword() {
            return this.password;
        }

        @Override
        public boolean equals(Object object) {
            return this == object ||
                    object instanceof LoginParams &&
                            Intrinsics.areEqual(this.username, ((LoginParams) object).username) &&
                            Intrinsics.areEqual(this.password, ((LoginParams) object).password);
        }

        @Override
        public int hashCode() {
            // Computed as for the other string pairs. Username "a" with a null password gives
            // 97*31 + 0 = 3007.
            String value = this.username;
            int result = (value != null ? value.hashCode() : 0) * 31;
            value = this.password;
            return result + (value != null ? value.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "LoginParams(username=" + this.username + ", password=" + this.password + ')';
        }
    }
}
