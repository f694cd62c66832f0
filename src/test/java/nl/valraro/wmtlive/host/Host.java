package nl.valraro.wmtlive.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Lets the app run as on a device: the main looper's clock moves on 100 ms at a time while the
 * app's own threads (network, channel, recorders) run, and no faster than real time, the pace of the
 * host's camera and microphone (the app stamps their frames with that clock).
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
            long start = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(Math.max(0, 100 - (System.nanoTime() - start) / 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
