package nl.valraro.wmtlive.data.local.work;

import androidx.lifecycle.s;
import androidx.work.n;

/**
 * Stateless shared observer that logs each state reported for an upload; null states are skipped.
 */
final class UploadStateObserver<T> implements s<n> {
    public static final UploadStateObserver INSTANCE = new UploadStateObserver();

    @Override
    public final void a(n state) {
        if (state != null) {
            f.a.a_2.b("UploadVideoWorker state: " + state.a());
        }
    }
}
