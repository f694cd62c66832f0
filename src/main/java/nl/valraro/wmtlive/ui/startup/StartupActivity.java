/*
 * Sets up the start-up screen: on a fresh start it adds the splash fragment, then builds
 * StartupViewModel through a factory over the app component. Each time the ViewModel's
 * main-fragment signal arrives, it replaces the container's content with the login fragment.
 */
package nl.valraro.wmtlive.ui.startup;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import io.reactivex.disposables.Disposable;

import kotlin.Unit;

import nl.valraro.wmtlive.R;
import nl.valraro.wmtlive.di.component.AppComponent;
import nl.valraro.wmtlive.di.component.AppComponentHolder;
import nl.valraro.wmtlive.ui.login.LoginFragment;
import nl.valraro.wmtlive.ui.splash.SplashFragment;

/**
 * The launcher: shows the splash screen, then the login screen when StartupViewModel asks for the
 * main fragment.
 */
public final class StartupActivity extends AppCompatActivity {
    private Disposable mainFragmentDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_frame);
        // After recreation the fragment manager restores the splash itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, SplashFragment.Companion.newInstance()).commit();
        }
        final AppComponent component = AppComponentHolder.INSTANCE.getAppComponent();
        StartupViewModel viewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                // modelClass is ignored: whatever getStartupComponent returns is cast unchecked,
                // and the provider keeps it for this activity across configuration changes.
                return (T) component.getStartupComponent();
            }
        }).get(StartupViewModel.class);
        // The ViewModel's subject outlives a recreated activity, so this observer is disposed in
        // onDestroy; otherwise the old activity would still replace fragments.
        mainFragmentDisposable = viewModel.observeMainFragment(unit -> {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, LoginFragment.Companion.createInstance()).commit();
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void onDestroy() {
        mainFragmentDisposable.dispose();
        super.onDestroy();
    }
}
