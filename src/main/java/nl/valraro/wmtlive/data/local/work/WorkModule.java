package nl.valraro.wmtlive.data.local.work;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;

import kotlin.jvm.internal.Intrinsics;

import nl.valraro.wmtlive.api.VideoUploader;

/**
 * Provider for a WorkManager.
 */
public final class WorkModule {

    /**
     * Callers may rely on a non-null result.
     */
    @NonNull
    public WorkManager provideWorkManager() {
        final WorkManager workManager = WorkManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(workManager, "WorkManager.getInstance()");
        return workManager;
    }

    /**
     * Binds the work-based uploader as the VideoUploader, returning the given instance unchanged.
     */
    @NonNull
    public VideoUploader provideUploader(@NonNull VideoUploaderImpl repository) {
        Intrinsics.checkParameterIsNotNull(repository, "repository");

        return repository;
    }
}
