/*
 * Logs each non-null WorkInfo update at debug level; the single shared INSTANCE serves as the
 * status observer for every enqueued upload.
 */
package nl.valraro.wmtlive.data.local.work;

import timber.log.Timber;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

final class UploadStateObserver<T> implements Observer<WorkInfo> {
    public static final UploadStateObserver INSTANCE = new UploadStateObserver();

    @Override
    public final void onChanged(WorkInfo state) {
        if (state != null) {
            Timber.d("UploadVideoWorker state: " + state.getState());
        }
    }
}
