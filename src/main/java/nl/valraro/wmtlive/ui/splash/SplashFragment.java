package nl.valraro.wmtlive.ui.splash;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.g.a.d_2;
import androidx.lifecycle.x;
import androidx.lifecycle.y;
import androidx.lifecycle.z;

import java.util.HashMap;

import nl.valraro.wmtlive.R;
import nl.valraro.wmtlive.di.component.AppComponent;
import nl.valraro.wmtlive.di.component.AppComponentHolder;
import nl.valraro.wmtlive.ui.startup.StartupViewModel;

/**
 * Splash screen that, while it is started, asks the shared StartupViewModel to move on to the main
 * fragment after a delay.
 */
public final class SplashFragment extends d_2 {

    public static final Companion Companion = new Companion();

    private HashMap viewCache;
    private final c.d_2 viewModel;
    private final Handler handler;

    public SplashFragment() {
        final AppComponent component = AppComponentHolder.INSTANCE.getAppComponent();
        // The view model is shared with the hosting activity and created lazily
        viewModel = c.e_2.a(new c.d.a.a_2() {
            @Override
            public Object a() {
                return z.a(requireActivity(), new y.b_2() {
                    @Override
                    public <T extends x> T a(Class<T> modelClass) {
                        // Every requested class gets the component's StartupViewModel, so this
                        // factory only fits the StartupViewModel request below.
                        return (T) component.provideStartupViewModel();
                    }
                }).a(StartupViewModel.class);
            }
        });
        handler = new Handler();
    }

    private StartupViewModel getViewModel() {
        // The lazy value is first resolved here, and that calls requireActivity(), so this must
        // run only while the fragment is attached.
        return (StartupViewModel) viewModel.a();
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

        // Each onStart posts a fresh callback and onStop removes it, so the emit fires only if the
        // fragment stays started for the full 2000 ms.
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
        // A null token removes every pending callback and message on this handler.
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
