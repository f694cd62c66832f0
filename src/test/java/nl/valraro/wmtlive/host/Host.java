package nl.valraro.wmtlive.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Lets the app run as on a device: the main looper's clock moves on 100 ms at a time while the
 * app's own threads (network, channel, recorders) run.
 */
public final class Host {
    private Host() {
    }

    /** Runs until the condition holds; false after about limitSeconds of the app's time. */
    public static boolean runUntil(BooleanSupplier condition, int limitSeconds) {
        for (int step = 0; step < limitSeconds * 10; step++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
