/*
 * Static wrappers that forward each call unchanged to the matching Timber level.
 */
package util.log;

import timber.log.Timber;

/**
 * The app's log, written through Timber.
 */
public final class AppLog {
    /**
     * Private, so the class is only used through its static methods.
     */
    private AppLog() {
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void info(String message) {
        Timber.i(message);
    }

    public static void error(String message) {
        Timber.e(message);
    }

    public static void error(Throwable t, String message) {
        Timber.e(t, message);
    }
}
