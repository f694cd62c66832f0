package nl.valraro.wmtlive;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import c.d.b.h;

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
        if (com.a.a.a_2.a((Context) this)) {
            return;
        }
        com.a.a.a_2.a((Application) this);
        // Planted only when the check above fails; ReleaseTree writes nothing out.
        f.a.a_2.a((f.a.a_2.a_3) (new LiveApplication.ReleaseTree()));
    }

    private static final class ReleaseTree extends f.a.a_2.a_3 {
        public ReleaseTree() {
        }

        // Logs nothing, only checks the message for null
        @Override
        protected void a(int priority, String tag, String message, Throwable t) {
            h.b(message, "message");
        }
    }
}
