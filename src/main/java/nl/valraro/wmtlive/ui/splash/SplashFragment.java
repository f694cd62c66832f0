/*
 * Shows the splash layout and, two seconds after each start, asks the StartupViewModel shared with
 * the activity to emit the main fragment. If the fragment stops before then, the pending call is
 * cancelled. Companion.newInstance builds a fresh instance with no arguments.
 */
package nl.valraro.wmtlive.ui.splash;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import nl.valraro.wmtlive.R;
import nl.valraro.wmtlive.di.component.AppComponent;
import nl.valraro.wmtlive.di.component.AppComponentHolder;
import nl.valraro.wmtlive.ui.startup.StartupViewModel;

public final class SplashFragment extends Fragment {

    public static final Companion Companion = new Companion();

    private HashMap viewCache;
    private final Lazy viewModel;
    private final Handler handler;

    public SplashFragment() {
        final AppComponent component = AppComponentHolder.INSTANCE.getAppComponent();
        // The view model is shared with the hosting activity and created lazily
        viewModel = LazyKt.lazy(new Function0() {
            @Override
            public Object invoke() {
                // requireActivity throws when the fragment is detached, so the lazy value must
                // first be read while attached; here that happens only in the delayed runnable
                // that follows onStart.
                return ViewModelProviders.of(requireActivity(), new ViewModelProvider.Factory() {
                    @Override
                    public <T extends ViewModel> T create(Class<T> modelClass) {
                        // The factory ignores modelClass and casts the startup component to T; get
                        // then keeps the result in the activity's store.
                        return (T) component.getStartupComponent();
                    }
                }).get(StartupViewModel.class);
            }
        });
        // The no-argument Handler binds to the looper of the thread that constructs the fragment.
        handler = new Handler();
    }

    private StartupViewModel getViewModel() {
        return (StartupViewModel) viewModel.getValue();
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Posted on every onStart, so returning to the fragment restarts the full two-second wait.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getViewModel().emitMainFragment();
            }
        }, 2000L);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A null token removes every callback on this handler, so the pending emit is dropped if
        // the fragment stops within two seconds.
        handler.removeCallbacksAndMessages(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public final SplashFragment newInstance() {
            return new SplashFragment();
        }
    }
}
