package nl.valraro.wmtlive;

import android.app.Application;
import android.provider.Settings;

import com.squareup.leakcanary.LeakCanary;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

/**
 * Application class
 */
public class LiveApplication extends Application {
    /**
     * Get Android Id from system settings
     *
     * @return android id
     */
    public final String getAndroidId() {
        // Reads ANDROID_ID from the secure settings on every call; nothing is cached.
        return Settings.Secure
                .getString(getContentResolver(), Settings.Secure.ANDROID_ID)
                .toString();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // InjectApp calls this onCreate before its own work, so this runs before any component is
        // built.
        initDebugTools();
    }


    private final void initDebugTools() {
        // Stop when the library check on this context holds; otherwise install it and plant the log tree
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        LeakCanary.install(this);
        // Planted only when the check above fails; ReleaseTree writes nothing out.
        Timber.plant(new LiveApplication.ReleaseTree());
    }

    private static final class ReleaseTree extends Timber.Tree {
        public ReleaseTree() {
        }

        // Logs nothing, only checks the message for null
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            Intrinsics.checkParameterIsNotNull(message, "message");
        }
    }
}
