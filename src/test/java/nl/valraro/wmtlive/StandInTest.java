package nl.valraro.wmtlive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * Host part of the tests that reach the server: a stand-in server per test, whose address the app
 * reads when it first builds Retrofit, and waiting for the app's Rx io threads.
 */
public abstract class StandInTest {
    @Rule public TemporaryFolder uploads = new TemporaryFolder();
    protected StandInServer server;

    @Before
    public void startServer() throws IOException {
        server = new StandInServer(0, uploads.newFolder());
        server.start();
        System.setProperty("wmtlive.apiUrl", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper run (and its clock move on) until done holds, for at most 10 s. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        await(done, true);
    }

    /** Waits for done with the main looper held, as when the main thread is slower than the network. */
    protected static void awaitHeld(BooleanSupplier done) throws InterruptedException {
        await(done, false);
    }

    private static void await(BooleanSupplier done, boolean idle) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            if (idle) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** The app's stored preference (ServerInfoRepositoryImpl's keys), or "". */
    protected static String stored(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("StorageDataRepository", Context.MODE_PRIVATE)
                .getString("ServerInfoDataRepository." + key, "");
    }
}
