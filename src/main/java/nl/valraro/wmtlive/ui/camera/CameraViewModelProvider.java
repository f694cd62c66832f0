/*
 * Supplies the camera screen's view model on demand: Kotlin's lazy calls invoke on first access,
 * which runs createViewModel. That method asks ViewModelProviders for the activity's
 * CameraNewViewModel, using a factory that returns the application component's camera settings
 * component.
 */
package nl.valraro.wmtlive.ui.camera;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import nl.valraro.wmtlive.di.component.AppComponent;

public final class CameraViewModelProvider extends Lambda implements Function0 {

    final FragmentActivity activity;
    final Object appComponent;

    @Override
    public Object invoke() {
        return this.createViewModel();
    }

    public CameraViewModelProvider(FragmentActivity activity, Object appComponent) {
        super(0);
        this.activity = activity;
        this.appComponent = appComponent;
    }

    public final ViewModel createViewModel() {
        return ViewModelProviders.of(activity, new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                // The factory ignores modelClass and casts the component to the requested type.
                return (T) ((AppComponent) appComponent).getCameraSettingsComponent();
            }
        }).get(CameraNewViewModel.class);
    }
}
