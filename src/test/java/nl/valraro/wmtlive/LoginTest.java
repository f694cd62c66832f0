/*
 * Tests the login flow from StartupActivity against the server from StandInTest, whose call log,
 * stored preferences and await helper it reads. Each test waits out the splash screen, lets the
 * login screen fetch the server info, fills the fields and taps login. It then checks which server
 * calls were made, whether an auth token was stored, whether the camera screen started and that
 * the login dialog, shown by tag, is gone after success, refusal, failure or going to the
 * background.
 */
package nl.valraro.wmtlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.List;

import nl.valraro.wmtlive.ui.camera.CameraActivity;
import nl.valraro.wmtlive.ui.startup.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StandInTest {
    private StartupActivity activity;

    /** Starts the app and waits out the splash screen; the login screen then fetches the server info. */
    private ActivityController<StartupActivity> showLogin() {
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup();
        activity = controller.get();
        // Moving the main looper's clock on by 2000 ms lets the splash screen's delayed step run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return controller;
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private void logIn(String username, String password) {
        field(R.id.username_text_input).setText(username);
        field(R.id.password_text_input).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    private boolean loginDialogShown() {
        return activity.getSupportFragmentManager().findFragmentByTag("LoginFragment.DIALOG_DISPLAYED") != null;
    }

    @Test
    public void demoUserLogsInAndCameraScreenOpens() throws Exception {
        showLogin();
        // The login is only tried once the server info is stored.
        await(() -> !stored("KEY_SERVER_INFO").isEmpty());

        // The anonymous button fills both fields, which the next assertions read back.
        activity.findViewById(R.id.anonymous_login_button).performClick();
        assertEquals("demo_user", field(R.id.username_text_input).getText().toString());
        assertEquals("PASSWORD_PLACEHOLDER", field(R.id.password_text_input).getText().toString());
        activity.findViewById(R.id.login_button).performClick();

        Intent[] started = new Intent[1];
        // The assignment inside the lambda keeps the intent, since getNextStartedActivity hands it
        // out once.
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(CameraActivity.class.getName(), started[0].getComponent().getClassName());
        // Exactly the two calls, in this order: no other request is made before the camera screen
        // opens.
        assertEquals(List.of("GetServerInfo", "GetAuthToken"), server.calls());
        assertTrue(stored("KEY_AUTH_TOKEN").contains("\"success\":true"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFieldsAreMarkedRequiredAndNothingIsSent() throws Exception {
        showLogin();
        await(() -> !stored("KEY_SERVER_INFO").isEmpty());

        logIn("", "");
        // Runs the queued main-thread work so that the field errors are set before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("required", String.valueOf(field(R.id.username_text_input).getError()));
        assertEquals("required", String.valueOf(field(R.id.password_text_input).getError()));
        // The server info fetch is the only call, so an empty form sends nothing.
        assertEquals(List.of("GetServerInfo"), server.calls());
    }

    @Test
    public void refusedLoginShowsServerMessageAndDialogGoes() throws Exception {
        showLogin();
        await(() -> !stored("KEY_SERVER_INFO").isEmpty());

        logIn("demo_user", "wrong");
        await(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        // The toast comes first; idling afterwards lets the dialog's removal run.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(stored("KEY_AUTH_TOKEN").isEmpty());
        assertTrue(!loginDialogShown());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loginWithoutServerInfoFailsAndDialogGoes() throws Exception {
        // GetServerInfo is not found there, so no server info is stored before the login.
        System.setProperty("wmtlive.apiUrl", server.baseUrl().replace("/Api/", "/Missing/"));
        showLogin();

        logIn("demo_user", "PASSWORD_PLACEHOLDER");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // Lets the dialog's removal run after the toast before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(stored("KEY_SERVER_INFO").isEmpty());
        assertTrue(!loginDialogShown());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void goingToTheBackgroundWhileLoggingInRemovesTheDialog() throws Exception {
        ActivityController<StartupActivity> controller = showLogin();
        await(() -> !stored("KEY_SERVER_INFO").isEmpty());
        // The server's port is kept so that a socket can take it over once the server stops.
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        // A server that takes the login request and does not answer it yet.
        try (ServerSocket slow = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            logIn("demo_user", "PASSWORD_PLACEHOLDER");
            await(this::loginDialogShown);

            // Pausing and stopping the screen with the request still pending must remove the
            // dialog.
            controller.pause().stop();
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(!loginDialogShown());
        }
    }
}
