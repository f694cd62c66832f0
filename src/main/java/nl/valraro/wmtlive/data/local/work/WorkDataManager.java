package nl.valraro.wmtlive.data.local.work;

import androidx.annotation.NonNull;
import androidx.work.i;
import androidx.work.j;
import androidx.work.o;

import c.d.b.h;

import nl.valraro.wmtlive.data.worker.UploadVideoWorker;

/**
 * Managing tasks for the WorkManager.
 *
 */
public final class WorkDataManager {

    /**
     * WorkManager for enqueing jobs and observing progress.
     */
    @NonNull
    private final o workManager;

    public WorkDataManager(@NonNull o workManager) {
        h.b(workManager, "workManager");
        this.workManager = workManager;
    }

    /**
     * Each call replaces any pending or running work under the same unique name. Only the most
     * recent path is uploaded.
     */
    public final void uploadVideo(@NonNull String videoFilePath) {
        h.b(videoFilePath, "videoFilePath");

        // The path travels in the input data under this exact key, and any reader must use the
        // same text.
        final androidx.work.e_2 inputData = new androidx.work.e_2.a_2().a("UploadVideoWorker.KEY_VIDEO_FILE_PATH", videoFilePath).a();
        h.a(inputData, "Data.Builder()\n         \u2026\n                .build()");

        // The work stays queued until a connected network is available.
        final androidx.work.c_2 constraints = new androidx.work.c_2.a_2().a(i.CONNECTED).a();
        final j uploadVideoWorker =
                (j)((j.a_2)((j.a_2)(new j.a_2(UploadVideoWorker.class)).a(inputData)).a(constraints)).e();
        h.a(uploadVideoWorker, "uploadVideoWorker");
        // Observation is keyed by this request's id, so it follows this upload only.
        workManager
                .a(uploadVideoWorker.a())
                .a(UploadStateObserver.INSTANCE);
        // REPLACE under the fixed name cancels earlier work of that name before this request is
        // enqueued.
        workManager
                .a("UploadVideoWorker", androidx.work.f_2.REPLACE, uploadVideoWorker)
                .a();
    }
}
