/*
 * Declares the six view-model getters a built graph offers; DaggerInjectComponent builds a new
 * view model on each call, from objects memoized inside that graph.
 */
package nl.valraro.wmtlive.di.component;

import nl.valraro.wmtlive.ui.camera.CameraNewViewModel;
import nl.valraro.wmtlive.ui.camera.CameraViewModel;
import nl.valraro.wmtlive.ui.decoders.PlayoutDecoderViewModel;
import nl.valraro.wmtlive.ui.login.LoginViewModel;
import nl.valraro.wmtlive.ui.startup.StartupViewModel;
import nl.valraro.wmtlive.ui.videolist.VideoListViewModel;

/**
 * Main application component.
 */
public interface AppComponent {
    StartupViewModel getStartupComponent();

    LoginViewModel getMainComponent();

    CameraViewModel getCameraComponent();

    VideoListViewModel getVideoListComponent();

    PlayoutDecoderViewModel getDecoderComponent();

    CameraNewViewModel getCameraSettingsComponent();
}
