package nl.valraro.wmtlive.data.local.work;

import androidx.annotation.NonNull;
import androidx.work.o;

import c.d.b.h;

import nl.valraro.wmtlive.api.MessageSink;

/**
 * Provider for a WorkManager.
 */
public final class WorkModule {

    /**
     * Callers may rely on a non-null result.
     */
    @NonNull
    public o provideWorkManager() {
        final o workManager = o.a();
        h.a(workManager, "WorkManager.getInstance()");
        return workManager;
    }

    /**
     * Binds the work-based uploader as the MessageSink, returning the given instance unchanged.
     */
    @NonNull
    public MessageSink provideUploader(@NonNull VideoUploaderImpl repository) {
        h.b(repository, "repository");

        return repository;
    }
}
