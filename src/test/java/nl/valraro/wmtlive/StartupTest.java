/*
 * Launches StartupActivity and checks that the container first holds the splash fragment. After
 * the main looper's clock moves two seconds on, the container must hold the login fragment, and
 * the login button must be on screen.
 */
package nl.valraro.wmtlive;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.time.Duration;

import nl.valraro.wmtlive.ui.login.LoginFragment;
import nl.valraro.wmtlive.ui.splash.SplashFragment;
import nl.valraro.wmtlive.ui.startup.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void launchShowsSplashThenLogin() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof SplashFragment);

        // idleFor runs every task posted up to 2000 ms ahead on the paused main looper, so a
        // delayed switch happens without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof LoginFragment);
        assertNotNull(activity.findViewById(R.id.login_button));
    }
}
