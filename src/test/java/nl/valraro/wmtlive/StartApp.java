/*
 * Runs the app by hand under Robolectric. The one test sets up the host's devices and a validated
 * network, launches StartupActivity, then reads commands from standard input until end of input or
 * "quit". Each command acts on the activity at the top of the screens stack. After each command,
 * settle runs the main looper, pushes the activities the app started, pops finished ones, hands
 * surfaces to TextureViews and prints the visible views, a showing progress dialog and the latest
 * toast. Video capture intents are answered by recordVideo instead of opening a screen.
 */
package nl.valraro.wmtlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;

import nl.valraro.wmtlive.host.CameraHost;
import nl.valraro.wmtlive.host.Host;
import nl.valraro.wmtlive.ui.startup.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's host: starts the launcher activity in Robolectric, shows what the screen holds and
 * passes the user's commands from standard input to it (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Activities in the order they were opened, with the one that commands act on at the top. The
     * bottom screen is never popped, so peek never returns null.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraHost.setUp(app);
        addDevices(app);
        // The host's network is a validated one, as WorkManager's CONNECTED constraint asks.
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), caps);
        screens.push(Robolectric.buildActivity(StartupActivity.class).setup().get());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        settle(app);
        // The loop ends on end of input or on a line that is "quit" once trimmed. A blank line
        // splits into one empty word and falls to the default, which prints the command list.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            // A limit of 3 keeps the TEXT of "type ID TEXT" whole, spaces and all: "type name my
            // first clip" gives ["type", "name", "my first clip"].
            String[] word = line.trim().split(" ", 3);
            Activity screen = screens.peek();
            switch (word[0]) {
                case "click":
                    // id looks the name up as an id resource in the current screen's package.
                    screen.findViewById(id(screen, word[1])).performClick();
                    break;
                case "type":
                    ((EditText) screen.findViewById(id(screen, word[1]))).setText(word.length > 2 ? word[2] : "");
                    break;
                case "back":
                    screen.onBackPressed();
                    break;
                case "slide":
                    SeekBar bar = screen.findViewById(id(screen, word[1]));
                    bar.setProgress(Integer.parseInt(word[2]));
                    // Also calls the listener's onStopTrackingTouch, as letting go of a drag
                    // would, so code that runs only when the user lets go sees the new value.
                    shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
                    break;
                case "wait":
                    // The condition never holds, so runUntil runs for the whole number of seconds,
                    // moving the main looper's clock on at real-time pace.
                    Host.runUntil(() -> false, Integer.parseInt(word[1]));
                    break;
                default:
                    System.out.println("commands: click ID | type ID TEXT | slide ID VALUE | wait SECONDS | back | quit");
            }
            settle(app);
        }
    }

    /**
     * Lets the main thread and the app's background work run, and follows the screens it opens
     * and closes.
     */
    private void settle(Application app) throws Exception {
        // Twenty rounds of idle plus a 50 ms sleep give background threads about a second of wall
        // time to post their results, and each idle runs what they posted.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Each started intent is taken once. An activity that a newly pushed screen starts is
        // still caught in this loop, because the idle after each push lets it start.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (MediaStore.ACTION_VIDEO_CAPTURE.equals(next.getAction())) {
                recordVideo(next);
                continue;
            }
            try {
                // The target class comes from the intent's component. ClassNotFoundException means
                // the target is not on this classpath, so it is reported and skipped.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screens.push(Robolectric.buildActivity(type, next).setup().get());
            } catch (ClassNotFoundException e) {
                System.out.println("(asked for an app outside this one: " + next.getAction() + ")");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Pops finished screens from the top but keeps at least one. A finished bottom screen is
        // still printed, marked "(finished)".
        while (screens.size() > 1 && screens.peek().isFinishing()) {
            screens.pop();
        }
        Activity screen = screens.peek();
        // Runs after the stack has changed, so a newly shown TextureView gets a surface. The idle
        // after it runs whatever the surface listener posted.
        CameraHost.giveSurfaces(screen.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        print(screen, screen.getWindow().getDecorView(), "  ");
        // Only the latest dialog is checked, and it is printed only if it is a ProgressDialog that
        // is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof ProgressDialog && dialog.isShowing()) {
            System.out.println("  [dialog] " + shadowOf((ProgressDialog) dialog).getMessage());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
            // The reset keeps the same toast from being printed again after the next command.
            ShadowToast.reset();
        }
    }

    /** Stands in for the camera app: records a few bytes into the file asked for, returns RESULT_OK. */
    private void recordVideo(Intent capture) throws IOException {
        Activity screen = screens.peek();
        Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the last segment of the output URI is used; the file goes straight into the current
        // screen's external files directory.
        File file = new File(screen.getExternalFilesDir(null), target.getLastPathSegment());
        Files.write(file.toPath(), ("video recorded " + new Date()).getBytes());
        System.out.println("(camera app recorded " + file.length() + " bytes into " + file.getName() + ")");
        // Delivers RESULT_OK with no data intent to the screen on top of the stack. The idle then
        // runs what its result handling posted.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Prints visible views depth first, always at the same indent. A group that is not clickable
     * or has no id is flattened, so only its children print. A clickable group with an id prints
     * as one line and its children are not visited. Any other view prints only if it has an id or
     * is a TextView. Text is shown in quotes with any error, a SeekBar adds its progress, and an
     * ImageView adds its drawable's resource name.
     */
    private static void print(Activity screen, View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup && (!view.isClickable() || view.getId() == View.NO_ID)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(screen, ((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view.getId() != View.NO_ID || view instanceof TextView) {
            String line = indent + (view.getId() != View.NO_ID ? screen.getResources().getResourceEntryName(view.getId()) : "");
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                line += " \"" + text.getText() + "\"" + (text.getError() != null ? " error: " + text.getError() : "");
            }
            if (view instanceof SeekBar) {
                line += " " + ((SeekBar) view).getProgress();
            }
            if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                // A drawable not loaded from a resource gives an id that is not above 0, and then
                // no icon tag is added.
                int icon = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
                line += icon > 0 ? " [" + screen.getResources().getResourceEntryName(icon) + "]" : "";
            }
            System.out.println(line);
        }
    }

    /** Besides CameraHost's back camera, microphone and Wi-Fi: a USB (UVC) camera plugged in. */
    private static void addDevices(Application app) {
        // The UsbDevice is built without running its constructor, so its name field is set by
        // reflection.
        UsbDevice usbCamera = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(usbCamera, "mName", "/dev/bus/usb/001/002");
        // The true flag makes the manager report that the app has permission for this device.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbCamera, true);
    }

    /**
     * getIdentifier returns 0 when no id has that name.
     */
    private static int id(Activity screen, String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }
}
