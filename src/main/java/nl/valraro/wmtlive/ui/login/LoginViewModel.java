/*
 * Validates login input, requests an auth token, and reports each step as a LoginState through a
 * PublishSubject that the screen observes on the main thread. login checks for empty fields and
 * either emits Invalid or calls requestAuthToken, which emits Loading on subscribe and later
 * Success or Unauthorized. fetchServerInfo runs a separate request that only logs its outcome.
 * Both request subscriptions go into one CompositeDisposable that onCleared clears.
 */
package nl.valraro.wmtlive.ui.login;

import androidx.lifecycle.ViewModel;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.rxkotlin.DisposableKt;
import io.reactivex.subjects.PublishSubject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import timber.log.Timber;

import java.util.ArrayList;

import nl.valraro.wmtlive.model.AuthToken;
import nl.valraro.wmtlive.usecase.FetchServerInfoUseCase;
import nl.valraro.wmtlive.usecase.LoginUseCase;

public final class LoginViewModel extends ViewModel{
    private final FetchServerInfoUseCase getServerInfo;
    private final LoginUseCase getAuthToken;
    /**
     * Owns the request subscriptions; observer subscriptions from observeLoginState are not added
     * here.
     */
    private final CompositeDisposable disposables;
    /**
     * A PublishSubject replays nothing, so an observer sees only states emitted after it
     * subscribes.
     */
    private final PublishSubject<LoginState> loginStateSubject;

    public final void login(String username, String password) {
        Intrinsics.checkParameterIsNotNull(username, "username");
        Intrinsics.checkParameterIsNotNull(password, "password");
        // Example: an empty username with password "x" yields [USERNAME] and no request; both
        // empty yields [USERNAME, PASSWORD].
        ArrayList<LoginFragment.InputField> errors = new ArrayList<>();
        if(username.length() == 0) {
            errors.add(LoginFragment.InputField.USERNAME);
        }

        if(password.length() == 0) {
            errors.add(LoginFragment.InputField.PASSWORD);
        }

        // Only input with both fields non-empty reaches the network; length zero is the sole
        // check, so whitespace passes.
        if(errors.isEmpty()) {
            this.requestAuthToken(username, password);
        } else {
            this.loginStateSubject.onNext(new LoginState.Error.Invalid(errors));
        }

    }

    private final void requestAuthToken(String username, String password){
        // Loading is emitted when the request is subscribed, before the token call starts, so
        // observers see Loading ahead of any result.
        Single authTokenRequest = this.getAuthToken.invoke(new LoginUseCase.LoginParams(username, password)).doOnSubscribe(new Consumer<Disposable>() {
            public final void accept(Disposable it) {
                LoginViewModel.getLoginStateSubject(LoginViewModel.this).onNext(LoginState.Loading.INSTANCE);
            }
        });
        // A failed request ends the loading state as a refusal does, so the dialog goes and the error is shown.
        authTokenRequest = authTokenRequest.doOnError(error -> loginStateSubject.onNext(new LoginState.Error.Unauthorized(String.valueOf(error))));
        // Function reference to onGetAuthTokenSuccessful, bound to this view model.
        final class AuthTokenSuccessReference extends FunctionReference implements Function1 {
            AuthTokenSuccessReference(LoginViewModel receiver) {
                super(1, receiver);
            }

            public Object invoke(Object value) {
                this.invoke((AuthToken)value);
                return Unit.INSTANCE;
            }

            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(LoginViewModel.class);
            }

            public final String getName() {
                return "onGetAuthTokenSuccessful";
            }

            public final String getSignature() {
                return "onGetAuthTokenSuccessful(Lnl/valraro/wmtlive/model/AuthToken;)V";
            }

            public final void invoke(AuthToken authToken) {
                Intrinsics.checkParameterIsNotNull(authToken, "authToken");
                LoginViewModel.callOnGetAuthTokenSuccessful((LoginViewModel)this.receiver, authToken);
            }
        }
        // The success path goes from this reference through FunctionConsumer and
        // callOnGetAuthTokenSuccessful into onGetAuthTokenSuccessful.
        Function1 successFunction = new AuthTokenSuccessReference(this);
        Consumer successConsumer = new FunctionConsumer(successFunction);
        Function1 errorFunction = LoginErrorLogger.INSTANCE;
        // LoginErrorLogger.INSTANCE is set when that class loads, so the error branch wraps it in
        // a FunctionConsumer. A failure first emits Unauthorized through doOnError and is then
        // logged here.
        Disposable disposable = authTokenRequest.subscribe(successConsumer, (errorFunction != null)?(Consumer)(new FunctionConsumer(errorFunction)):(Consumer)errorFunction);
        Intrinsics.checkExpressionValueIsNotNull(disposable, "getAuthToken(GetAuthToke…kenSuccessful, Timber::e)");
        // Registering the subscription lets onCleared stop a token request that is still in
        // flight.
        DisposableKt.addTo(disposable, this.disposables);
    }

    private final void onGetAuthTokenSuccessful(AuthToken response){
        // A true success flag yields Success; a false one yields Unauthorized carrying the
        // response's message.
        if(response.getSuccess() == true) {
            this.loginStateSubject.onNext(LoginState.Success.INSTANCE);
        } else {
            this.loginStateSubject.onNext(new LoginState.Error.Unauthorized(response.getMessage()));
        }

    }

    public final void fetchServerInfo() {
        // Nothing is hooked onto this Completable's subscription, so no LoginState is emitted for
        // this request.
        Completable serverInfoRequest = this.getServerInfo.invoke("vm");
        // Function reference to onFetchServerInfoSuccessful, bound to this view model.
        final class FetchServerInfoSuccessReference extends FunctionReference implements Function0 {
            FetchServerInfoSuccessReference(LoginViewModel receiver) {
                super(0, receiver);
            }

            public Object invoke() {
                this.invokeReference();
                return Unit.INSTANCE;
            }

            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(LoginViewModel.class);
            }

            public final String getName() {
                return "onFetchServerInfoSuccessful";
            }

            public final String getSignature() {
                return "onFetchServerInfoSuccessful()V";
            }

            public final void invokeReference() {
                LoginViewModel.callOnFetchServerInfoSuccessful((LoginViewModel)this.receiver);
            }
        }
        Function0 successFunction = new FetchServerInfoSuccessReference(this);
        Action successAction = new FunctionAction(successFunction);
        Function1 errorFunction = ServerInfoErrorLogger.INSTANCE;
        // Completion only writes a debug log and failure only logs the error; neither touches the
        // login state.
        Disposable disposable = serverInfoRequest.subscribe(successAction, (errorFunction != null)?(Consumer)(new FunctionConsumer(errorFunction)):(Consumer)errorFunction);
        Intrinsics.checkExpressionValueIsNotNull(disposable, "getServerInfo(AppConfig.…nfoSuccessful, Timber::e)");
        DisposableKt.addTo(disposable, this.disposables);
    }

    private final void onFetchServerInfoSuccessful() {
        Timber.d("onFetchServerInfoSuccessful");
    }

    public final Disposable observeLoginState(Function1<? super LoginState, Unit> fn) {
        Intrinsics.checkParameterIsNotNull(fn, "fn");
        // observeOn moves delivery to the main thread, so fn may touch views even when states are
        // emitted elsewhere.
        Observable observable = this.loginStateSubject.observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkExpressionValueIsNotNull(observable, "loginStateSubject\n      …dSchedulers.mainThread())");
        // The caller owns the returned Disposable and must dispose it; fn must return non-null,
        // since FunctionConsumer checks the result.
        return observable.subscribe(new FunctionConsumer(fn));
    }

    protected void onCleared() {
        super.onCleared();
        // Clearing disposes the token and server info subscriptions; the subject itself is left
        // uncompleted.
        this.disposables.clear();
    }

    public LoginViewModel(FetchServerInfoUseCase getServerInfo, LoginUseCase getAuthToken) {
        super();
        Intrinsics.checkParameterIsNotNull(getServerInfo, "getServerInfo");
        Intrinsics.checkParameterIsNotNull(getAuthToken, "getAuthToken");
        this.getServerInfo = getServerInfo;
        this.getAuthToken = getAuthToken;
        this.disposables = new CompositeDisposable();
        this.loginStateSubject = PublishSubject.create();
    }

    /**
     * Static bridges let the local reference classes and the anonymous consumer reach private
     * members through a plain receiver.
     */
    public static final void callOnFetchServerInfoSuccessful(LoginViewModel viewModel) {
        viewModel.onFetchServerInfoSuccessful();
    }


    public static final void callOnGetAuthTokenSuccessful(LoginViewModel viewModel, AuthToken response) {
        viewModel.onGetAuthTokenSuccessful(response);
    }

    public static final PublishSubject getLoginStateSubject(LoginViewModel viewModel) {
        return viewModel.loginStateSubject;
    }

}
