package nl.valraro.wmtlive.ui.startup;

import androidx.lifecycle.ViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Shared by the start-up host and its splash screen: the splash asks for the main fragment and the
 * host shows it.
 */
public final class StartupViewModel extends ViewModel {
    private final PublishSubject<Unit> mainFragmentSubject = PublishSubject.create();

    public final void emitMainFragment() {
        mainFragmentSubject.onNext(Unit.INSTANCE);
    }

    public final Disposable observeMainFragment(Function1<? super Unit, Unit> fn) {
        return mainFragmentSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(fn::invoke);
    }
}
